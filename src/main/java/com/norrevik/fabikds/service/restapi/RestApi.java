package com.norrevik.fabikds.service.restapi;

import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.util.AppLogger;

import java.io.IOException;

import ru.skornei.restserver.RestServerManager;

public class RestApi {
    public static boolean started = false;
    private MainServer mainServer;

    public void start() {
        AppLogger.logVerbose("RestApi", "init " + "");
        RestServerManager.initialize(App.getInstance());
        mainServer = new MainServer();
        try {
            mainServer.start();
            started = true;
            AppLogger.logVerbose("RestApi", "start api success");
        } catch (IOException e) {
            e.printStackTrace();
            started = false;
            AppLogger.logVerbose("RestApi", "start api " + "RestApi");
        }
    }
}
