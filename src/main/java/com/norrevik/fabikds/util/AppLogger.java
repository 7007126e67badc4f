/*
 * Static logging entry points taking a tag and message; every body is empty, so calls produce no
 * output.
 */
package com.norrevik.fabikds.util;

public class AppLogger {
    public static void logVerbose(String tag, String msg) {
    }

    public static void logInfo(String tag, String msg) {
    }

    public static void logError(String tag, String msg, Exception e) {
    }

    public static void logDebug(String tag, String msg) {
    }

    public static void logWarning(String tag, String msg) {
    }
}
