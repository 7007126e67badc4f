/*
 * Hosts the management screens on a tablet, with a settings menu in one frame and the chosen
 * detail screen in a second frame. The menu appears only when the activity is launched with TYPE
 * 1, as start does. The show methods swap the detail frame. Activity results are passed on to the
 * device-config screen once it has been created.
 */
package com.norrevik.fabikds.activities.tablet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.activities.BaseActivity;
import com.norrevik.fabikds.fragment.InfoFragment;
import com.norrevik.fabikds.fragment.deviceconfig.DeviceConfigFragment;
import com.norrevik.fabikds.fragment.kdsmaker.SaleDetailDoneFragment;
import com.norrevik.fabikds.fragment.SettingFragment;
import com.norrevik.fabikds.fragment.printer.PrinterManageFragment;
import com.norrevik.fabikds.util.AppLogger;

public class ManagementTabletActivity extends BaseActivity {
    /**
     * Kept across calls, so every run of showMenuFragment reuses the same menu fragment.
     */
    public Fragment currentMenuFragment;
    public int tabletType = 0;
    private DeviceConfigFragment deviceConfigFragment;

    public static void start(Context context) {
        Intent starter = new Intent(context, ManagementTabletActivity.class);
        starter.putExtra("TYPE", 1);
        context.startActivity(starter);
    }

    protected int getLayoutId() {
        return R.layout.activity_management_tablet;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // A launch without the TYPE extra reads 0 and leaves the menu frame empty.
        tabletType = getIntent().getIntExtra("TYPE", 0);
        if (tabletType == 1) {
            showMenuFragment();
        }
    }

    private void showMenuFragment() {
        if (currentMenuFragment == null) {
            currentMenuFragment = SettingFragment.newInstance();
        }
        replaceFragment(currentMenuFragment, R.id.framemenu, false, false);
    }

    public void showPrinterFragment() {
        replaceFragment(PrinterManageFragment.newInstance(), R.id.frameitem, false, false);
    }

    public void showKdsMakerFragment() {
        replaceFragment(SaleDetailDoneFragment.newInstance(), R.id.frameitem, false, false);
    }

    public void showInfoFragment() {
        replaceFragment(InfoFragment.newInstance(), R.id.frameitem, false, false);
    }

    /**
     * Only this detail fragment is cached; the printer, maker and info screens get a new instance
     * on every call.
     */
    public void showDeviceConfigFragment() {
        if (deviceConfigFragment == null) {
            deviceConfigFragment = DeviceConfigFragment.newInstance();
        }
        replaceFragment(deviceConfigFragment, R.id.frameitem, false, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.logDebug(tag, "Data response: " + requestCode + "/" + resultCode + "/" + data);
        // Stays null until showDeviceConfigFragment has run once, so results that arrive earlier
        // are only logged.
        if (deviceConfigFragment != null) {
            deviceConfigFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
