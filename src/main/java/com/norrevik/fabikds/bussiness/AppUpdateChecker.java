/*
 * Reads version and update-link values from Firebase Remote Config and shows an update prompt when
 * the installed app is older than the remote version or the stored minimum version.
 * fetchRemoteConfig refreshes and activates the values asynchronously, while showUpdateDialog only
 * reads whatever values are currently active, so calling it before a fetch completes uses the
 * values activated earlier. needsUpdate decides whether to prompt, using compareVersions on dotted
 * numeric versions. The prompt cannot be dismissed by back press or an outside touch, and its
 * positive button is rebound once the dialog is shown.
 */
package com.norrevik.fabikds.bussiness;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.util.AppLogger;
import com.norrevik.fabikds.util.AppUtils;

import app.dialog.DialogFactory;

public class AppUpdateChecker {
    private static final String LOG_TAG = "com.norrevik.fabikds.bussiness.e";
    /**
     * Remote Config keys read by showUpdateDialog for the target version, the update link and the
     * stetho flag.
     */
    public static String VERSION_KEY = "fabi_kds_android_version";
    public static String LINK_UPDATE_KEY = "fabi_kds_android_link_update";
    public static String STETHO_KEY = "android_stetho";

    /**
     * Set by fetchRemoteConfig; showUpdateDialog fetches its own instance instead of reading this
     * field.
     */
    private static FirebaseRemoteConfig remoteConfig;

    /**
     * Returns true only when version2 is strictly newer than version1, comparing dot-separated
     * parts as integers from left to right. So "1.9" against "1.10" is true, because 10 > 9. A
     * part missing from version1 counts as equal, so "1.2" against "1.2.5" is false. Extra parts
     * in version1 are never looked at. A non-numeric part throws NumberFormatException, which
     * needsUpdate turns into false.
     */
    private static boolean compareVersions(String version1, String version2) {
        String[] version1Array = version1.split("\\.");
        String[] version2Array = version2.split("\\.");

        for (int i = 0; i < version2Array.length; i++) {
            int newVersion = Integer.parseInt(version2Array[i]);
            int oldVersion = i < version1Array.length ? Integer.parseInt(version1Array[i]) : newVersion;
            AppLogger.logVerbose(LOG_TAG, "check app: " + oldVersion + " " + newVersion);
            if (newVersion > oldVersion) {
                return true;
            }
            if (newVersion < oldVersion) {
                return false;
            }
        }

        // Every part of version2 matched, so the versions count as equal.
        return false;
    }

    public static void fetchRemoteConfig() {
        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            // Values fetched within 3600 s of the last successful fetch come from the cache, not
            // the server.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600L).build();
            remoteConfig.setConfigSettingsAsync(configSettings);
            // The completion callback only logs the outcome; fetch errors and exceptions thrown
            // here do not reach the caller.
            remoteConfig.fetchAndActivate().addOnCompleteListener(AppUpdateChecker::onConfigFetched);
        } catch (Exception exception) {
        }

    }

    /**
     * Returns true in any of three cases: the installed versionName is below the stored minimum,
     * storeUrl contains the installed versionName as a substring, or the installed version is
     * below newVersion. An empty newVersion returns false before the minimum is checked. Any
     * exception, including a failed version parse or a null extra-data object, also yields false.
     */
    public static boolean needsUpdate(String newVersion, String storeUrl) {
        try {
            if (TextUtils.isEmpty(newVersion)) return false;
            String minimumVersion = App.getInstance().getDataStore().getExtraData().getVersionMinimum();
            String oldVersion = App.getInstance().getPackageManager().getPackageInfo(App.getInstance().getPackageName(), 0).versionName;
            if(!TextUtils.isEmpty(minimumVersion))
                if(compareVersions(oldVersion, minimumVersion))
                    return true;
            // showUpdateDialog passes an empty storeUrl, so for that caller this check is skipped.
            if (!TextUtils.isEmpty(storeUrl))
                if(storeUrl.contains(oldVersion))
                    return true;
            return compareVersions(oldVersion, newVersion);
        } catch (Exception exception) {
            return false;
        }

    }

    private static void onConfigFetched(Task task) {
        if (task.isSuccessful()) {
            // For fetchAndActivate, the result is true when freshly fetched values were activated
            // and false when the active values were already current.
            boolean updated = (Boolean) task.getResult();
            AppLogger.logVerbose(LOG_TAG, "Config params updated: "+updated);
        }
    }
    /**
     * With an empty link it falls back to the in-app update flow. Otherwise it opens the link
     * through the application context. The dialog is not dismissed here, so it stays up after the
     * click.
     */
    private static void onUpdateClicked(String linkUpdate, Activity activity, View btn) {
        if (TextUtils.isEmpty(linkUpdate)) {
            InAppUpdate.checkForUpdate(activity);
        } else {
            AppUtils.openLink(App.getInstance(),linkUpdate);
        }

    }

    /**
     * Runs from the show listener because an AlertDialog's buttons exist only once it is shown. -1
     * is DialogInterface.BUTTON_POSITIVE, and the cast requires DialogFactory to return an
     * androidx AlertDialog. Setting the View click listener replaces the dialog's own handler,
     * which would otherwise dismiss it.
     */
    private static void bindUpdateButton(Dialog dialog, String linkUpdate, Activity activity, DialogInterface dialogInterface) {
        AlertDialog dg = (AlertDialog) dialog;
        Button btnUpdate = dg.getButton(-1);
        btnUpdate.setOnClickListener(v -> onUpdateClicked(linkUpdate,activity,v));
    }

    public static void showUpdateDialog(Activity activity) {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig
                .getInstance();

        String mess = activity.getString(R.string.mess_update);
        String linkUpdate = remoteConfig.getString(AppUpdateChecker.LINK_UPDATE_KEY);

        String androidVersionKey = remoteConfig.getString(AppUpdateChecker.VERSION_KEY);
        String stethoKey = remoteConfig.getString(AppUpdateChecker.STETHO_KEY);
        // The stetho value is stored on every call, whether or not an update is needed.
        App.getInstance().getPreferences().putString("KEYANDROIDSTETHO", stethoKey);
        AppLogger.logVerbose(LOG_TAG, "mess "+mess+"/ "+linkUpdate+"/ "+androidVersionKey);
        // An empty Remote Config value, for example before any successful fetch, makes needsUpdate
        // return false, so no dialog is shown.
        if (AppUpdateChecker.needsUpdate(androidVersionKey,"")) {
            Dialog dialog = DialogFactory.createDialog(activity,
                    activity.getString(R.string.title_alert), mess, null, null,
                    activity.getString(R.string.btn_capnhap),null);
            dialog.setCancelable(false);
            dialog.setOnShowListener(e -> AppUpdateChecker.bindUpdateButton(dialog,linkUpdate,activity, e));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
    }
}
