/*
 * Home screen of the kitchen display: it hosts a ViewPager of ticket pages, a badge pair of
 * cooking and done totals, a socket-state dot, and toolbar icons for settings, exit, login/logout,
 * out-of-stock and a sound toggle. After the view is built, onViewCreated registers a local
 * broadcast receiver, builds the pager and badge controller, wires clicks, then paints the
 * connection dot, the login label and either a login prompt or the user id. The receiver keeps
 * those widgets current from printer messages, total updates, socket changes and settings changes,
 * and it is unregistered in onDestroyView. Login state, the sound-active flag and the sound player
 * all live on the App singleton and are shared with the rest of the program.
 */
package com.norrevik.fabikds.fragment.kdsmaker;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import app.adapter.TicketPagerAdapter;
import app.database.OrderLogDao;
import app.database.SaleDetailLog;
import app.socket.KdsSocketClient;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.activities.CateActivity;
import com.norrevik.fabikds.activities.tablet.ManagementTabletActivity;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.bussiness.NotificationHelper;
import com.norrevik.fabikds.bussiness.SoundPlayer;
import com.norrevik.fabikds.bussiness.TwoTabController;
import com.norrevik.fabikds.fragment.BaseFragment;
import com.norrevik.fabikds.fragment.dialog.LoginDialog;
import com.norrevik.fabikds.service.SynService;
import com.norrevik.fabikds.util.AppUtils;
import com.norrevik.fabikds.util.ToastUtil;

import app.dialog.ConfirmDialog;

import session.UserSession;

import java.util.Calendar;

import broadcast.BroadcastActions;

/**
 * Holds no data of its own beyond view references; totals come from the two log singletons and
 * login and sound state come from App.
 */
public class HomeType3Fragment extends BaseFragment {

