/*
 * Request body carrying the root organisation id that most dashboard requests forward.
 */
package uml.tech.daprservicedashboardcnnriv.pojo.param;

import lombok.Data;

@Data
public class RootOrgIdParam {
    Long rootOrgId;
}
