/*
 * A pair of counts, normal and fault, returned by the overstepEmission endpoint.
 */
package uml.tech.daprservicedashboardcnnriv.pojo.result.dashboard;

import lombok.Data;

@Data
public class OverstepEmissionResult {
    Integer normalNumber;
    Integer faultNumber;
}
