/*
 * Asks the Play in-app update service for update info and, when an immediate update is offered,
 * starts that flow on the given activity. Every other outcome, including a failed info request or
 * a failed launch, ends in AppUtils.showUpdateFallback with the application instance.
 */
package com.norrevik.fabikds.bussiness;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.util.AppUtils;

public class InAppUpdate {

    /**
     * Returns at once and the result arrives later through the listeners. The manager is built
     * from the application instance, while the activity is only kept to launch the flow.
     */
    public static void checkForUpdate(Activity activity) {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(App.getInstance());
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            startUpdateFlow(appUpdateManager, activity, appUpdateInfo);
        }).addOnFailureListener(InAppUpdate::onUpdateError);
    }

    private static void startUpdateFlow(AppUpdateManager appUpdateManager,
                                        Activity activity,
                                        AppUpdateInfo appUpdateInfo) {
        // 2 = update available, 1 = immediate update type
        if (appUpdateInfo.updateAvailability() == 2
                && appUpdateInfo.isUpdateTypeAllowed(1)) {
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo,
                        1, activity,
                        102);
            } catch (IntentSender.SendIntentException e) {
                // A failed launch falls back to the store listing.
                e.printStackTrace();
                AppUtils.showUpdateFallback(App.getInstance());
            }
        } else {
            AppUtils.showUpdateFallback(App.getInstance());
        }
    }

    /**
     * The exception is dropped, so a failed info request gets the same fallback as an update that
     * is not offered.
     */
    private static void onUpdateError(Exception e) {
        AppUtils.showUpdateFallback(App.getInstance());
    }
}
