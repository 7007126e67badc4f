/*
 * Asks for runtime permissions as a chain, one permission at a time. A step whose permission is
 * already granted moves straight to the next step. Otherwise it requests the permission and stops,
 * and the chain resumes only when the host activity forwards its result to
 * onRequestPermissionsResult. The next step depends only on the request code, not on whether the
 * user granted it. If Android says a rationale should be shown, nothing is requested and the chain
 * stops at that step.
 */
package com.norrevik.fabikds.bussiness;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionRequester {
    /**
     * Permission checks and requests go through this activity, so its results callback must
     * forward here.
     */
    private Activity activity;

    public PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    /**
     * Request code 4; granted or answered, the chain continues with the SMS step.
     */
    private void requestCallPermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE)) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 4);
            }

        } else {
            requestSmsPermission();
        }

    }

    /**
     * Request code 1; both the granted path and the result continue with write storage.
     */
    private void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1);
            }

        } else {
            requestWriteStoragePermission();
        }
    }

    /**
     * First step of the chain; request code 7, and the chain continues with the camera step.
     */
    private void requestNotificationPermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS)) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 7);
            }
        } else {
            requestCameraPermission();
        }
    }

    /**
     * Last step: request code 5 and the already-granted case both end the chain.
     */
    private void requestSmsPermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECEIVE_SMS)) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECEIVE_SMS}, 5);
            }

        }
    }

    /**
     * Both calls share request code 6, so each result moves on to the call request; if
     * READ_EXTERNAL_STORAGE is already granted, moves straight on to the call request.
     */
    private void requestReadStoragePermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 6);
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6);
            }

        } else {
            requestCallPermission();
        }
    }

    /**
     * Request code 3. An answered request jumps to the call step, while an already-granted
     * permission goes through the read-storage step first.
     */
    private void requestWriteStoragePermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
            }

        } else {
            requestReadStoragePermission();
        }
    }

    /**
     * Routes each result code to the next step: 7 to camera, 1 and 2 to write storage, 3 and 6 to
     * call, and 4 to SMS. Code 5 and any other code end the chain. Grant results are read but do
     * not change the route.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        new StringBuilder().append("Permission result ").append(grantResults);

        switch (requestCode) {
            case 1:
                requestWriteStoragePermission();
                return;
            case 2:
                if (grantResults.length > 0) {
                    int grantResult = grantResults[0];
                }

                requestWriteStoragePermission();
                return;
            case 3:
                if (grantResults.length > 0) {
                    int grantResult = grantResults[0];
                }

                requestCallPermission();
                return;
            case 4:
                if (grantResults.length > 0) {
                    int grantResult = grantResults[0];
                }

                requestSmsPermission();
                return;
            case 5:
                if (grantResults.length > 0) {
                    int grantResult = grantResults[0];
                }

                return;
            case 6:
                if (grantResults.length > 0) {
                    int grantResult = grantResults[0];
                }

                requestCallPermission();
                return;
            case 7:
                requestCameraPermission();
                break;
            default:
                return;
        }
    }

    /**
     * Starts the chain at the notification step; each later step runs only as results are
     * forwarded.
     */
    public void requestAllPermissions() {
        this.requestNotificationPermission();
    }
}
