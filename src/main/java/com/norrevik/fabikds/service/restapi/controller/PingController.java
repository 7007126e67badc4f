/*
 * GET /ping answers in plain text with device info, the current time and the caller's IP, to show
 * the service is up.
 */
package com.norrevik.fabikds.service.restapi.controller;

import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.util.AppUtils;
import com.norrevik.fabikds.util.DateTimeUtils;

import java.util.List;

import ru.skornei.restserver.annotations.Produces;
import ru.skornei.restserver.annotations.RestController;
import ru.skornei.restserver.annotations.methods.GET;
import ru.skornei.restserver.server.protocol.RequestInfo;
import ru.skornei.restserver.server.protocol.ResponseInfo;

@RestController("/ping")
public class PingController extends BaseController {
    private static final String TAG = "PingController";


    @Produces("text/plain")
    @GET
    public String ping(ResponseInfo responseInfo, RequestInfo rq) {
        // Reads the optional "test" query parameter; a missing key gives null.
        List<String> testValues = rq.getParameters().get("test");

        if (testValues != null && !testValues.isEmpty()) {
            String testValue = testValues.get(0);
        }
        // There is no @RequiresAuthentication here, so the method is routed without an
        // authentication check.
        return "FABi POS KDS service running OK! - KDS " + " " + AppUtils.getDeviceInfo(App.getInstance())
                + " " + DateTimeUtils.currentDateTime() + " - YourIp : " + rq.getRemoteIpAddress() + ". ";
    }

}
