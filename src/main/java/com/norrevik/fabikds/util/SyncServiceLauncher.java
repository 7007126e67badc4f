/*
 * Starts the sync service and sends local broadcasts through the App instance; receivers must read
 * the extras under the exact keys set here.
 */
package com.norrevik.fabikds.util;

import android.content.Intent;

import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.service.SynService;

import broadcast.BroadcastActions;

public class SyncServiceLauncher {

    public static String logTag = "com.norrevik.fabikds.util.n";

    public static void startSyncService() {
        AppLogger.logDebug(logTag, "Start Service comand");
        Intent startServiceCommand = new Intent(App.getInstance(), SynService.class);
        App.getInstance().startService(startServiceCommand);
    }

    public static void broadcastValue(String action, String data) {
        Intent startCalledIntent = new Intent();
        startCalledIntent.setAction(action);
        // The payload travels under the extra key VALUE.
        startCalledIntent.putExtra("VALUE", data);
        App.getInstance().sendLocalBroadcast(startCalledIntent);
    }

    public static void broadcastNotification(String data) {
        Intent notiIntent = new Intent();
        notiIntent.setAction(BroadcastActions.SYNC_HAVE_NOTIFICATION);
        notiIntent.putExtra("KEY_DATA", data);
        // Both extras travel with the fixed SYNC_HAVE_NOTIFICATION action, with this flag always
        // true.
        notiIntent.putExtra("KEY_HAVE_NOTI", true);
        App.getInstance().sendLocalBroadcast(notiIntent);
    }
}
