/*
 * Runs the home screen: a tab pager with an order-count badge, icons for management, exit,
 * out-of-stock categories and sound, and a connection-state dot. onViewCreated registers a local
 * broadcast receiver, builds the pager and badge, wires the icons and paints the socket state, and
 * onDestroyView removes the receiver. After that the receiver drives the updates. Printer messages
 * become a toast plus a notification, order-count changes recount today's orders, socket events
 * repaint the dot, and a local login turns sound on. The sound on/off state is kept in App's
 * active flag.
 */
package com.norrevik.fabikds.fragment.ordercontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.activities.CateActivity;
import com.norrevik.fabikds.activities.tablet.ManagementTabletActivity;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.bussiness.NotificationHelper;
import com.norrevik.fabikds.bussiness.SingleTabController;
import com.norrevik.fabikds.bussiness.SoundPlayer;
import com.norrevik.fabikds.fragment.BaseFragment;
import com.norrevik.fabikds.service.SynService;
import com.norrevik.fabikds.util.ToastUtil;

import app.database.OrderLogDao;

import app.dialog.ConfirmDialog;

import app.socket.KdsSocketClient;

import app.adapter.TabPagerAdapter;

import broadcast.BroadcastActions;

import java.util.Calendar;

public class HomeFragment extends BaseFragment {

    private ViewPager pager;
    private ImageView settingIcon;
    private ImageView stateIcon;
    private ImageView logoutIcon;
    private ImageView outOfFoodIcon;
    private TabPagerAdapter pagerAdapter;
    private ImageView soundIcon;
    /**
     * A new instance is created on each registerReceiver call and kept here so onDestroyView can
     * unregister that same instance.
     */
    private HomeReceiver orderReceiver;
    /**
     * refreshOrderCount writes the badge through this controller, so setupPager must create it
     * before that method runs.
     */
    private SingleTabController badgeController;
    private View rootView;
    /**
     * Holds the last printer toast so that a new printer message can cancel it instead of stacking
     * a second one.
     */
    private Toast toast;

    /**
     * Order log access obtained in onCreate and used only to count today's orders for the badge.
     */
    private OrderLogDao orderStats;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_type2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderStats = OrderLogDao.getInstance(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        settingIcon = rootView.findViewById(R.id.icon_setting);
        pager = rootView.findViewById(R.id.pager_home);
        logoutIcon = rootView.findViewById(R.id.icon_logout);
        stateIcon = rootView.findViewById(R.id.state_connect);
        outOfFoodIcon = rootView.findViewById(R.id.icon_out_of_food);
        soundIcon = rootView.findViewById(R.id.sound);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The receiver is registered before the pager is set up, so broadcasts sent during setup
        // can reach it; it is removed again in onDestroyView.
        registerReceiver();
        setupPager();
        bindClickListeners();
        updateConnectionState();
    }

