/*
 * Single host screen that shows one settings-related fragment, chosen by an integer TYPE extra set
 * by the static start methods. onCreate reads the code and routes it to a show method. Each show
 * method builds its fragment only if none is held, then places it in R.id.content with no back
 * stack or animation. Back presses go to the held fragment's resetActivity; the default handling
 * only runs when no fragment was chosen.
 */
package com.norrevik.fabikds.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.fragment.BaseFragment;
import com.norrevik.fabikds.fragment.SettingFragment;
import com.norrevik.fabikds.fragment.login.DeviceInfoFragment;
import com.norrevik.fabikds.fragment.outofstock.OutOfStockFoodFragment;
import com.norrevik.fabikds.fragment.printer.AddPrinterFragment;
import com.norrevik.fabikds.fragment.printer.PrinterManageFragment;
import com.norrevik.fabikds.fragment.printer.PrintingManageFragment;

import printer.model.PrinterDevice;

public class CateActivity extends BaseActivity {
    /**
     * Defaults to 0 when the extra is missing. 0, and any code outside 1 to 6, shows no fragment.
     */
    public int type = 0;

    /**
     * Extra key under which startDetail stores the printer and onCreate reads it back.
     */
    public static String objectKey = "keyObject";
    /**
     * Set by the first show method that runs and then kept; later show calls reuse it, whatever
     * kind it is.
     */
    public BaseFragment currentFragment;

    /**
     * Code 4: the printer travels as a Serializable extra and is handed to the add-printer
     * fragment.
     */
    public static void startDetail(Context context, PrinterDevice printer) {
        Intent intent = new Intent(context, CateActivity.class);
        intent.putExtra("TYPE", 4);
        intent.putExtra(objectKey, printer);
        context.startActivity(intent);
    }

    public static void startLogin(Context context) {
        Intent intent = new Intent(context, CateActivity.class);
        intent.putExtra("TYPE", 5);
        context.startActivity(intent);
    }

    /**
     * Starts the order manager's remote load before opening code 6, so loading is already under
     * way when the out-of-stock screen appears.
     */
    public static void startOutOfStock(Context context) {
        App.getInstance().getOrderManager().loadRemoteData();
        Intent intent = new Intent(context, CateActivity.class);
        intent.putExtra("TYPE", 6);
        context.startActivity(intent);
    }

    public static void startPrinter(Context context) {
        Intent intent = new Intent(context, CateActivity.class);
        intent.putExtra("TYPE", 3);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        type = getIntent().getIntExtra("TYPE", 0);

        // Codes map as follows: 1 to SettingFragment, 2 to PrinterManageFragment, 3 to
        // PrintingManageFragment, 4 to AddPrinterFragment, 5 to DeviceInfoFragment, 6 to
        // OutOfStockFoodFragment. startPrinter sends 3, so it opens PrintingManageFragment.
        if (type == 1) {
            showCategoryFragment();
        } else if (type == 3) {
            showPrinterFragment();
        } else if (type == 2) {
            showSettingsFragment();
        } else if (type == 4) {
            showDetailFragment((PrinterDevice) getIntent().getSerializableExtra(objectKey));
        } else if (type == 5) {
            showLoginFragment();
        } else if (type == 6) {
            showOutOfStockFragment();
        }

    }

    /**
     * Overridable layout; it must contain R.id.content, the container every show method targets.
     */
    protected int getLayoutId() {
        return R.layout.activity_fragment_no_homebar;
    }

    /**
     * show add printer
     */
    public void showDetailFragment(PrinterDevice device) {

        // The null guard keeps one fragment per activity. A second call to any show method re-adds
        // the held fragment instead of building a new one.
        if (currentFragment == null) {
            currentFragment = AddPrinterFragment.newInstance(device);
        }

        replaceFragment(currentFragment, R.id.content, false, false);
    }

    public void showLoginFragment() {
        if (currentFragment == null) {
            currentFragment = DeviceInfoFragment.newInstance();
        }

        replaceFragment(currentFragment, R.id.content, false, false);
    }

    public void showOutOfStockFragment() {
        if (currentFragment == null) {
            currentFragment = OutOfStockFoodFragment.newInstance();
        }

        replaceFragment(currentFragment, R.id.content, false, false);
    }

    /**
     * Shows SettingFragment, reached by code 1.
     */
    private void showCategoryFragment() {
        if (currentFragment == null) {
            currentFragment = SettingFragment.newInstance();
        }

        replaceFragment(currentFragment, R.id.content, false, false);
    }

    private void showPrinterFragment() {
        if (currentFragment == null) {
            currentFragment = PrintingManageFragment.newInstance();
        }

        replaceFragment(currentFragment, R.id.content, false, false);
    }

    /**
     * Shows PrinterManageFragment, reached by code 2.
     */
    private void showSettingsFragment() {
        if (currentFragment == null) {
            currentFragment = PrinterManageFragment.newInstance();
        }

        replaceFragment(currentFragment, R.id.content, false, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button goes through onBackPressed, so it also reaches resetActivity; super's
        // result is still returned.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // With a fragment held, back never pops or finishes here, and resetActivity decides what
        // happens. superBackPressed in BaseActivity offers the default path.
        if (currentFragment != null) {
            currentFragment.resetActivity();
        } else {
            super.onBackPressed();
        }
    }
}
