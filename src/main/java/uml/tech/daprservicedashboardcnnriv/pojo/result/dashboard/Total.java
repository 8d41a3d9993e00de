/*
 * Wraps a single integer count in one total field.
 */
package uml.tech.daprservicedashboardcnnriv.pojo.result.dashboard;

import lombok.Data;

@Data
public class Total {
    Integer total;
}
