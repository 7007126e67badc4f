/*
 * Shows the pending kitchen orders as a staggered grid and lets staff mark each one ready for
 * pickup. The grid is refilled from OrderLogDao.getPendingOrders on view creation, on every
 * resume, and half a second after a "REFRESH_TAB" refresh broadcast. Marking an order ready saves
 * it as DONE, marks its unfinished lines done in SaleDetailLog, reloads the grid and then calls
 * the optional done listener. The orders list is owned here and handed to the adapter, so it is
 * always refilled in place rather than replaced.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.adapter.SaleLineAdapter;
import app.database.OrderLogDao;
import app.database.SaleDetailLog;
import app.model.config.ViewConfig;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.customview.WrapContentStaggerGridlLayoutManager;
import com.norrevik.fabikds.fragment.BaseFragment;
import com.norrevik.fabikds.holder.OrderTypeHolder;
import com.norrevik.fabikds.model.sale.KdsOrder;
import com.norrevik.fabikds.model.sale.SaleDetail2;

import java.util.ArrayList;

import broadcast.BroadcastActions;

public class OrderFragment extends BaseFragment {

    private View rootView;
    private OrderLogDao orderRepository;
    private SaleDetailLog dataManager;
    private RecyclerView orderRecycler;
    private SaleLineAdapter orderAdapter;
    /**
     * The same list object is given to the adapter, so reloadOrders clears and refills it rather
     * than assigning a new one.
     */
    private ArrayList orders = new ArrayList();
    private ViewConfig config;
    /**
     * Column count read from the view config; a stored 0 becomes 3 in setupGrid.
     */
    private int gridColumns = 0;
    private OnOrderDoneListener doneListener;
    private RefreshBroadcastReceiver refreshReceiver;

    /**
     * Lets the host react after an order has been marked ready, for example to refresh totals
     * elsewhere.
     */
    public interface OnOrderDoneListener {
        void onDone();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        orderRepository = OrderLogDao.getInstance(activity);
        dataManager = SaleDetailLog.getInstance(activity);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        orderRecycler = rootView.findViewById(R.id.list_order);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerReceiver();
        setupGrid();
        // setupGrid must run first because reloadOrders calls notifyDataSetChanged on the adapter
        // it creates.
        reloadOrders();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads so orders changed while the screen was hidden appear; on first display this
        // repeats the load from onViewCreated.
        reloadOrders();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterReceiver();
    }

    /**
     * The listener is set here, not through arguments, so a fragment recreated by the system has
     * none and onWaitPickup skips it.
     */
    public static OrderFragment newInstance(OnOrderDoneListener listener) {
        OrderFragment fragment = new OrderFragment();
        fragment.doneListener = listener;
        return fragment;
    }

    private void setupGrid() {
        config = App.getInstance()
                .getDataStore()
                .getViewConfig();

        gridColumns = config.getColumnCount();
        // A config value of 0 falls back to 3 columns; any other value, such as 4, is used as
        // given.
        if (gridColumns == 0) {
            gridColumns = 3;
        }

        orderRecycler.setLayoutManager(
                new WrapContentStaggerGridlLayoutManager(
                        gridColumns,
                        StaggeredGridLayoutManager.VERTICAL
                )
        );

        orderAdapter = new SaleLineAdapter(activity, orders, new OrderTypeHolder.OrderTypeListener() {

            @Override
            public void onWaitPickup(KdsOrder order) {
                // The status is changed and saved before the line items are touched, so the order
                // record is updated even if there are no lines.
                order.setStatus("DONE");
                orderRepository.updateOrder(order);
                // A null list from getSaleDetails is skipped, so the order is still saved and
                // the grid reloaded.
                ArrayList<SaleDetail2> items = order.getData().getSaleDetails();
                if (items != null) {
                    for (SaleDetail2 line : items) {
                        // Only lines not yet finished are marked. For example, quantity 3 with 3
                        // done is skipped, while quantity 3 with 1 done is passed to markItemDone.
                        if (line.getQuantityDone() < line.getQuantity()) {
                            dataManager.markItemDone(line);
                        }
                    }
                }
                reloadOrders();
                // The listener is optional and is only called when one was passed to newInstance.
                if (doneListener != null) {
                    doneListener.onDone();
                }
            }

            @Override
            public void onItemClick(KdsOrder order) {
            }
        });

        orderRecycler.setAdapter(orderAdapter);

        orderAdapter.notifyDataSetChanged();
    }
    private void registerReceiver() {
        refreshReceiver = new RefreshBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.ACTION_REFRESH);

        LocalBroadcastManager.getInstance(activity).registerReceiver(refreshReceiver, filter);
    }
    private class RefreshBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String value = intent.getStringExtra("VALUE");
            if (value.equals("REFRESH_TAB")) {
                if (orderAdapter == null || orderAdapter == null) {
                    return;
                }
                // The reload waits 500 ms and runs through the fragment's handler rather than at
                // once.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reloadOrders();
                    }
                }, 500);
            }

        }
    }
    private void reloadOrders() {
        orders.clear();
        ArrayList pendingOrders = orderRepository.getPendingOrders();
        // A null result leaves the grid empty instead of failing.
        if (pendingOrders != null) {
            orders.addAll(pendingOrders);
        }
        orderAdapter.notifyDataSetChanged();
    }
    private void unregisterReceiver() {
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(refreshReceiver);
        } catch (Exception ignored) {}
    }
}
