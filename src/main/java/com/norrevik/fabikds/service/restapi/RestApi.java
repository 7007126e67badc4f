/*
 * Starts and stops the single MainServer. The server manager is initialized with the application
 * before the server is built, and the outcome is recorded in a static flag.
 */
package com.norrevik.fabikds.service.restapi;

import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.util.AppLogger;

import java.io.IOException;

import ru.skornei.restserver.RestServerManager;

public class RestApi {
    /**
     * Static, so it is shared by all instances; true only after a start without IOException.
     */
    public static boolean status = false;
    private MainServer mainServer;

    public void start() {
        AppLogger.logVerbose("RestApi", "init " + "");
        RestServerManager.initialize(App.getInstance());
        mainServer = new MainServer();
        try {
            mainServer.start();
            status = true;
            AppLogger.logVerbose("RestApi", "start api success");
        } catch (IOException e) {
            e.printStackTrace();
            status = false;
            AppLogger.logVerbose("RestApi", "start api " + "RestApi");
        }
    }

    public void stop() {
        // Does nothing if start() was never called.
        if (mainServer != null) {
            mainServer.stop();
            status = false;
        }
    }
}
