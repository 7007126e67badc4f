/*
 * Lists pending returned sale items in a staggered grid and lets staff mark one as received. The
 * list is loaded from ReturnSaleDao on each onResume, on a local refresh broadcast, and after an
 * item is marked. Each load clears returnList and refills it in place, then refreshes
 * SaleTotalAdapter. The receiver is registered when the view is created and removed when it is
 * destroyed, and a host passed to newInstance is told after each item is received.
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

import app.adapter.SaleTotalAdapter;
import app.database.ReturnSaleDao;
import app.model.config.ViewConfig;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.customview.WrapContentStaggerGridlLayoutManager;
import com.norrevik.fabikds.fragment.BaseFragment;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;

import java.util.ArrayList;

import broadcast.BroadcastActions;

public class ReturnFragment extends BaseFragment {
    private RecyclerView list_return;
    /**
     * The same list object is given to SaleTotalAdapter; reloadList empties and refills it rather
     * than replacing it.
     */
    private ArrayList returnList      = new ArrayList();
    private SaleTotalAdapter saleAdapter;
    private ViewConfig shopConfig;
    private int                  mColumnCount     = 0;
    private View rootView;
    private ReturnSaleDao repository;
    private ReturnListener       eventListener;
    private ReturnRefreshReceiver refreshReceiver;

    // ==================== Lifecycle ====================

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_return;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration and adapter creation happen before onResume's first reload, which needs
        // saleAdapter to exist.
        registerReceiver();
        setupList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The DAO is fetched in onCreate so it is ready when onResume reloads.
        repository = ReturnSaleDao.getInstance(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView          = super.onCreateView(inflater, container, savedInstanceState);
        list_return = rootView.findViewById(R.id.list_return);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterReceiver();
    }


    /**
     * Reloads every time onResume runs, so returns saved while this screen was away show up when it
     * comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        reloadList();
    }

    // ==================== List Setup ====================

    private void setupList() {
        shopConfig = App.getInstance().getDataStore().getViewConfig();
        mColumnCount = shopConfig.getColumnSale();
        // A column count of 0 from the config falls back to 3; the value becomes the grid's span
        // count, so a config value of 4 gives four vertical columns.
        if (mColumnCount == 0) {
            mColumnCount = 3;
        }
        list_return.setLayoutManager(new WrapContentStaggerGridlLayoutManager(mColumnCount, LinearLayoutManager.VERTICAL));
        // onReceiveReturn is handed to the adapter as its callback for an item.
        saleAdapter = new SaleTotalAdapter(activity, returnList, this::onReceiveReturn);
        list_return.setAdapter(saleAdapter);
        saleAdapter.refresh();
    }

    // ==================== Data Operations ====================

    private void onReceiveReturn(OrderSaleDetail detail) {
        // The status is written and saved before the reload, so the reloaded list reflects it;
        // after that the host is told through eventListener, when one is set.
        detail.setStatus("RECEIVE");
        repository.updateByDetailId(detail);
        reloadList();
        if (eventListener != null) eventListener.onReturnChanged();
    }

    private void reloadList() {
        returnList.clear();
        ArrayList pendingReturns = repository.getAllReturns();
        // An empty result leaves the list empty, and the adapter is refreshed either way.
        if (pendingReturns.size() > 0) {
            returnList.addAll(pendingReturns);
        }
        saleAdapter.refresh();
    }

    // ==================== Receiver ====================

    private void registerReceiver() {
        refreshReceiver = new ReturnRefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.ACTION_REFRESH_RETURN);
        // Both the return refresh action and the refresh-all action reach this receiver.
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

    private class ReturnRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String value = intent.getStringExtra("VALUE");
            // The list is reloaded at once, only when VALUE is REFRESH_TAB and setupList has
            // already built the adapter.
            if (value.equals("REFRESH_TAB") && saleAdapter != null) {
                  reloadList();
            }
        }
    }

    // ==================== Callback Interface ====================

    public interface ReturnListener {
        void onReturnChanged();
    }

    // ==================== Factory ====================

    public static ReturnFragment newInstance(ReturnListener listener) {
        ReturnFragment fragment = new ReturnFragment();
        // The listener is kept on the instance; a fragment created any other way has a null
        // listener, which onReceiveReturn checks before calling it.
        fragment.eventListener = listener;
        return fragment;
    }
}
