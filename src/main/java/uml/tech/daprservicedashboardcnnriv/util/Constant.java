/*
 * Names the root organisation id header and copies that header's value into a request parameter as
 * a Long.
 */
package uml.tech.daprservicedashboardcnnriv.util;

import java.util.Map;

import uml.tech.daprservicedashboardcnnriv.pojo.param.RootOrgIdParam;

public class Constant {

    /**
     * 携带根组织ID的请求头 (Tomcat 交给 @RequestHeader Map 的头名为小写)
     */
    public static final String ROOT_ORG_ID_HEADER = "rootorgid";

    /**
     * 从请求头注入rootOrgId
     */
    public static void addHeader(Map<String, String> headers, RootOrgIdParam param) {
        // Long.valueOf throws NumberFormatException when the header is absent or not a number.
        param.setRootOrgId(Long.valueOf(headers.get(ROOT_ORG_ID_HEADER)));
    }
}
