/*
 * Generic reply envelope with a status code, a message and typed data; the tests expect status 0
 * on success and 503 on errors.
 */
package uml.tech.daprservicedashboardcnnriv.pojo.result;

import lombok.Data;

@Data
public class Result<T> {
    int status;
    String message;
    T data;
}
