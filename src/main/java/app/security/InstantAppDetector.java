/*
 * Decides whether the app runs as an instant app and caches the answer against the application
 * context it was computed for. The method is synchronized, so the cache check and the update
 * happen as one step across threads.
 */
package app.security;

import android.content.Context;

import com.google.android.gms.common.util.PlatformVersion;

public class InstantAppDetector {

    private static Context appContext;
    private static Boolean cachedInstantApp;

    /**
     * 判断当前App是不是跑在Instant App环境里
     */
    public static synchronized boolean isInstantApp2(Context context) {
        final Context appContext = context.getApplicationContext();

        final Context cachedAppContext = InstantAppDetector.appContext;
        final Boolean isInstantAppCached = cachedInstantApp;
        // 本次调用的appContext与上次调用的appContext一致，则返回上次的缓存结果
        if (cachedAppContext != null && isInstantAppCached != null && cachedAppContext == appContext) {
            return isInstantAppCached;
        }

        // Cleared before recomputing; both branches then set it, and the context is stored last,
        // so a cache hit needs a result for that same context.
        cachedInstantApp = null;
        // With O+, we can use a framework API.
        if (PlatformVersion.isAtLeastO()) {
            cachedInstantApp = appContext.getPackageManager().isInstantApp();
        } else {
            // Otherwise check whether the instant apps runtime class can be loaded
            try {
                // Uses the class loader of the given context, not of the application context.
                ClassLoader classLoader = context.getClassLoader();
                classLoader.loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                cachedInstantApp = true;
            } catch (ClassNotFoundException e) {
                cachedInstantApp = false;
            }
        }

        InstantAppDetector.appContext = appContext;
        return cachedInstantApp;
    }

}
