/*
 * Asks Play services to install or update the security provider; any failure is only logged at
 * verbose level, so startup continues with the provider the platform already has.
 */
package common;

import android.content.Context;

import com.google.android.gms.security.ProviderInstaller;
import com.norrevik.fabikds.util.AppLogger;

/**
 * Brings the device's TLS provider up to date through Play services before any request is made;
 * without Play services the platform provider stays in use.
 */
public class SecurityInitializer {
    public static void install(Context context) {
        try {
            ProviderInstaller.installIfNeeded(context);
        } catch (Exception e) {
            AppLogger.logVerbose("SecurityInitializer", "Provider not updated: " + e.getMessage());
        }
    }
}
