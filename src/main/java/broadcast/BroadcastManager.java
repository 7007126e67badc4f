/*
 * Re-sends the POS socket state when a screen resumes; the main screen goes through the same call.
 */
package broadcast;

import app.socket.KdsSocketClient;

/**
 * Tells a screen that comes to the front what it missed while hidden: the POS socket state is
 * broadcast again, so the state dot of the visible screen is current.
 */
public class BroadcastManager {
    public static void notifyResumed() {
        KdsSocketClient.broadcastState();
    }

    public static void notifyMainResumed() {
        notifyResumed();
    }
}
