/*
 * Request body naming a Redis hash key and the field to read.
 */
package uml.tech.daprservicedashboardcnnriv.pojo.param;

import lombok.Data;

@Data
public class RedisHgetParam {
    String key;
    String field;
}
