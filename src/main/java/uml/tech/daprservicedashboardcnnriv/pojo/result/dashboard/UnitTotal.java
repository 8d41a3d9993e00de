/*
 * A decimal total with its unit, for example 12.5 with unit h.
 */
package uml.tech.daprservicedashboardcnnriv.pojo.result.dashboard;

import lombok.Data;

@Data
public class UnitTotal {
    Double total;
    String unit;
}
