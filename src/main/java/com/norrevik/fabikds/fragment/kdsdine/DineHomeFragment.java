/*
 * Runs the dine-in home screen from fragment creation to view teardown. onCreate fetches the three
 * DAOs and onCreateView looks up the views. onViewCreated registers the broadcast receiver, builds
 * the pager and sets the icons from current state. Later state arrives by broadcast:
 * ConnectionEventReceiver sends each action to its update, such as a badge recount, the connection
 * dot, a pager rebuild or a sound reset. The login header, sound toggle and statistics read
 * app-wide state from App on each update instead of keeping their own copy.
 */
package com.norrevik.fabikds.fragment.kdsdine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import app.adapter.DetailPagerAdapter;
import app.database.CancelSaleDao;
import app.database.OrderLogDao;
import app.database.ReturnSaleDao;
import app.socket.KdsSocketClient;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.activities.CateActivity;
import com.norrevik.fabikds.activities.tablet.ManagementTabletActivity;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.bussiness.NotificationHelper;
import com.norrevik.fabikds.bussiness.OrderTabController;
import com.norrevik.fabikds.bussiness.SoundPlayer;
import com.norrevik.fabikds.fragment.BaseFragment;
import com.norrevik.fabikds.fragment.dialog.LoginDialog;
import com.norrevik.fabikds.restful.ApiRequest;
import com.norrevik.fabikds.service.SynService;
import com.norrevik.fabikds.util.ToastUtil;

import app.dialog.ConfirmDialog;
import session.UserSession;
import broadcast.BroadcastActions;

import java.util.Calendar;

/**
 * Home screen of the dine-in kitchen display: hosts the detail pager, the badge counters, login
 * and logout, the sound toggle and the socket connection dot, and refreshes them from local
 * broadcasts.
 */
public class DineHomeFragment extends BaseFragment {
    /**
     * Set only in setupPager, so it is null until onViewCreated has built the pager;
     * updateStatistics writes the badges through it.
     */
    private OrderTabController   statsPresenter;
    /**
     * Counts today's orders for the second badge.
     */
    private OrderLogDao    orderRepository;
    /**
     * Sums returned quantities for the third badge.
     */
    private ReturnSaleDao   statsRepository;
    /**
     * Its countRequested result becomes the fourth badge.
     */
    private CancelSaleDao connectionRepository;

    private ImageView settingIcon;
    private ViewPager            pager;
    /**
     * Replaced together with the tab controller on each setupPager call.
     */
    private DetailPagerAdapter   pagerAdapter;
    private ImageView logoutIcon;
    /**
     * Kept because setupPager hands it to each new OrderTabController.
     */
    private View                 rootView;
    private ImageView outOfFoodIcon;
    private TextView          userIdText;
    private View                 loginView;
    private View logoutView;
    private ImageView            soundIcon;
    /**
     * The toast shown last, kept so the next printer message can cancel it.
     */
    private Toast                toast;

    /**
     * Created anew in each registerReceiver call and removed in onDestroyView.
     */
    private ConnectionEventReceiver connectionReceiver;
    private ImageView connectionIcon;

    /**
     * Takes no arguments; the screen gets all its state from App and from broadcasts.
     */
    public static DineHomeFragment newInstance() {
        return new DineHomeFragment();
    }

    // ================= LIFECYCLE =================

