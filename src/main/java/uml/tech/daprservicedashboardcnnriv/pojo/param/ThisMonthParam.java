/*
 * Adds a required thisMonth flag to the inherited root organisation id, and equality compares
 * both.
 */
package uml.tech.daprservicedashboardcnnriv.pojo.param;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ThisMonthParam extends RootOrgIdParam {
    @NotNull
    Boolean thisMonth;
}
