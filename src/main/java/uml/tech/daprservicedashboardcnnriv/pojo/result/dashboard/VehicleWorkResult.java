/*
 * Pairs a work type with a decimal work area, as one entry of a list.
 */
package uml.tech.daprservicedashboardcnnriv.pojo.result.dashboard;

import lombok.Data;

@Data
public class VehicleWorkResult {
    String workType;
    Double workArea;
}
