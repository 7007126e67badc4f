/*
 * Writes one info line to the app log per named event, under a fixed tag with "event " prepended.
 */
package analytics;

import com.norrevik.fabikds.util.AppLogger;

/**
 * Records named app events (a KDS item or order marked done) in the app log.
 */
public class EventLogger {
    private static final String TAG = "EventLogger";

    public static void logEvent(String event) {
        AppLogger.logInfo(TAG, "event " + event);
    }
}
