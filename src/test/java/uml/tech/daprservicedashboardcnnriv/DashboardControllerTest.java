/*
 * Starts a fake Dapr sidecar on a loopback port before Spring boots, points dapr.http.port at it,
 * and posts to each dashboard endpoint of the running application. The sidecar records the path
 * and body of the latest request and replies with whatever answer the test set beforehand. Each
 * test sets answer before it posts, then checks which app and method were invoked, that the
 * rootOrgId header reached the forwarded body, and how the reply appears in the result.
 */
package uml.tech.daprservicedashboardcnnriv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.io.IoUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

/**
 * 经假的 Dapr 边车(记录收到的路径与请求体, 回答测试给定的内容)调用各接口
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class DashboardControllerTest {

    static HttpServer sidecar;
    /**
     * These fields are shared between the sidecar's handler thread and the test thread, hence
     * volatile; path and body keep only the latest request.
     */
    static volatile String path;
    static volatile String body;
    static volatile String answer;

    static {
        try {
            // Port 0 lets the system choose a free port.
            sidecar = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        sidecar.createContext("/", exchange -> {
            path = exchange.getRequestURI().getPath();
            body = IoUtil.read(exchange.getRequestBody(), StandardCharsets.UTF_8);
            // The answer must be set before a request arrives, or this line throws and no reply is
            // sent.
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // The byte length, not the character count, is sent, so a multi-byte unit such as 亩 is
            // counted correctly.
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        sidecar.start();
        // Set in the static block so the port is in place before the Spring context starts.
        System.setProperty("dapr.http.port", String.valueOf(sidecar.getAddress().getPort()));
    }

    @AfterAll
    static void stopSidecar() {
        sidecar.stop(0);
    }

    @Autowired
    TestRestTemplate rest;

    /**
     * Adds the rootOrgId header only when one is given, so a test can leave it out.
     */
    JSONObject post(String endpoint, String json, String rootOrgId) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        if (rootOrgId != null) {
            // Sent in mixed case; header names are case-insensitive, and the application reads the
            // lowercase name.
            headers.set("rootOrgId", rootOrgId);
        }
        return JSONUtil.parseObj(rest.postForObject("/dashboard/" + endpoint, new HttpEntity<>(json, headers), String.class));
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "vehicleCount|dapr-service-mysql-common|{\"thisMonth\":true}|{\"total\":3}",
            "totalFiling|dapr-service-mysql-common|{\"thisMonth\":false}|{\"total\":2}",
            "onlineCount|dapr-service-mysql-common|{}|{\"total\":4}",
            "alarmCount|dapr-service-mysql-common|{}|{\"total\":1}",
            "vehicleModelDistribution|dapr-service-mysql-common|{}|[{\"vehicleModel\":\"M1\",\"number\":2}]",
            "totalWorkTime|dapr-service-mysql-agri|{}|{\"total\":12.5,\"unit\":\"h\"}",
            "totalWorkArea|dapr-service-mysql-agri|{}|{\"total\":30.5,\"unit\":\"亩\"}",
            "totalMilage|dapr-service-mysql-agri|{}|{\"total\":8.5,\"unit\":\"km\"}",
            "vehicleWork|dapr-service-mysql-agri|{}|[{\"workType\":\"plough\",\"workArea\":6.5}]",
            "vehicleFault|dapr-service-mysql-agri|{}|[{\"faultType\":\"engine\",\"number\":2}]",
    })
    void invokesItsAppThroughTheSidecar(String endpoint, String app, String json, String data) {
        // For the vehicleCount row the sidecar replies {"status":0,"data":{"total":3}}.
        answer = "{\"status\":0,\"data\":" + data + "}";
        JSONObject result = post(endpoint, json, "7");
        // The endpoint name is reused as the method under dashboard/ on the target app.
        assertEquals("/v1.0/invoke/" + app + "/method/dashboard/" + endpoint, path);
        // The forwarded body is the request plus rootOrgId taken from the header, for example
        // {"thisMonth":true,"rootOrgId":7}.
        assertEquals(JSONUtil.parseObj(json).set("rootOrgId", 7), JSONUtil.parseObj(body));
        assertEquals(0, result.getInt("status"));
        assertEquals(JSONUtil.parse(data), result.get("data"));
    }

    @Test
    void vehicleDistributionReadsTheListFromRedis() {
        // Here data is a string holding a JSON list, and the endpoint is expected to parse it into
        // an array.
        answer = "{\"status\":0,\"data\":\"[{\\\"region\\\":\\\"north\\\",\\\"number\\\":2}]\"}";
        JSONObject result = post("vehicleDistribution", "{}", "7");
        assertEquals("/v1.0/invoke/dapr-service-redis/method/redis/hget", path);
        // The key is fixed and the field is the root organisation id, so each organisation reads
        // its own list.
        assertEquals(JSONUtil.parseObj("{\"key\":\"g4:dashboardcnnriv:vehicledistribution\",\"field\":\"7\"}"), JSONUtil.parseObj(body));
        assertEquals(JSONUtil.parse("[{\"region\":\"north\",\"number\":2}]"), result.get("data"));

        // A string that is not a JSON list gives null data.
        answer = "{\"status\":0,\"data\":\"none\"}";
        assertTrue(post("vehicleDistribution", "{}", "7").isNull("data"));
    }

    @Test
    void overstepEmissionAnswersFixedFigures() {
        // The fixed figures 5000 and 100 are checked without a new sidecar answer being set.
        JSONObject data = post("overstepEmission", "{}", "7").getJSONObject("data");
        assertEquals(5000, data.getInt("normalNumber"));
        assertEquals(100, data.getInt("faultNumber"));
    }

    @Test
    void errorsAnswerStatus503() {
        // With thisMonth missing, validation fails and the message names the field.
        JSONObject invalid = post("vehicleCount", "{}", "7");
        assertEquals(503, invalid.getInt("status"));
        assertTrue(invalid.getStr("message").contains("thisMonth"));
        // A missing rootOrgId header also gives status 503 in the reply body.
        assertEquals(503, post("onlineCount", "{}", null).getInt("status"));
    }

    @Test
    void indexOpensTheDebugPage() {
        // The root page is expected to hold a script that calls the dashboard endpoints by name.
        assertTrue(rest.getForObject("/", String.class).contains("fetch(\"/dashboard/\" + name"));
    }
}