    private View rootView;
    private OrderLogDao orderRepository;
    private SaleDetailLog dataManager;
    private View logoutButton;
    private TextView logoutText;
    private ViewPager pager;
    private ImageView settingIcon, logoutIcon, connectStateIcon, outOfFoodIcon, soundIcon;
    private TicketPagerAdapter pagerAdapter;
    /**
     * Created in setupPager, so reportTotals must not run before it; it owns the two badges over
     * the pager.
     */
    private TwoTabController totalSummary;
    /**
     * Last toast shown, kept so a new printer message can cancel it instead of queuing behind it.
     */
    private Toast toast;
    private TextView userIdText;
    private HomeBroadcastReceiver receiver;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_type3;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        orderRepository = OrderLogDao.getInstance(activity);
        dataManager = SaleDetailLog.getInstance(activity);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        settingIcon = rootView.findViewById(R.id.icon_setting);
        pager = rootView.findViewById(R.id.pager_home);
        logoutIcon = rootView.findViewById(R.id.icon_logout);
        connectStateIcon = rootView.findViewById(R.id.state_connect);
        logoutButton = rootView.findViewById(R.id.logout);
        logoutText = rootView.findViewById(R.id.txt_logout);
        userIdText = rootView.findViewById(R.id.user_id);
        outOfFoodIcon = rootView.findViewById(R.id.icon_out_of_food);
        soundIcon = rootView.findViewById(R.id.sound);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: setupPager creates totalSummary, and showLoginOrUserId may open a
        // dialog, so it comes last once the screen is wired.
        registerReceiver();
        setupPager();
        bindClickListeners();
        updateConnectionState();
        updateLoginButton();
        showLoginOrUserId();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated, so each recreated view keeps only one live
        // receiver.
        unregisterReceiver();
    }
    private void setupPager() {
        // Drops page listeners left on the pager before a fresh adapter and badge controller are
        // attached to it.
        pager.clearOnPageChangeListeners();
        // The callback lets the adapter's pages ask this fragment to recompute the badge totals.
        pagerAdapter = new TicketPagerAdapter(activity.getSupportFragmentManager(), activity, () -> refreshReports());
        pager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        totalSummary = new TwoTabController(rootView, pager, activity);
        // Fills the badges once at start; later updates come from the adapter callback or
        // ACTION_UPDATE_TOTALS.
        reportTotals();
    }

    private void bindClickListeners() {
        settingIcon.setOnClickListener(this::openManagement);
        logoutIcon.setOnClickListener(this::onExitClick);
        logoutButton.setOnClickListener(this::onLogoutClick);
        outOfFoodIcon.setOnClickListener(this::openCategory);
        soundIcon.setOnClickListener(this::toggleSound);
    }

    private void registerReceiver() {
        receiver = new HomeBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.ACTION_HOME_EVENT);
        filter.addAction(BroadcastActions.ACTION_PRINTER_MESSAGE);
        filter.addAction(BroadcastActions.ACTION_UPDATE_TOTALS);
        filter.addAction(BroadcastActions.ACTION_SETTINGS_CHANGED);
        // Raw action string used for socket state changes; its handler only repaints the
        // connection dot.
        filter.addAction("WSCLIENT");

        LocalBroadcastManager
                .getInstance(activity)
                .registerReceiver(receiver, filter);
    }

    private void unregisterReceiver() {
        try {
            LocalBroadcastManager
                    .getInstance(activity)
                    .unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    /**
     * Maps the shared socket state to a colour: 0 red, 1 orange, 2 green; any other value leaves
     * the dot as it was.
     */
    private void updateConnectionState() {
        int state = KdsSocketClient.connectionState;
        if (state == 0) {
            connectStateIcon.setImageResource(R.drawable.circle_red);
        } else if (state == 1) {
            connectStateIcon.setImageResource(R.drawable.circle_orange);
        } else if (state == 2) {
            connectStateIcon.setImageResource(R.drawable.circle_green);
        }
    }


    /**
     * The sound toggle is shown only in sound mode 3 (loop on/off) and is removed from layout in
     * every other mode.
     */
    private void updateSettingVisibility() {
        if (App.getInstance().getDataStore().getViewConfig().getSoundConfig() == 3) {
            soundIcon.setVisibility(View.VISIBLE);
        } else {
            soundIcon.setVisibility(View.GONE);
        }
    }

    private void refreshReports() {
        reportTotals();
    }

    /**
     * Builds today's window in the device's default time zone, from 00:00:00 to 23:59:59. For
     * example, at 14:30 the window still covers the whole current day, not just the hours up to
     * now.
     */
    private void reportTotals() {
        Calendar start = Calendar.getInstance();
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.HOUR_OF_DAY, 0);

        Calendar end = Calendar.getInstance();
        end.set(Calendar.SECOND, 59);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.HOUR_OF_DAY, 23);

        // The cooking quantity is summed with no date bound, while the done count is limited to
        // today's window.
        double cookingCount = dataManager.sumCookingQuantity();
        int doneCount = orderRepository.countOrdersBetween(
                start.getTimeInMillis(),
                end.getTimeInMillis());

        totalSummary.updateBadges(cookingCount, doneCount);
    }

    private void openManagement(View v) {
        ManagementTabletActivity.start(activity);
    }

    private void onExitClick(View v) {
        showExitDialog();
    }

    /**
     * The same button logs out when a session exists and otherwise reopens the login prompt.
     */
    private void onLogoutClick(View v) {
        if (App.getInstance()
                .getAppConfig()
                .isLoggedIn()) {
            showLogoutDialog();
        } else {
            showLoginOrUserId();
        }
    }


    /**
     * The label names the action the button will take, so it reads "login" when nobody is logged
     * in.
     */
    private void updateLoginButton() {
        if (!App.getInstance()
                .getAppConfig()
                .isLoggedIn()) {
            logoutText.setText(R.string.login);
        } else {
            logoutText.setText(R.string.logout);
        }
    }

    private void openCategory(View v) {
        CateActivity.startOutOfStock(activity);
    }

    /**
     * App's active flag is the sound state. When it is on, a tap mutes, clears the flag and stops
     * playback; when it is off, a tap restores the icon, sets the flag and starts the looping
     * sound.
     */
    private void toggleSound(View v) {
        SoundPlayer player = App.getInstance()
                .getPrinterManager();
        if (App.getInstance().isActive()) {
            soundIcon.setImageResource(R.drawable.ic_mute);
            App.getInstance().setActive(false);
            player.stopSound();

        } else {
            soundIcon.setImageResource(R.drawable.ic_volume);
            App.getInstance().setActive(true);
            player.playHotlineLoop();

        }
    }

    /**
     * When no session exists, a LoginDialog is shown and its callback hands the entered id to
     * setUserId. Otherwise the stored id is shown and the logout icon is made visible; this branch
     * never hides that icon.
     */
    private void showLoginOrUserId() {

        UserSession session = App.getInstance()
                .getAppConfig();

        if (!session.isLoggedIn()) {

            LoginDialog.newInstance(userId -> setUserId(userId))
                    .show(
                            activity.getSupportFragmentManager(),
                            tag
                    );

        } else {

            String accountId = session.getUserId();
            userIdText.setText(accountId);
            logoutIcon.setVisibility(View.VISIBLE);
        }
    }
    private void setUserId(String id) {
        userIdText.setText(id);
        // OrderFragment listens for ACTION_REFRESH and reloads its grid when this value arrives,
        // so a new login refreshes the order list.
        AppUtils.sendLocalBroadcast(BroadcastActions.ACTION_REFRESH, "REFRESH_TAB");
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
                // After logging out, the id is cleared and the login prompt is reopened at once,
                // then the button label is switched back to login.
                UserSession.logout();
                userIdText.setText("");
                showLoginOrUserId();
                updateLoginButton();
                dismiss();
            }

        };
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
                // The sync service is stopped before the process is terminated.
                SynService.stopSyncService(activity);
                System.exit(1);
                dismiss();
            }

        };
        dialog.setOkButtonText(R.string.btn_ok);
        dialog.show();
    }
    /**
     * Each action is tested on its own, so one intent runs only the branch matching its action.
     */
    private class HomeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadcastActions.ACTION_PRINTER_MESSAGE.equals(action)) {
                String mess = intent.getStringExtra("KEY_DATA");
                // The toast and notification are posted through runOnUiThread.
                activity.runOnUiThread(() -> showPrinterMessage(mess));
            }

            if (BroadcastActions.ACTION_UPDATE_TOTALS.equals(action)) {
                reportTotals();
            }

            if ("WSCLIENT".equals(action)) {
                updateConnectionState();
            }
            if (BroadcastActions.ACTION_SETTINGS_CHANGED.equals(action)) {
                // A settings change re-evaluates whether the sound toggle is shown, then resets
                // the icon and flag to active without starting playback here.
                updateSettingVisibility();
                soundIcon.setImageResource(R.drawable.ic_volume);
                App.getInstance().setActive(true);
            }
        }

        private void showPrinterMessage(String msg) {
            showPrinterToast(msg);
        }
    }
    /**
     * Cancelling the previous toast keeps only the newest printer message on screen. Each message
     * is also posted as a system notification through NotificationHelper, with "printer" as the
     * first argument.
     */
    private void showPrinterToast(String message) {

        if (toast != null) {
            toast.cancel();
        }

        toast = ToastUtil.showToast(activity, message);

        new NotificationHelper(activity)
                .sendPrinterNotification("printer", message);
    }

    public static HomeType3Fragment newInstance() {
        return new HomeType3Fragment();
    }
}
