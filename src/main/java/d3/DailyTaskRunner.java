/*
 * Deletes printed-ticket marks saved before a fixed retention window from TrackingLogDb through a
 * lazily created singleton and logs how many rows were removed.
 */
package d3;

import com.norrevik.fabikds.util.AppLogger;

import storage.TrackingLogDb;

/**
 * The periodic cleanup that SynService runs next to the log tables' own: printed-ticket marks
 * older than two days are dropped, as the kitchen logs are.
 */
public class DailyTaskRunner {
    private static final String TAG = "DailyTaskRunner";
    /**
     * Two days in milliseconds: 2 × 24 × 60 × 60 × 1000 = 172,800,000, a long because of the 1000L
     * factor.
     */
    private static final long KEEP_MILLIS = 2 * 24 * 60 * 60 * 1000L;
    private static DailyTaskRunner instance;

    public static synchronized DailyTaskRunner getInstance() {
        if (instance == null) {
            instance = new DailyTaskRunner();
        }
        return instance;
    }

    public void runTasks() {
        try {
            // The cutoff is now minus the window, so a mark saved 49 hours ago is removed and one
            // saved 47 hours ago is kept.
            int n = TrackingLogDb.getInstance().deleteOlderThan(System.currentTimeMillis() - KEEP_MILLIS);
            AppLogger.logVerbose(TAG, "printed marks removed " + n);
        } catch (Exception e) {
            AppLogger.logError(TAG, "daily cleanup", e);
        }
    }
}
