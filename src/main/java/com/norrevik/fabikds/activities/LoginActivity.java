/*
 * Hosts the login screen. On creation it inflates a layout with no home bar, places one
 * LoginFragment in the content container and sets up a permission helper that later gets the
 * permission results. Keyboard show and hide requests are broadcast locally under a single action
 * with a boolean extra, so receivers in the app act on them. A back press returns to the home tab
 * unless it is already the current tab, in which case the default back behavior runs.
 */
package com.norrevik.fabikds.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import common.helper.app.permission.PermissionHelper;
import common.helper.app.util.Logger;
import common.helper.app.util.Utils;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.fragment.login.LoginFragment;

public class LoginActivity extends BaseActivity {
    private LoginFragment loginFragment;
    private int homeTab = 2;

    private int currentTab = 2;
    private PermissionHelper permissionHelper;

    @Override
    protected void hideKeyboard() {
        Intent intent = new Intent();
        intent.setAction("ACTION_KEYBOARD");
        // The extra is false here to ask for hiding; showKeyboard sends true on the same action.
        intent.putExtra("ACTION_KEYBOARD", false);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void showKeyboard() {
        Intent intent = new Intent();
        intent.setAction("ACTION_KEYBOARD");
        intent.putExtra("ACTION_KEYBOARD", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public void showHomeTab() {
        // The fragment is created once and reused on later calls.
        if (loginFragment == null) loginFragment = new LoginFragment();
        Utils.refresh(null, this);
        replaceFragment(loginFragment, R.id.content, false, false);

        // Recording the home tab here means the next back press takes the default path.
        currentTab = homeTab;
    }

    @Override
    public void onBackPressed() {
        Logger.log(TAG, "Current Tab " + currentTab);
        if (currentTab != homeTab) {
            showHomeTab();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if ((App.getInstance().requiresPortrait())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_no_homebar);
        showHomeTab();
        // This must be set before any permission result arrives, because
        // onRequestPermissionsResult calls it without a null check.
        permissionHelper= new PermissionHelper(LoginActivity.this);
        permissionHelper.init();
        initLayout(findViewById(R.id.content));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The base class handles the result first, then the helper receives the same arguments.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onPermissionsResult(requestCode, permissions, grantResults);
    }
}
