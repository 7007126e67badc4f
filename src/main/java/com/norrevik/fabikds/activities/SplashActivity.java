/*
 * Launch screen. It initializes app utilities, loads the language and fetches remote config, then
 * after 1.5 seconds sends the user to device registration when no device id is stored, or to the
 * main screen otherwise. On order control devices it also starts the remote video service, but
 * only if the configuration enables it and overlay drawing is allowed.
 */
package com.norrevik.fabikds.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.bussiness.AppUpdateChecker;
import com.norrevik.fabikds.fragment.ordercontrol.dualscreen.RemoteVideoService;
import com.norrevik.fabikds.util.AppLogger;
import com.norrevik.fabikds.util.AppUtils;

import app.model.config.DeviceInfo;
import app.model.config.ViewConfig;

public class SplashActivity extends BaseActivity {

    /**
     * Handler used only for the delayed start, separate from the base class's handler field.
     */
    private Handler handler2;

    /**
     * Kept in a field so the same instance can be removed in onCreate and in onDestroy.
     */
    private Runnable startMainRunnable = () -> startMain();

    private void startMain() {
        AppLogger.logVerbose("SplashActivity", "Start Main");

        App.getInstance().getAppConfig();
        DeviceInfo deviceInfo = App.getInstance().getDataStore();

        // Nếu là chế độ order control thì mới chạy, còn lại thì bỏ qua
        if (deviceInfo != null && deviceInfo.isOrderControlType()) {
            startRemoteVideoIfNeeded();
        }

        Intent intent;
        String deviceCode = AppUtils.getStoredDeviceId();
        // A null or empty stored id opens RegisterDeviceActivity; any other id uses the main
        // intent built by AppUtils.
        if (TextUtils.isEmpty(deviceCode)) {
            intent = new Intent(this, RegisterDeviceActivity.class);
        } else {
            intent = AppUtils.getMainIntent(SplashActivity.this);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Returns without starting when the config is missing or disabled, on API levels below 23, or
     * when the app may not draw overlays.
     */
    public void startRemoteVideoIfNeeded() {
        ViewConfig cfg = App.getInstance().getDataStore().getExtraData();
        if (cfg == null || !cfg.isRemoteVideoEnabled()) return;

        // The version check comes first, so Settings.canDrawOverlays, added in API 23, is never
        // called on older systems.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !Settings.canDrawOverlays(this)) {
            return;
        }

        RemoteVideoService.start(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.logVerbose("SplashActivity", "OnCreate 1.1");
        // Lock orientation
        if (App.getInstance().isTabletLayout()) {
            // These window changes come before super.onCreate and setContentView, because
            // requestWindowFeature has to precede adding content.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        handler2 = new Handler();
        // Removing first keeps at most one pending start. It runs 1500 ms later, after the
        // initialization calls below have finished in this same onCreate.
        handler2.removeCallbacks(startMainRunnable);
        handler2.postDelayed(startMainRunnable, 1500);

        AppUtils.initialize(this);
        AppUtils.loadLanguage();

        AppLogger.logDebug("SplashActivity", "DeviceId " + AppUtils.getStoredDeviceId());
        AppUpdateChecker.fetchRemoteConfig();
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
        // Leaving before the 1500 ms are up cancels the pending start, so no next screen opens
        // after the splash is gone.
        handler2.removeCallbacks(startMainRunnable);
        super.onDestroy();
    }
}
