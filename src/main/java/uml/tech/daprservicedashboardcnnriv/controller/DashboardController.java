/*
 * Serves the dashboard's POST endpoints by forwarding each request through Dapr service invocation
 * to a backend service and returning that service's Result as is. Most endpoints create a
 * RootOrgIdParam and pass it to Constant.addHeader with the incoming headers. They then send it,
 * or the validated body with its rootOrgId copied in, to "dapr-service-mysql-common" or
 * "dapr-service-mysql-agri" at the same path as their own mapping. The incoming header map is
 * passed on to each call as well. vehicleDistribution instead reads a cached JSON list from a
 * Redis hash through "dapr-service-redis", and overstepEmission answers with fixed numbers without
 * calling anything.
 */
package uml.tech.daprservicedashboardcnnriv.controller;

import cn.hutool.json.JSONUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import io.dapr.utils.TypeRef;

import java.util.List;
import java.util.Map;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import uml.tech.daprservicedashboardcnnriv.pojo.param.RedisHgetParam;
import uml.tech.daprservicedashboardcnnriv.pojo.param.RootOrgIdParam;
import uml.tech.daprservicedashboardcnnriv.pojo.param.ThisMonthParam;
import uml.tech.daprservicedashboardcnnriv.pojo.result.Result;
import uml.tech.daprservicedashboardcnnriv.pojo.result.dashboard.OverstepEmissionResult;
import uml.tech.daprservicedashboardcnnriv.pojo.result.dashboard.Total;
import uml.tech.daprservicedashboardcnnriv.pojo.result.dashboard.UnitTotal;
import uml.tech.daprservicedashboardcnnriv.pojo.result.dashboard.VehicleDistributionResult;
import uml.tech.daprservicedashboardcnnriv.pojo.result.dashboard.VehicleFaultResult;
import uml.tech.daprservicedashboardcnnriv.pojo.result.dashboard.VehicleModelDistributionResult;
import uml.tech.daprservicedashboardcnnriv.pojo.result.dashboard.VehicleWorkResult;
import uml.tech.daprservicedashboardcnnriv.util.Constant;
import uml.tech.daprservicedashboardcnnriv.util.DaprUtil;

@RestController
@CrossOrigin
@RequestMapping("/dashboard")
public class DashboardController {
    /**
     * Injected through the constructor; it performs every outbound call in this class.
     */
    final DaprUtil daprUtil;

    public DashboardController(DaprUtil daprUtil) {
        this.daprUtil = daprUtil;
    }

    Log log = LogFactory.get();

    @PostMapping("/vehicleCount")
    public Result<Total> vehicleCount(@RequestHeader Map<String, String> headers, @RequestBody @Validated ThisMonthParam body) {
        // 注入rootOrgId
        RootOrgIdParam rootOrgIdParam = new RootOrgIdParam();
        // The next line reads rootOrgId from the param, so this call must come first.
        Constant.addHeader(headers, rootOrgIdParam);
        // Overwrites any rootOrgId the client put in the JSON body with the one from
        // rootOrgIdParam, so the org scope comes from the addHeader step rather than from the
        // body.
        body.setRootOrgId(rootOrgIdParam.getRootOrgId());
        // The anonymous TypeRef subclass keeps the full generic type Result<Total>, which a
        // Result.class literal would lose to erasure, so the reply can be read with its data
        // typed.
        return daprUtil.invokeMethod("dapr-service-mysql-common", "/dashboard/vehicleCount", body, headers, new TypeRef<Result<Total>>() {
        });
    }

    @PostMapping("/onlineCount")
    public Result<Total> onlineCount(@RequestHeader Map<String, String> headers) {
        // 注入rootOrgId
        RootOrgIdParam rootOrgIdParam = new RootOrgIdParam();
        Constant.addHeader(headers, rootOrgIdParam);
        // Endpoints without a request body send the RootOrgIdParam itself as the payload.
        return daprUtil.invokeMethod("dapr-service-mysql-common", "/dashboard/onlineCount", rootOrgIdParam, headers, new TypeRef<Result<Total>>() {
        });
    }

    @PostMapping("/alarmCount")
    public Result<Total> alarmCount(@RequestHeader Map<String, String> headers) {
        // 注入rootOrgId
        RootOrgIdParam rootOrgIdParam = new RootOrgIdParam();
        Constant.addHeader(headers, rootOrgIdParam);
        return daprUtil.invokeMethod("dapr-service-mysql-common", "/dashboard/alarmCount", rootOrgIdParam, headers, new TypeRef<Result<Total>>() {
        });
    }

    @PostMapping("/totalFiling")
    public Result<Total> totalFiling(@RequestHeader Map<String, String> headers, @RequestBody @Validated ThisMonthParam body) {
        RootOrgIdParam rootOrgIdParam = new RootOrgIdParam();
        Constant.addHeader(headers, rootOrgIdParam);
        // As in vehicleCount, the body's rootOrgId always takes the value from rootOrgIdParam,
        // even when the client supplied one.
        body.setRootOrgId(rootOrgIdParam.getRootOrgId());
        return daprUtil.invokeMethod("dapr-service-mysql-common", "/dashboard/totalFiling", body, headers, new TypeRef<Result<Total>>() {
        });
    }

