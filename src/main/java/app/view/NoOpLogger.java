package app.view;

/**
 * Logger whose methods do nothing.
 */
@SuppressWarnings("unused")
public class NoOpLogger {

    /**
     * Every call returns at once, so the message string is built by the caller and then discarded.
     */
    public static void logDebug(String message) {
        // no-op
    }

    public static void logInfo(String message) {
        // no-op
    }

    public static void logError(String message) {
        // no-op
    }

}