    /**
     * Counts the orders logged between the start and end of the current day in the device's time
     * zone and shows that number on the tab badge. Only hour, minute and second are set, so
     * milliseconds keep the current value. For example, at 14:37:12.500 the range is 00:00:00.500
     * to 23:59:59.500 today.
     */
    private void refreshOrderCount() {
        Calendar cal1 = Calendar.getInstance();
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MINUTE, 0);
        cal1.set(Calendar.HOUR_OF_DAY, 0);
        long start = cal1.getTimeInMillis();
        cal1 = Calendar.getInstance();
        cal1.set(Calendar.SECOND, 59);
        cal1.set(Calendar.MINUTE, 59);
        cal1.set(Calendar.HOUR_OF_DAY, 23);
        long end = cal1.getTimeInMillis();
        int count = orderStats.countOrdersBetween(start, end);
        badgeController.updateBadge(count);
    }

    private void showExitDialog() {
        ConfirmDialog confirm = new ConfirmDialog(activity) {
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
                // The sync service is asked to stop first, because System.exit then ends the whole
                // process with status 1.
                SynService.stopSyncService(HomeFragment.this.activity);
                System.exit(1);
                dismiss();
            }
        };
        confirm.setOkButtonText(R.string.btn_ok);
        confirm.show();
    }

    private void setupPager() {
        // Old page listeners are cleared before the new adapter is set, so running setup again
        // does not stack the listeners of an earlier pass.
        pager.clearOnPageChangeListeners();
        pagerAdapter = new TabPagerAdapter(
                activity.getSupportFragmentManager(),
                activity,
                new HomePagerListener(this));
        pager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        // The badge controller is built after the adapter is attached. The first count is shown
        // straight away instead of waiting for a broadcast.
        badgeController = new SingleTabController(rootView, pager, activity);
        refreshOrderCount();
    }

    private void bindClickListeners() {
        settingIcon.setOnClickListener(this::openManagement);
        logoutIcon.setOnClickListener(this::onExitClicked);
        outOfFoodIcon.setOnClickListener(this::openCategory);
        soundIcon.setOnClickListener(this::toggleSound);
    }

    private void updateSoundIcon() {
        // The sound toggle is shown only for device type 3 and is hidden for every other type.
        if (App.getInstance().getDataStore().getExtraData().getDeviceType() == 3) {
            soundIcon.setVisibility(View.VISIBLE);
        } else {
            soundIcon.setVisibility(View.GONE);
        }
    }

    private void registerReceiver() {
        orderReceiver = new HomeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.ACTION_HOME_EVENT);
        filter.addAction(BroadcastActions.ACTION_PRINTER_MESSAGE);
        filter.addAction(BroadcastActions.ACTION_ORDER_COUNT_CHANGED);
        filter.addAction(BroadcastActions.LOGIN_KDS_LOCAL_SUCCESS);
        // Socket state changes arrive under this plain string action, not a BroadcastActions
        // constant, and HomeReceiver compares against the same literal.
        filter.addAction("WSCLIENT");
        LocalBroadcastManager.getInstance(activity).registerReceiver(orderReceiver, filter);
    }

    private void updateConnectionState() {
        // Reads the socket client's static state: 0 paints the dot red, 1 orange and 2 green. Any
        // other value leaves the previous image in place.
        int state = KdsSocketClient.connectionState;
        if (state == 0) {
            stateIcon.setImageResource(R.drawable.circle_red);
        } else if (state == 1) {
            stateIcon.setImageResource(R.drawable.circle_orange);
        } else if (state == 2) {
            // nếu kết nối dc thành công 
            stateIcon.setImageResource(R.drawable.circle_green);

        }
    }

    private void openManagement(View view) {
        ManagementTabletActivity.start(activity);
    }

    private void onExitClicked(View view) {
        showExitDialog();
    }

    private void openCategory(View view) {
        CateActivity.startOutOfStock(activity);
    }

    /**
     * App's active flag serves as the sound state. When it is on, the icon switches to mute, the
     * flag is cleared and the sound stops. When it is off, the icon switches to volume, the flag
     * is set and the hotline sound starts looping. The icon therefore shows the state just
     * entered.
     */
    private void toggleSound(View view) {
        SoundPlayer printerManager = App.getInstance().getPrinterManager();
        if (App.getInstance().isActive()) {
            soundIcon.setImageResource(R.drawable.ic_mute);
            App.getInstance().setActive(false);
            printerManager.stopSound();
        } else {
            soundIcon.setImageResource(R.drawable.ic_volume);
            App.getInstance().setActive(true);
            printerManager.playHotlineLoop();
        }
    }

    private void showPrinterMessage(String message) {
        // Cancelling the previous toast keeps a burst of printer messages from queueing up. Each
        // message is still also sent as a system notification with the printer tag.
        if (toast != null) {
            toast.cancel();
        }
        toast = ToastUtil.showToast(activity, message);
        new NotificationHelper(activity).sendPrinterNotification("printer", message);
    }

    private void unregisterReceiver() {
        // Any exception from unregistering is ignored, so teardown does not fail at this step.
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(orderReceiver);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterReceiver();
    }

    /**
     * Each action is checked by its own if, not by else-if. Only the printer message is posted
     * through runOnUiThread, while the other actions update views directly from onReceive.
     */
    private class HomeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadcastActions.ACTION_PRINTER_MESSAGE.equals(action)) {
                // The text comes from the KEY_DATA extra and is null if the sender did not include
                // it.
                final String message = intent.getStringExtra("KEY_DATA");
                activity.runOnUiThread(() -> postPrinterMessage(message));
            }
            if (BroadcastActions.ACTION_ORDER_COUNT_CHANGED.equals(action)) {
                refreshOrderCount();
            }
            if ("WSCLIENT".equals(action)) {
                updateConnectionState();
            }
            // This action is added to the filter in registerReceiver, so a local login success
            // updates the sound icon and flag here.
            if (BroadcastActions.LOGIN_KDS_LOCAL_SUCCESS.equals(action)) {

                updateSoundIcon();
                // Hiển thị biểu tượng bật âm thanh
                soundIcon.setImageResource(R.drawable.ic_volume);
                // Bật âm thanh cho app
                App.getInstance().setActive(true);
            }
        }

        private void postPrinterMessage(String message) {
            showPrinterMessage(message);
        }
    }
}