    @PostMapping("/totalWorkTime")
    public Result<UnitTotal> totalWorkTime(@RequestHeader Map<String, String> headers) {
        // 注入rootOrgId
        RootOrgIdParam rootOrgIdParam = new RootOrgIdParam();
        Constant.addHeader(headers, rootOrgIdParam);
        // Work time, work area, mileage, vehicleWork and vehicleFault go to
        // "dapr-service-mysql-agri"; the counts and model distribution go to
        // "dapr-service-mysql-common".
        return daprUtil.invokeMethod("dapr-service-mysql-agri", "/dashboard/totalWorkTime", rootOrgIdParam, headers, new TypeRef<Result<UnitTotal>>() {
        });
    }

    @PostMapping("/totalWorkArea")
    public Result<UnitTotal> totalWorkArea(@RequestHeader Map<String, String> headers) {
        // 注入rootOrgId
        RootOrgIdParam rootOrgIdParam = new RootOrgIdParam();
        Constant.addHeader(headers, rootOrgIdParam);
        return daprUtil.invokeMethod("dapr-service-mysql-agri", "/dashboard/totalWorkArea", rootOrgIdParam, headers, new TypeRef<Result<UnitTotal>>() {
        });
    }

    @PostMapping("/totalMilage")
    public Result<UnitTotal> totalMilage(@RequestHeader Map<String, String> headers) {
        // 注入rootOrgId
        RootOrgIdParam rootOrgIdParam = new RootOrgIdParam();
        Constant.addHeader(headers, rootOrgIdParam);
        return daprUtil.invokeMethod("dapr-service-mysql-agri", "/dashboard/totalMilage", rootOrgIdParam, headers, new TypeRef<Result<UnitTotal>>() {
        });
    }

    @PostMapping("/vehicleModelDistribution")
    public Result<List<VehicleModelDistributionResult>> vehicleModelDistribution(@RequestHeader Map<String, String> headers) {
        // 注入rootOrgId
        RootOrgIdParam rootOrgIdParam = new RootOrgIdParam();
        Constant.addHeader(headers, rootOrgIdParam);
        return daprUtil.invokeMethod("dapr-service-mysql-common", "/dashboard/vehicleModelDistribution", rootOrgIdParam, headers, new TypeRef<Result<List<VehicleModelDistributionResult>>>() {
        });
    }

    @PostMapping("/overstepEmission")
    public Result<OverstepEmissionResult> overstepEmission(@RequestHeader Map<String, String> headers) {
        // Returns constant data to every caller: normalNumber 5000 and faultNumber 100. It ignores
        // the headers and leaves the Result status at whatever a new Result holds.
        Result<OverstepEmissionResult> result = new Result<>();
        OverstepEmissionResult overstepEmissionResult = new OverstepEmissionResult();
        overstepEmissionResult.setNormalNumber(5000);
        overstepEmissionResult.setFaultNumber(100);
        result.setData(overstepEmissionResult);
        return result;
    }

    @PostMapping("/vehicleWork")
    public Result<List<VehicleWorkResult>> vehicleWork(@RequestHeader Map<String, String> headers) {
        // 注入rootOrgId
        RootOrgIdParam rootOrgIdParam = new RootOrgIdParam();
        Constant.addHeader(headers, rootOrgIdParam);
        return daprUtil.invokeMethod("dapr-service-mysql-agri", "/dashboard/vehicleWork", rootOrgIdParam, headers, new TypeRef<Result<List<VehicleWorkResult>>>() {
        });
    }

    @PostMapping("/vehicleDistribution")
    public Result<List<VehicleDistributionResult>> vehicleDistribution(@RequestHeader Map<String, String> headers) {
        // Starts empty, so its data stays unset whenever the cache lookup gives nothing usable.
        Result<List<VehicleDistributionResult>> result = new Result<>();
        // 注入rootOrgId
        RootOrgIdParam rootOrgIdParam = new RootOrgIdParam();
        Constant.addHeader(headers, rootOrgIdParam);
        RedisHgetParam redisHgetParam = new RedisHgetParam();
        // One Redis hash holds the vehicle distributions for all organizations, with the field set
        // to rootOrgId as text; for example, rootOrgId 12 reads field "12" of this key.
        redisHgetParam.setKey("g4:dashboardcnnriv:vehicledistribution");
        // toString is called directly, so this needs addHeader to have left a non-null rootOrgId.
        redisHgetParam.setField(rootOrgIdParam.getRootOrgId().toString());
        Result<String> stringResult = daprUtil.invokeMethod("dapr-service-redis", "/redis/hget", redisHgetParam, headers, new TypeRef<Result<String>>() {
        });
        // Parses only when the redis service reports status 0 and the stored string is valid JSON;
        // a null or non-JSON value leaves data empty instead of throwing. The redis call's status
        // and message are not copied, so the caller only sees missing data.
        if (stringResult.getStatus() == 0 && JSONUtil.isJson(stringResult.getData())) {
            result.setData(JSONUtil.toList(stringResult.getData(), VehicleDistributionResult.class));
        }
        return result;
    }

    @PostMapping("/vehicleFault")
    public Result<List<VehicleFaultResult>> vehicleFault(@RequestHeader Map<String, String> headers) {
        // 注入rootOrgId
        RootOrgIdParam rootOrgIdParam = new RootOrgIdParam();
        Constant.addHeader(headers, rootOrgIdParam);
        return daprUtil.invokeMethod("dapr-service-mysql-agri", "/dashboard/vehicleFault", rootOrgIdParam, headers, new TypeRef<Result<List<VehicleFaultResult>>>() {
        });
    }
}