    @Override
    protected int getLayoutId() {
        // The layout inflated for this fragment; every id looked up in onCreateView must exist in
        // it.
        return R.layout.fragment_home;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The receiver is registered before the pager and icons are built, so broadcasts arriving
        // during setup are already delivered; it is removed again in onDestroyView.
        registerReceiver();
        // Builds the first adapter and controller; the same method runs again on every filter
        // reset.
        setupPager();
        // Listeners are attached once per view; a pager rebuild does not touch them.
        setClickListeners();
        // The dot shows the socket state at creation; later changes arrive through the WSCLIENT
        // broadcast.
        updateConnectionIcon();
        // The header is set from the stored session, so a user who is still signed in appears at
        // once.
        updateLoginState();
        // Visibility follows the current sound config; the same call runs again whenever that
        // config changes.
        updateSoundVisibility();
        // The order manager is refreshed only after the pager adapter exists, so the first refresh
        // has pages to land in.
        App.getInstance().getOrderManager().loadRemoteData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three DAOs are fetched here and not in onCreateView, because updateStatistics in
        // onViewCreated reads all three and would fail if they were still null.
        orderRepository     = OrderLogDao.getInstance(activity);
        statsRepository = ReturnSaleDao.getInstance(activity);
        connectionRepository = CancelSaleDao.getInstance(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view below is looked up once and reused for the life of this view.
        rootView        = super.onCreateView(inflater, container, savedInstanceState);
        settingIcon     = rootView.findViewById(R.id.icon_setting);
        pager           = rootView.findViewById(R.id.pager_home);
        logoutIcon      = rootView.findViewById(R.id.icon_logout);
        connectionIcon  = rootView.findViewById(R.id.state_connect);
        outOfFoodIcon   = rootView.findViewById(R.id.icon_out_of_food);
        userIdText      = rootView.findViewById(R.id.user_id);
        loginView       = rootView.findViewById(R.id.login);
        logoutView = rootView.findViewById(R.id.logout);
        soundIcon       = rootView.findViewById(R.id.sound);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the receiver no longer runs, so none of its branches touch views that are
        // gone.
        unregisterReceiver();
    }


    // ================= PAGER SETUP =================

    private void setupPager() {
        // The pager is reset before a new adapter is set, because setupPager runs again on every
        // ACTION_RESET_FILTER broadcast.
        pager.clearOnPageChangeListeners();

        // onPageChanged is passed to the adapter so that a page change recounts the badges.
        pagerAdapter = new DetailPagerAdapter(activity.getSupportFragmentManager(), activity, this::onPageChanged);
        pager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();

        // The tab controller is rebuilt together with the pager, so the badges always point at the
        // pager currently shown.
        statsPresenter = new OrderTabController(rootView, pager, activity);
        // Runs only after the new controller exists, since updateStatistics writes the badges
        // through it.
        updateStatistics();
    }

    private void onPageChanged() {
        updateStatistics();
    }

    // ================= CLICK HANDLERS =================

    private void setClickListeners() {
        settingIcon.setOnClickListener(this::onSettingClick);
        logoutIcon.setOnClickListener(this::onExitClick);
        outOfFoodIcon.setOnClickListener(this::onCategoryClick);
        loginView.setOnClickListener(this::onLoginClick);
        logoutView.setOnClickListener(this::onLogoutClick);
        soundIcon.setOnClickListener(this::onSoundClick);
    }

    private void onSettingClick(View v) {
        ManagementTabletActivity.start(activity);
    }

    private void onExitClick(View v) {
        showExitDialog();
    }

    private void onCategoryClick(View v) {
        CateActivity.startOutOfStock(activity);
    }

    private void onLoginClick(View v) {
        showLoginDialog();
    }

    private void onLogoutClick(View v) {
        showLogoutDialog();
    }

    private void onSoundClick(View v) {
        // getPrinterManager returns the SoundPlayer that is stopped or looped below.
        SoundPlayer player = App.getInstance().getPrinterManager();
        // The app-wide active flag is the only record of the sound state, and the icon shows the
        // state it switches to: a mute icon after silencing, a volume icon after resuming the
        // hotline loop.
        if (App.getInstance().isActive()) {
            soundIcon.setImageResource(R.drawable.ic_mute);
            App.getInstance().setActive(false);
            player.stopSound();
        } else {
            soundIcon.setImageResource(R.drawable.ic_volume);
            App.getInstance().setActive(true);
            // Resuming starts the hotline loop again, not whatever sound was playing before the
            // mute.
            player.playHotlineLoop();
        }
    }

    // ================= DIALOGS =================

    private void showLoginDialog() {
        // showUserId is the callback, so the header shows the name the dialog passes, while
        // updateLoginState shows the session's user id.
        LoginDialog.newInstance(this::showUserId)
                .show(activity.getSupportFragmentManager(), tag);
    }

    private void showLogoutDialog() {
        ConfirmDialog dialog = new ConfirmDialog(activity) {
            @Override
            public String getTitle() {
                return App.getInstance().getString2(R.string.thongbao);
            }

            @Override
            public String getMessage() {
                return App.getInstance().getString2(R.string.mess_logout);
            }

            @Override
            public void onCancelClicked() {
                dismiss();
            }

            @Override
            public void onOkClicked() {
                // The session is cleared before updateLoginState runs, so the header switches back
                // to showing the login button.
                UserSession.logout();
                updateLoginState();
                // Runs after logout with whatever token the API service holds at that moment.
                fetchData();
                dismiss();
            }
        };
        // Both confirm dialogs use the same OK label.
        dialog.setOkButtonText(R.string.btn_ok);
        dialog.show();
    }

    private void showExitDialog() {
        ConfirmDialog dialog = new ConfirmDialog(activity) {
            @Override
            public String getTitle() {
                return App.getInstance().getString2(R.string.thongbao);
            }

            @Override
            public String getMessage() {
                return App.getInstance().getString2(R.string.mess_exit);
            }

            @Override
            public void onCancelClicked() {
                dismiss();
            }

            @Override
            public void onOkClicked() {
                // The sync service is stopped before the process exits, because System.exit never
                // returns and nothing after it runs, including the dismiss call below.
                SynService.stopSyncService(activity);
                System.exit(1);
                dismiss();
            }
        };
        dialog.setOkButtonText(R.string.btn_ok);
        dialog.show();
    }

    // ================= LOGIN STATE =================

    private void updateLoginState() {
        // Read from App on every call, so the header follows the current session and not a cached
        // one.
        UserSession session = App.getInstance().getAppConfig();
        // Only one of the two views is visible at a time: login when signed out, logout together
        // with the user id when signed in.
        if (!session.isLoggedIn()) {
            userIdText.setText("");
            logoutView.setVisibility(View.GONE);
            loginView.setVisibility(View.VISIBLE);
        } else {
            String userId = session.getUserId();
            userIdText.setText(userId);
            logoutView.setVisibility(View.VISIBLE);
            loginView.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the login dialog with the name it signed in with; it sets the same views as the
     * signed-in branch of updateLoginState.
     */
    private void showUserId(String userName) {
        // Unlike updateLoginState, it shows the name passed in, not the session's user id.
        userIdText.setText(userName);
        loginView.setVisibility(View.GONE);
        logoutView.setVisibility(View.VISIBLE);
    }

    // ================= STATISTICS =================

    private void updateStatistics() {
        // Bounds today from 00:00:00 to 23:59:59 in local time. Milliseconds are left at their
        // current value, so each bound can be off by up to 999 ms.
        Calendar startOfDay = Calendar.getInstance();
        startOfDay.set(Calendar.SECOND, 0);
        startOfDay.set(Calendar.MINUTE, 0);
        startOfDay.set(Calendar.HOUR_OF_DAY, 0);

        Calendar endOfDay = Calendar.getInstance();
        endOfDay.set(Calendar.SECOND, 59);
        endOfDay.set(Calendar.MINUTE, 59);
        endOfDay.set(Calendar.HOUR_OF_DAY, 23);

        // Both bounds are epoch milliseconds from the Calendars above; example: a run at
        // 14:30:15.250 counts from 00:00:00.250 to 23:59:59.250.
        int orderCount   = orderRepository.countOrdersBetween(startOfDay.getTimeInMillis(), endOfDay.getTimeInMillis());
        // The sum is made positive with abs, so the badge shows a magnitude even when stored
        // return quantities are negative.
        double returnedQuantity = Math.abs(statsRepository.sumReturnedQuantity().doubleValue());
        // Counts requested cancellations for the fourth badge.
        int returnCount = connectionRepository.countRequested();

        // The first badge is always 0.0.
        statsPresenter.updateBadges(0.0, orderCount, returnedQuantity, returnCount);
    }

    // ================= CONNECTION =================

    private void updateConnectionIcon() {
        // The state codes map as 0 = red, 1 = orange, 2 = green; any other value leaves the icon
        // as it was.
        switch (KdsSocketClient.connectionState) {
            case 0:
                connectionIcon.setImageResource(R.drawable.circle_red);
                break;
            case 1:
                connectionIcon.setImageResource(R.drawable.circle_orange);
                break;
            case 2:
                connectionIcon.setImageResource(R.drawable.circle_green);
                break;
            default:
                break;
        }
    }

    // ================= RECEIVERS =================

    private void registerReceiver() {
        // A new receiver each time; registerReceiver runs once per view, from onViewCreated.
        connectionReceiver = new ConnectionEventReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.ACTION_HOME_NOTIFY);
        // SYNC_HAVE_NOTIFICATION shares this value, so sync notifications also reach the printer
        // message branch.
        filter.addAction(BroadcastActions.ACTION_PRINTER_MESSAGE);
        // Same value as ACTION_SALE_UPDATE, ACTION_UPDATE_TOTALS and ACTION_ORDER_COUNT_CHANGED,
        // so any of them triggers a badge recount.
        filter.addAction(BroadcastActions.ACTION_UPDATE_STATISTICS);
        // "WSCLIENT" is a raw action string, not a BroadcastActions constant, and it must match
        // the string the socket client sends exactly.
        filter.addAction("WSCLIENT");
        filter.addAction(BroadcastActions.ACTION_RESET_FILTER);
        // Same value as ACTION_SETTINGS_CHANGED, so every settings change also runs the sound
        // branch and turns the sound back on.
        filter.addAction(BroadcastActions.ACTION_SOUND_CONFIG_CHANGED);

        // The receiver is registered with LocalBroadcastManager, so only broadcasts sent within
        // this process reach it.
        LocalBroadcastManager.getInstance(activity).registerReceiver(connectionReceiver, filter);
    }

    private void unregisterReceiver() {
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(connectionReceiver);
        } catch (Exception e) {
            // Receiver may not have been registered
        }
    }

    /**
     * Any toast still showing is cancelled first, so back-to-back printer messages replace each
     * other instead of queuing up.
     */
    private void showPrinterMessage(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = ToastUtil.show(activity, message);
        // Besides the toast, every printer message also posts a notification built from the same
        // text.
        new NotificationHelper(activity).sendPrinterNotification("printer", message);
    }

    private void updateSoundVisibility() {
        // Read fresh each time from the data store's view config.
        int mode = App.getInstance().getDataStore().getViewConfig().getSoundConfig();
        // The sound toggle is shown only when sound mode is 3.
        soundIcon.setVisibility(mode == 3 ? View.VISIBLE : View.GONE);
    }

    // ================= API =================

    private void fetchData() {
        // Asks for the profile with the token the API service holds at that moment.
        new ApiRequest().fetchProfile(
                App.getInstance().getApiService().getToken(),
                response -> {
                },
                error -> {
                }
        );
    }

    // ================= INNER RECEIVER =================

    private class ConnectionEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The action strings tested below all differ, so each broadcast runs at most one
            // branch.
            if (BroadcastActions.ACTION_PRINTER_MESSAGE.equals(action)) {
                // Null when the sender put no KEY_DATA extra.
                String message = intent.getStringExtra("KEY_DATA");
                // The toast is posted to the UI thread; the other branches below touch views
                // directly from onReceive.
                activity.runOnUiThread(() -> showMessage(message));
            }
            if (BroadcastActions.ACTION_UPDATE_STATISTICS.equals(action)) {
                // Recounts all four badges for today.
                updateStatistics();
            }
            if ("WSCLIENT".equals(action)) {
                // The state is read from KdsSocketClient, not from the intent.
                updateConnectionIcon();
            }

            if (BroadcastActions.ACTION_RESET_FILTER.equals(action)) {
                // The filter type is reset to the detail view before the pager is rebuilt, so the
                // new pages read the reset value.
                prefs.putString("FILLTER_TYPE", "FILLTER_DETAIL");
                setupPager();
            }

            if (BroadcastActions.ACTION_SOUND_CONFIG_CHANGED.equals(action)) {
                // A change to the sound config always turns the sound back on, whatever the user
                // last chose with the toggle.
                updateSoundVisibility();
                // The icon is set to volume to match the active flag set next, so the next toggle
                // press mutes.
                soundIcon.setImageResource(R.drawable.ic_volume);
                App.getInstance().setActive(true);
            }
        }

        /**
         * Reached only through runOnUiThread in onReceive, so the toast is shown on the UI thread.
         */
        private void showMessage(String message) {
            showPrinterMessage(message);
        }
    }
}
