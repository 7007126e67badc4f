/*
 * Queries the Play in-app update service and, when an update is available and the immediate type
 * is allowed, launches that flow from the given activity. Every other outcome, including a failed
 * query or a flow that cannot be started, hands control to AppUtils.continueAfterUpdateCheck
 * instead.
 */
package com.norrevik.fabikds.util;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.norrevik.fabikds.app.App;

public class AppUpdater {

    public static void checkForUpdate(Activity act) {
        // The manager is built on the application instance; the activity is only needed to launch
        // the flow.
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(App.getInstance());
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo
                -> startUpdateFlow(appUpdateManager, act, appUpdateInfo)).addOnFailureListener(e
                -> onUpdateFailed(e));
    }

    private static void startUpdateFlow(AppUpdateManager appUpdateManager, Activity activity, AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            try {
                // The outcome reaches the activity under request code 102, and
                // continueAfterUpdateCheck is not called on this path.
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, activity, 102);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
                AppUtils.continueAfterUpdateCheck(App.getInstance());
            }
        } else {
            AppUtils.continueAfterUpdateCheck(App.getInstance());
        }
    }

    private static void onUpdateFailed(Exception e) {
        // The exception is dropped, so a failed query behaves like no update.
        AppUtils.continueAfterUpdateCheck(App.getInstance());
    }


}
