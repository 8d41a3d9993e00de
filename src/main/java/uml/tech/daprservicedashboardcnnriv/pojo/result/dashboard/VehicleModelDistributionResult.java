/*
 * Pairs a vehicle model with a number, as one entry of a list.
 */
package uml.tech.daprservicedashboardcnnriv.pojo.result.dashboard;

import lombok.Data;

@Data
public class VehicleModelDistributionResult {
    String vehicleModel;
    Integer number;
}
