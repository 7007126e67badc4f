/*
 * Shared base for the app's screens. In onCreate it applies the locale, keeps the screen on, and
 * creates preferences, a handler, the business session and the fragment manager. It gives
 * subclasses fragment swapping, a progress spinner and keyboard hiding. A local logout broadcast,
 * registered in onCreate and dropped in onDestroy, makes each live instance check the login state
 * and close itself once logged out. Subclasses must call super.onCreate before replaceFragment,
 * because the fragment manager is assigned there.
 */
package com.norrevik.fabikds.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.bussiness.BusinessManager;
import com.norrevik.fabikds.util.AppLogger;
import com.norrevik.fabikds.util.AppUtils;
import com.norrevik.fabikds.util.Preferences;
import com.kaopiz.kprogresshud.KProgressHUD;

import broadcast.BroadcastActions;
import broadcast.BroadcastManager;

public class BaseActivity extends AppCompatActivity {

    /**
     * One receiver per activity instance: created and registered in onCreate, unregistered in
     * onDestroy.
     */
    private LogoutReceiver logoutReceiver;

    /**
     * Holds the runtime simple class name, so log lines written by base methods carry the subclass
     * name, e.g. MainActivity.
     */
    protected String tag = this.getClass().getSimpleName();

    protected Preferences prefs;

    protected Handler handler;

    /**
     * Holds at most the latest spinner. showProgress dismisses the previous one before replacing
     * it, and hideProgress does nothing when this is null or already hidden.
     */
    protected KProgressHUD progressHud;
    /**
     * Each replaceFragment call starts a new transaction and keeps only the last one here.
     */
    protected FragmentTransaction transaction;
    /**
     * Assigned in onCreate; replaceFragment throws a NullPointerException if called earlier.
     */
    protected FragmentManager fragmentManager;

    /**
     * Taken from App's sync business object once per activity in onCreate.
     */
    protected BusinessManager session;

    protected boolean reloadPending = false;

    int count = 0;

    /**
     * The only path behind reload; it hands off to LoadingDunmyActivity with this activity as
     * context.
     */
    private void restartLoading() {
        LoadingDunmyActivity.start(this);
    }

    /**
     * Filters on ACTION_LOGOUT through LocalBroadcastManager, so only broadcasts sent inside this
     * process reach the receiver.
     */
    private void registerLogoutReceiver() {
        logoutReceiver = new LogoutReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.ACTION_LOGOUT);

        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, filter);
    }

    private void unregisterLogoutReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
    }

    public void hideProgress() {
        if (progressHud != null && progressHud.isShowing())
            progressHud.dismiss();
    }

    /**
     * Replaces whatever sits in containerViewId with the given fragment. addAnim adds slide
     * animations, and replaceBackstack adds an unnamed back stack entry so back restores the
     * previous fragment.
     */
    public void replaceFragment(Fragment fragment, int containerViewId, boolean replaceBackstack, boolean addAnim) {
        transaction = fragmentManager.beginTransaction();
        if (addAnim) {
            // The four animations are enter, exit, pop-enter and pop-exit. The pop pair only plays
            // when the entry is popped, which needs replaceBackstack to be true.
            transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                    R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        }
        transaction.replace(containerViewId, fragment);
        if (replaceBackstack) {
            transaction.addToBackStack(null);
        }
        // commit schedules the transaction instead of running it at once. Calling it after the
        // activity has saved its state throws IllegalStateException.
        transaction.commit();
    }

    /**
     * Does nothing while the app config reports a login. Once logged out, every screen that
     * receives the broadcast finishes.
     */
    protected void logOutIfNeeded() {

        AppLogger.logDebug(tag, "LogOut==");
        if (!App.getInstance().getAppConfig().isLoggedIn()) {
            // Only MainActivity starts SplashActivity before finishing; any other screen just
            // finishes.
            if (this instanceof MainActivity) {
                Intent startIntent = new Intent(BaseActivity.this, SplashActivity.class);
                startActivity(startIntent);
            }
            this.finish();
        }
    }

    public void reload() {
        AppLogger.logVerbose(tag, "Reload");
        restartLoading();
    }

    /**
     * Dismisses an earlier spinner first, so two HUDs never stack. The new one spins indefinitely
     * over a half-dimmed background.
     */
    public void showProgress(Activity activity) {
        hideProgress();
        progressHud = KProgressHUD.create(activity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setDimAmount(0.5f);
        progressHud.show();
    }

    /** Recreates this screen, e.g. to apply a new language. */
    public void restartActivity() {
        recreate();
    }

    /**
     * Lets subclasses that override onBackPressed, such as CateActivity, still run the default
     * back handling.
     */
    public void superBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();

        // Disables the closing animation; onCreate disables the opening one.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.logVerbose(tag, "onActivityResult " + data);
    }

    public void onBackPressFinishHidenKey(View view) {
        super.onBackPressed();
        AppUtils.hideKeyboard(view, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.logVerbose(tag, "OnCreate " + savedInstanceState);

        super.overridePendingTransition(0, 0);
        // Runs before super.onCreate, and therefore before any subclass calls setContentView.
        App.getInstance().applyLocale(this);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        fragmentManager = getSupportFragmentManager();
        prefs = new Preferences(this);
        handler = new Handler();
        session = App.getInstance().getSyncBusiness();
        // Paired with unregisterLogoutReceiver in onDestroy; without that call the local manager
        // keeps a reference to this activity.
        registerLogoutReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterLogoutReceiver();
        AppLogger.logVerbose(tag, "Ondes troy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is true while a BaseActivity is resumed and false after it pauses. When one
        // screen opens another, the old onPause runs before the new onResume, so the flag ends
        // true.
        App.setDebuggable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.setDebuggable(true);
        BroadcastManager.notifyResumed();
    }

    /**
     * Inner class, so onReceive runs logOutIfNeeded on the activity that registered it.
     */
    private class LogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            logOutIfNeeded();
        }
    }
}
