/*
 * Alternate launch screen built on FragmentActivity, so BaseActivity's locale, session and logout
 * receiver setup do not apply. Like SplashActivity, it waits 1.5 seconds and then routes to
 * registration or to the main intent based on the stored device id. It skips the remote video and
 * remote config steps.
 */
package com.norrevik.fabikds.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.util.AppLogger;
import com.norrevik.fabikds.util.AppUtils;
import com.norrevik.fabikds.util.Preferences;

import app.model.config.ViewConfig;

public class TVSplashActivity extends FragmentActivity {

    private Handler handler;
    private Preferences prefs;

    /**
     * Kept in a field so onCreate and onDestroy remove the same instance.
     */
    private Runnable startMainRunnable = () -> startMain();
    private ViewConfig deviceConfig;

    private void startMain() {
        // Logs under the SplashActivity tag, so lines from both launch screens share one tag.
        AppLogger.logVerbose("SplashActivity", "Start Main");

        App.getInstance().getAppConfig();

        Intent intent;
        String deviceCode = AppUtils.getStoredDeviceId();
        // A null or empty stored id leads to registration; otherwise AppUtils supplies the main
        // intent.
        if (TextUtils.isEmpty(deviceCode)) {
            intent = new Intent(this, RegisterDeviceActivity.class);
        } else {
            intent = AppUtils.getMainIntent(TVSplashActivity.this);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.logVerbose("SplashActivity", "OnCreate 1.1");
        // Lock orientation
        if (App.getInstance().isTabletLayout()) {
            // Set before super.onCreate, since requestWindowFeature must come before any content
            // is added.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        handler = new Handler();
        // Removing first keeps a single pending start, scheduled 1500 ms after onCreate returns.
        handler.removeCallbacks(startMainRunnable);
        handler.postDelayed(startMainRunnable, 1500);

        deviceConfig = App.getInstance().getDataStore().getExtraData();

        // Initialization and language loading finish in this onCreate, before the delayed
        // startMain can run.
        AppUtils.initialize(this);
        prefs = App.getInstance().getPreferences();
        AppUtils.loadLanguage();
        AppLogger.logDebug("SplashActivity", "DeviceId " + AppUtils.getStoredDeviceId());
    }

    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending start if the screen is destroyed within the 1500 ms.
        handler.removeCallbacks(startMainRunnable);
        super.onDestroy();
    }
}
