/*
 * Declares the embedded REST server: it listens on port 8082, uses JsonConverter for bodies and
 * Authentication for checks, and routes to the listed controllers. RestApi constructs and starts
 * it.
 */
package com.norrevik.fabikds.service.restapi;

import com.norrevik.fabikds.service.restapi.controller.DetaiGroupItemController;
import com.norrevik.fabikds.service.restapi.controller.DetaiGroupItemTypeController;
import com.norrevik.fabikds.service.restapi.controller.DetaiGroupTablelController;
import com.norrevik.fabikds.service.restapi.controller.DetailItemController;
import com.norrevik.fabikds.service.restapi.controller.DetailOverTimeController;
import com.norrevik.fabikds.service.restapi.controller.KdsActionController;
import com.norrevik.fabikds.service.restapi.controller.PingController;
import com.norrevik.fabikds.util.AppLogger;

import ru.skornei.restserver.annotations.RestServer;
import ru.skornei.restserver.server.BaseRestServer;
import ru.skornei.restserver.server.protocol.RequestInfo;

/**
 * Only controllers listed here are routed, so a new controller must be added to this array. The
 * port is repeated in the constructor's log text.
 */
@RestServer(port = 8082,
        converter = JsonConverter.class,
        authentication = Authentication.class,
        controllers = {PingController.class,
                DetaiGroupItemController.class,
                DetaiGroupTablelController.class,
                DetaiGroupItemTypeController.class,
                DetailItemController.class,
                DetailOverTimeController.class,
                KdsActionController.class}
)
public class MainServer extends BaseRestServer {
    // Only logs. The server is not listening until start() is called.
    public MainServer() {
        AppLogger.logVerbose("MainServer", "Start" + " " + 8082);
    }

    // Delegates to the default exception handling without change.
    @Override
    protected void onException(RequestInfo requestInfo) {
        super.onException(requestInfo);
    }
}
