/*
 * Lists the sales waiting on a cancel decision, read from CancelSaleDao.getRequestedSales, as
 * cards in a staggered grid where each card can be accepted or denied. A decision writes the
 * status through the dao, reloads the list and tells the CancelListener passed to newInstance. The
 * list reloads on every onResume and when a local broadcast carries a "VALUE" extra of
 * "REFRESH_TAB". refreshList needs the dao from onCreate and the adapter from onViewCreated, and
 * the fragment lifecycle runs both before onResume.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.adapter.SaleCallbackAdapter;
import broadcast.BroadcastActions;
import app.database.CancelSaleDao;
import app.model.config.ViewConfig;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.fragment.BaseFragment;
import com.norrevik.fabikds.holder.OrderDetailHolder3;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;

import java.util.ArrayList;

public class CancelFragment extends BaseFragment {

    private RecyclerView recyclerView;

    private SaleCallbackAdapter adapter;

    private ViewConfig settings;

    /**
     * Grid column count taken from the view config in setupAdapter.
     */
    private int spanCount = 0;

    /**
     * Handed to the adapter once, so refreshList clears and refills this same instance rather than
     * replacing it.
     */
    private ArrayList cancelList = new ArrayList<>();

    private View rootView;

    private CancelSaleDao cancelStore;

    private CancelListener listener;

    private CancelRefreshReceiver refreshReceiver;

    public static CancelFragment newInstance(CancelListener listener) {
        CancelFragment fragment = new CancelFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cancel;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerReceiver();
        setupAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cancelStore = CancelSaleDao.getInstance(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        recyclerView = rootView.findViewById(R.id.list_return);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterReceiver();
    }

    private void setupAdapter() {
        settings = App.getInstance().getDataStore().getViewConfig();
        spanCount = settings.getColumnSale();
        // A configured value of 0 gives 3 columns, while a value such as 4 is used as is.
        if (spanCount == 0) {
            spanCount = 3;
        }

        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL));

        adapter = new SaleCallbackAdapter(activity, cancelList, new OrderDetailHolder3.OrderDetailListener() {
            @Override
            public void onDeny(OrderSaleDetail orderSaleDetail) {
                // The status is written before refreshList re-reads the requested sales, so the
                // reload and the listener both see the stored decision.
                cancelStore.updateStatus(orderSaleDetail, "DENY");
                refreshList();
                // The listener is given in newInstance; a fragment created another way has a null
                // listener and is not notified.
                if (listener != null) listener.onItemChanged();
            }

            @Override
            public void onAccept(OrderSaleDetail orderSaleDetail) {
                cancelStore.updateStatus(orderSaleDetail, "ACCEPT");
                refreshList();
                if (listener != null) listener.onItemChanged();
            }
        });

        recyclerView.setAdapter(adapter);
        // Draws cancelList as it is now; on first creation it is still empty and is filled by
        // refreshList when onResume follows.
        adapter.refresh();
    }

    private void registerReceiver() {
        refreshReceiver = new CancelRefreshReceiver();
        IntentFilter filter = new IntentFilter();
        // Both actions reach the receiver, but only the "VALUE" extra decides whether anything
        // happens.
        filter.addAction(BroadcastActions.ACTION_REFRESH_LIST);
        filter.addAction(BroadcastActions.ACTION_REFRESH_TAB);
        LocalBroadcastManager.getInstance(activity).registerReceiver(refreshReceiver, filter);
    }

    private class CancelRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String updateType = intent.getStringExtra("VALUE");

            // Any other "VALUE" is ignored; the adapter check keeps refreshList from running
            // before setupAdapter has built the adapter.
            if (updateType.equals("REFRESH_TAB")) {
                if (adapter != null) {
                    refreshList();
                }
            }
        }
    }

    private void unregisterReceiver() {
        // Exceptions from unregistering are swallowed so onDestroyView completes.
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(refreshReceiver);
        } catch (Exception ex) {

        }
    }

    /**
     * Called after an accept or deny, once the store and the list are updated.
     */
    public interface CancelListener {
        void onItemChanged();
    }

    private void refreshList() {
        // Clearing first drops sales that are no longer requested; an empty result leaves the grid
        // empty.
        cancelList.clear();
        ArrayList requestedList = cancelStore.getRequestedSales();
        if (requestedList.size() > 0)
            cancelList.addAll(requestedList);
        adapter.refresh();
    }
}
