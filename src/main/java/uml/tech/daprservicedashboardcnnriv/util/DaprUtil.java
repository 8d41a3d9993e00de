/*
 * A Spring component that calls other applications through the Dapr sidecar and waits for each
 * reply before returning it, typed by the given TypeRef.
 */
package uml.tech.daprservicedashboardcnnriv.util;

import io.dapr.client.DaprClient;
import io.dapr.client.domain.HttpExtension;
import io.dapr.utils.TypeRef;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class DaprUtil {
    final DaprClient daprClient;

    public DaprUtil(DaprClient daprClient) {
        this.daprClient = daprClient;
    }

    /**
     * 经 Dapr 边车以 POST 调用 appId 的 methodName, 传递请求头(含traceparent), 等待结果
     */
    public <T> T invokeMethod(String appId, String methodName, Object request, Map<String, String> headers, TypeRef<T> type) {
        // block() makes the reactive call synchronous, so the request thread waits, and an error
        // from the call is rethrown here.
        return daprClient.invokeMethod(appId, methodName, request, HttpExtension.POST, headers, type).block();
    }
}
