/*
 * Shows kitchen orders for one of three time windows (the last six hours, today, or yesterday) in
 * a horizontal list, and lets staff mark an order done. Every refresh, whether from onResume, a
 * tab click, a delete from the adapter or a local broadcast, runs resetDayRange, then
 * getStartMillis and getEndMillis for selectedRange, then loadOrders, which refills orderList from
 * OrderLogDao. The two Calendar fields are shared: resetDayRange rebuilds them and the millis
 * getters change them in place, so the order of those calls matters. A host passed to newInstance
 * is told after each order marked done.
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SaleDetailAdapter;
import app.database.OrderLogDao;
import app.model.config.ViewConfig;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.fragment.BaseFragment;
import com.norrevik.fabikds.holder.OrderHolder;
import com.norrevik.fabikds.model.sale.KdsOrder;

import java.util.ArrayList;
import java.util.Calendar;

import broadcast.BroadcastActions;

public class OrderFragment extends BaseFragment {
    private RecyclerView list_order;
    private SaleDetailAdapter  adapter;
    /**
     * The same list object is handed to SaleDetailAdapter; loadOrders clears and refills it in
     * place instead of replacing it, then refreshes the adapter.
     */
    private ArrayList         orderList      = new ArrayList();
    private ViewConfig shopConfig;
    private int                mColumnCount     = 0;
    /**
     * resetDayRange sets startCalendar to today's 00:00:00 and endCalendar to today's 23:59:59;
     * the range getters may shift them, so their values hold only right after a reset.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;
    private OrderRefreshReceiver refreshReceiver;
    private OrderListener        listener;
    private View six_hour_ago;
    private View today;
    private View yesterday;
    private int                selectedRange = 0; // 0: 6h, 1: today, 2: yesterday
    private OrderLogDao orderRepository;
    private View                 rootView;

    // ================= LIFECYCLE =================

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The receiver and the adapter are set up here, before onResume's first load, because
        // loadOrders calls adapter.refresh.
        registerReceiver();
        setupAdapter();
        setClickListeners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The DAO is fetched in onCreate so it exists before onResume loads orders.
        orderRepository = OrderLogDao.getInstance(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView          = super.onCreateView(inflater, container, savedInstanceState);
        list_order = rootView.findViewById(R.id.list_order);
        six_hour_ago      = rootView.findViewById(R.id.six_hour_ago);
        today             = rootView.findViewById(R.id.today);
        yesterday         = rootView.findViewById(R.id.yesterday);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The calendars are rebuilt before the range is read, since an earlier load may have
        // shifted them; for example, a yesterday load moves both back a day.
        resetDayRange();
        loadOrders(getStartMillis(selectedRange), getEndMillis(selectedRange));
    }

    // ================= TAB ACTIONS =================

    private void onSixHourClick(View view) {
        // The three click handlers run the same steps and differ only in the range index they
        // store, which this reload and every later one then use.
        resetTabColors();
        highlightTab(view);
        selectedRange = 0;
        resetDayRange();
        loadOrders(getStartMillis(selectedRange), getEndMillis(selectedRange));
    }

    private void onTodayClick(View view) {
        resetTabColors();
        highlightTab(view);
        selectedRange = 1;
        resetDayRange();
        loadOrders(getStartMillis(selectedRange), getEndMillis(selectedRange));
    }

    private void onYesterdayClick(View view) {
        resetTabColors();
        highlightTab(view);
        selectedRange = 2;
        resetDayRange();
        loadOrders(getStartMillis(selectedRange), getEndMillis(selectedRange));
    }

    private long getStartMillis(int range) {
        switch (range) {
            case 0:
                // Six hours before the current hour
                startCalendar.setTimeInMillis(System.currentTimeMillis());
                // The start is read from endCalendar after its hour is set to six below the
                // current hour, while its minute and second are still 59 from resetDayRange, so at
                // 14:20 the start is 08:59:59 today. Calendar's default lenient mode rolls a
                // negative hour into the previous day, so at 03:10 the hour -3 becomes 21:59:59
                // yesterday.
                endCalendar.set(Calendar.HOUR_OF_DAY, startCalendar.get(Calendar.HOUR_OF_DAY) - 6);
                return endCalendar.getTimeInMillis();
            case 1:
                return startCalendar.getTimeInMillis();
            case 2:
                // Yesterday's start is today's midnight with its day set one below endCalendar's
                // day; on the 1st, day 0 rolls back to the last day of the previous month. This
                // reads endCalendar before getEndMillis moves it, which holds because Java
                // evaluates loadOrders' arguments left to right.
                startCalendar.set(Calendar.DAY_OF_MONTH, endCalendar.get(Calendar.DAY_OF_MONTH) - 1);
                return startCalendar.getTimeInMillis();
            default:
                return 0;
        }
    }

    private long getEndMillis(int range) {
        switch (range) {
            case 0:
                // The six-hour window ends at the moment of the call, not at the end of the day.
                return System.currentTimeMillis();
            case 1:
                return endCalendar.getTimeInMillis();
            case 2:
                // This moves endCalendar to yesterday 23:59:59; a second call without
                // resetDayRange would move it back one more day.
                endCalendar.set(Calendar.DAY_OF_MONTH, endCalendar.get(Calendar.DAY_OF_MONTH) - 1);
                return endCalendar.getTimeInMillis();
            default:
                return 0;
        }
    }

    private void loadOrders(long startMillis, long endMillis) {
        orderList.clear();
        // If the DAO returns null, the list stays empty and the adapter is still refreshed, so no
        // orders are shown.
        ArrayList orders = orderRepository.getOrdersBetween(startMillis, endMillis);
        if (orders != null) {
            orderList.addAll(orders);
        }
        adapter.refresh();
    }

    // ================= UI HELPERS =================

    private void highlightTab(View view) {
        view.setBackgroundResource(R.drawable.border_tab_home);
    }

    private void resetTabColors() {
        // All three tabs get the plain background colour back before highlightTab gives the
        // clicked tab the border drawable.
        six_hour_ago.setBackgroundColor(App.getInstance().getResources().getColor(R.color.bg_edt));
        today.setBackgroundColor(App.getInstance().getResources().getColor(R.color.bg_edt));
        yesterday.setBackgroundColor(App.getInstance().getResources().getColor(R.color.bg_edt));
    }

    // ================= ADAPTER =================

    private void setupAdapter() {
        shopConfig = App.getInstance().getDataStore().getViewConfig();
        mColumnCount = shopConfig.getColumnSale();
        // A column count of 0 from the config falls back to 3.
        if (mColumnCount == 0) {
            mColumnCount = 3;
        }
        list_order.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        adapter = new SaleDetailAdapter(activity, orderList, new OrderHolder.OrderListener() {
            @Override
            public void onDelete(KdsOrder kdsOrder) {
                // Removing an order marks it DONE and saves it; the list is then reloaded for the
                // same range and listener, when set through newInstance, is notified.
                kdsOrder.setStatus("DONE");
                orderRepository.updateOrder(kdsOrder);
                resetDayRange();
                loadOrders(getStartMillis(selectedRange), getEndMillis(selectedRange));
                if (listener != null) {
                    listener.onOrderChanged();
                }
            }

            @Override
            public void onSelect(KdsOrder kdsOrder) {
            }
        });
        list_order.setAdapter(adapter);
        adapter.refresh();
    }

    private void setClickListeners() {
        six_hour_ago.setOnClickListener(this::onSixHourClick);
        today.setOnClickListener(this::onTodayClick);
        yesterday.setOnClickListener(this::onYesterdayClick);
    }

    private void resetDayRange() {
        // Both are fresh instances at the current date; only second, minute and hour are set, so
        // each keeps today's date and the current millisecond.
        startCalendar = Calendar.getInstance();
        startCalendar.set(Calendar.SECOND, 0);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.HOUR_OF_DAY, 0);

        endCalendar = Calendar.getInstance();
        endCalendar.set(Calendar.SECOND, 59);
        endCalendar.set(Calendar.MINUTE, 59);
        endCalendar.set(Calendar.HOUR_OF_DAY, 23);
    }

    // ================= RECEIVERS =================

    private class OrderRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String value = intent.getStringExtra("VALUE");
            // Only a broadcast whose VALUE extra is REFRESH_TAB causes a reload, and only once
            // setupAdapter has built the adapter; the reload is posted 500 ms later on the
            // fragment's handler and uses whichever range is selected at that point.
            if (value.equals("REFRESH_TAB") && adapter != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetDayRange();
                        loadOrders(getStartMillis(selectedRange), getEndMillis(selectedRange));
                    }
                }, 500);
            }
        }
    }

    private void registerReceiver() {
        refreshReceiver  = new OrderRefreshReceiver();
        IntentFilter filter = new IntentFilter();
        // Both the order refresh action and the refresh-all action reach this receiver.
        filter.addAction(BroadcastActions.ACTION_REFRESH_ORDER);
        filter.addAction(BroadcastActions.ACTION_REFRESH_ALL);
        LocalBroadcastManager.getInstance(activity).registerReceiver(refreshReceiver, filter);
    }

    private void unregisterReceiver() {
        try {
            // Any exception from unregistering is ignored, so tearing down the view does not fail
            // if registration never happened.
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            // Receiver may not have been registered
        }
    }

    // ================= CALLBACK INTERFACE =================

    public interface OrderListener {
        void onOrderChanged();
    }

    // ================= FACTORY =================

    public static OrderFragment newInstance(OrderListener listener) {
        OrderFragment fragment = new OrderFragment();
        // The listener is kept on the instance; a fragment created any other way has a null
        // listener, which onDelete checks before calling it.
        fragment.listener = listener;
        return fragment;
    }
}
