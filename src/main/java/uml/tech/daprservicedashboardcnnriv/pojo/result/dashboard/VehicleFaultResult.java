/*
 * Pairs a fault type with a number, as one entry of a list.
 */
package uml.tech.daprservicedashboardcnnriv.pojo.result.dashboard;

import lombok.Data;

@Data
public class VehicleFaultResult {
    String faultType;
    Integer number;
}
