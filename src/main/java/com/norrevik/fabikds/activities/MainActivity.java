/*
 * Main work screen. On create it requests permissions, picks one of four home fragments from the
 * stored device configuration, and warns when the device time zone name is not GMT+07:00. Each
 * show method applies screen settings, puts a fresh fragment into R.id.content and sets the same
 * action bar title. Exiting needs two back presses within two seconds and stops the sync service.
 * Activity results are passed on to the dine, order control and maker fragments when they exist.
 */
package com.norrevik.fabikds.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.bussiness.AppUpdateChecker;
import com.norrevik.fabikds.bussiness.PermissionRequester;
import com.norrevik.fabikds.fragment.kdsdine.DineHomeFragment;
import com.norrevik.fabikds.fragment.kdsmaker.HomeType3Fragment;
import com.norrevik.fabikds.fragment.kdsview.DetailViewFragment;
import com.norrevik.fabikds.fragment.ordercontrol.HomeFragment;
import com.norrevik.fabikds.service.SynService;
import com.norrevik.fabikds.util.AppLogger;
import com.norrevik.fabikds.util.AppUtils;

import java.util.TimeZone;

import broadcast.BroadcastManager;
import app.model.config.DeviceInfo;
import app.dialog.ConfirmDialog;

public class MainActivity extends BaseActivity {
    /**
     * Built in onCreate before any permission result can arrive; onRequestPermissionsResult
     * forwards every result to it.
     */
    private PermissionRequester syncManager;
    /**
     * Only the fragment picked by showStartFragment is set, unless a show method runs again later.
     */
    private HomeFragment orderControlFragment;
    private DineHomeFragment kdsDineFragment;
    private HomeType3Fragment kdsMakerFragment;
    private DetailViewFragment kdsViewFragment;
    /**
     * True for two seconds after a first back press.
     */
    boolean exitPending = false;

    @Override
    public void onBackPressed() {
        if (!exitPending) {
            Toast.makeText(this, getString(R.string.exit_ask), Toast.LENGTH_SHORT).show();
            exitPending = true;
            // With 2000 ms as both total time and interval, only onFinish matters. A press at 0 ms
            // arms the exit, and a second press before 2000 ms stops SynService and runs the
            // default back. After 2000 ms, onFinish clears the flag, so the next press shows the
            // toast again.
            new CountDownTimer(2000, 2000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    exitPending = false;
                }
            }.start();
        } else {
            SynService.stopSyncService(this);
            super.onBackPressed();
        }
    }

    /**
     * Priority order: a non-empty KDS view IP wins over both type flags, then order control, then
     * maker, with dine as the fallback. For example, a maker device with an IP set still gets the
     * view fragment.
     */
    private void showStartFragment() {
        DeviceInfo dataStore = App.getInstance().getDataStore();
        if (!TextUtils.isEmpty(dataStore.getExtraData().getIpKdsView())) {
            showKdsViewFragment();
        } else if (dataStore.isOrderControlType()) {
            showOrderControlFragment();
        } else if (dataStore.isMakerType()) {
            showMakerFragment();
        } else {
            showDineFragment();
        }
    }


    /**
     * Each show method creates a new instance and overwrites its field, so a replaced instance no
     * longer receives forwarded activity results.
     */
    public void showDineFragment() {

        AppUtils.applyScreenSettings(MainActivity.this);

        kdsDineFragment = DineHomeFragment.newInstance();
        replaceFragment(kdsDineFragment, R.id.content, false, false);
        setActionBarTitle(getString(R.string.ban_hang));
    }

    public void showMakerFragment() {

        AppUtils.applyScreenSettings(MainActivity.this);

        kdsMakerFragment = HomeType3Fragment.newInstance();
        replaceFragment(kdsMakerFragment, R.id.content, false, false);
        setActionBarTitle(getString(R.string.ban_hang));
    }

    public void showOrderControlFragment() {

        AppUtils.applyScreenSettings(MainActivity.this);

        orderControlFragment = HomeFragment.newInstance();
        replaceFragment(orderControlFragment, R.id.content, false, false);
        setActionBarTitle(getString(R.string.ban_hang));
    }

    public void showKdsViewFragment() {

        AppUtils.applyScreenSettings(MainActivity.this);

        kdsViewFragment = DetailViewFragment.newInstance();
        replaceFragment(kdsViewFragment, R.id.content, false, false);
        setActionBarTitle(getString(R.string.ban_hang));
    }

    private void initPlaceholder() {
    }

    private void initReserved() {
    }

    /**
     * Permissions are asked for at startup; the answers come back through
     * onRequestPermissionsResult.
     */
    private void initSyncManager() {
        syncManager = new PermissionRequester(MainActivity.this);
        syncManager.requestAllPermissions();
    }

    public void setActionBarTitle(String title) {
        // getSupportActionBar is null when the theme provides no action bar, and then the title is
        // skipped.
        if (getSupportActionBar() == null) return;
        getSupportActionBar().setTitle(title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards to the dine, order control and maker fragments in that order, skipping any not
        // created.
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.logDebug(tag, "Main result");
        if (kdsDineFragment != null) {
            kdsDineFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (orderControlFragment != null) {
            orderControlFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (kdsMakerFragment != null) {
            kdsMakerFragment.onActivityResult(requestCode, resultCode, data);
        }

    }

    protected int getLayoutId() {
        return R.layout.activity_fragment_no_homebar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before showStartFragment so that R.id.content exists for
        // the transaction.
        setContentView(getLayoutId());

        initPlaceholder();
        initReserved();
        initSyncManager();

        showStartFragment();

        checkTimeZone();
    }

    private void checkTimeZone() {
        // Uses the short name without daylight time. Only the exact text "GMT+07:00" passes; any
        // other name, including an abbreviation for the same offset, opens the dialog.
        String strGMT = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);

        AppLogger.logVerbose(tag, "Time zone " + strGMT);

        if (!"GMT+07:00".equals(strGMT.trim())) {
            AppLogger.logVerbose(tag, "Show change time zone");
            new ConfirmDialog(MainActivity.this) {
                @Override
                public String getTitle() {
                    return MainActivity.this.getString(R.string.thongbao);
                }

                @Override
                public String getMessage() {
                    return MainActivity.this.getString(R.string.change_gmt);
                }

                @Override
                public void onCancelClicked() {
                    dismiss();
                }

                @Override
                public void onOkClicked() {
                    // OK opens the system date and time settings; the dialog is dismissed on
                    // either button.
                    Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                    MainActivity.this.startActivity(intent);

                    dismiss();
                }
            }.show();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends SynService a start command with ACTION_SERVICE_SYN set to 2, after the base class
        // has unregistered its receiver.
        Intent intent = new Intent(this, SynService.class);
        intent.putExtra("ACTION_SERVICE_SYN", 2);
        startService(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        syncManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The update dialog check runs on every resume. super.onResume has already sent
        // BroadcastManager.notifyResumed, so the main-specific notification follows it.
        AppUpdateChecker.showUpdateDialog(this);

        BroadcastManager.notifyMainResumed();
    }
}
