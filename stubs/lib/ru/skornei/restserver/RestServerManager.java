// Stand-in for the ru.skornei.restserver library (not served): holds the application context for the servers.
package ru.skornei.restserver;

import android.content.Context;

public final class RestServerManager {
    private static Context context;

    private RestServerManager() {
    }

    public static void initialize(Context context) {
        RestServerManager.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return context;
    }
}
