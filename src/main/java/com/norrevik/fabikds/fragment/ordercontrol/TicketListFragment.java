/*
 * Shows order-control tickets from the local server in a staggered grid and lets staff mark each
 * ticket as waiting for pickup or finished. loadTickets runs on view creation, on every resume,
 * after a successful status change and on matching broadcasts, and a failed load shows the error
 * text and retries after three seconds. showTickets swaps the new results into the list the
 * adapter already holds, raises a notification based on the size change and rebroadcasts the list.
 * Status changes require a connected socket and are sent to the local server as a KdsMessage. For
 * tickets with a foodbook order id, a hub status record is saved first.
 */
package com.norrevik.fabikds.fragment.ordercontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.bussiness.NotificationHelper;
import com.norrevik.fabikds.customview.WrapContentStaggerGridlLayoutManager;
import com.norrevik.fabikds.fragment.BaseFragment;
import com.norrevik.fabikds.holder.TicketHolder;
import com.norrevik.fabikds.model.sale.Sale;
import com.norrevik.fabikds.restful.ApiException;
import com.norrevik.fabikds.restful.ApiRequest;
import com.norrevik.fabikds.restful.PdaOrderApi;
import com.norrevik.fabikds.restful.RetrofitClient;
import com.norrevik.fabikds.service.localserver.api.LocalApiClient;
import com.norrevik.fabikds.util.AppLogger;
import com.norrevik.fabikds.util.AppUtils;
import com.norrevik.fabikds.util.ToastUtil;

import java.util.ArrayList;

import response.SaleDetailListResponse;

import app.adapter.PaymentAdapter;

import broadcast.BroadcastActions;

import app.socket.KdsSocketClient;

import app.tracking.KdsStatusSender;

import i3.HubUpdate;

import message.KdsMessage;

public class TicketListFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private PaymentAdapter ticketAdapter;
    /**
     * The adapter holds this same list instance, so it is only cleared and refilled, never
     * replaced.
     */
    private ArrayList tickets = new ArrayList();
    /**
     * Read from the device's extra data in setupAdapter; a value of 0 counts as unset and falls
     * back to three columns.
     */
    private int columnCount = 0;
    private TextView errorText;
    private TicketReceiver ticketReceiver;

    private ProgressBar loadingBar;
    private View rootView;
    private LocalApiClient localServerApi;

    public static TicketListFragment newInstance() {
        return new TicketListFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ticket_ta;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localServerApi = App.getInstance().getLocalServerApi();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        recyclerView = rootView.findViewById(R.id.list_item);
        errorText = rootView.findViewById(R.id.error_network);
        loadingBar = rootView.findViewById(R.id.loading);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerReceiver();
        setupAdapter();
        loadTickets();
    }

    /**
     * Chooses a notification by comparing the list size before and after a load. Growth, including
     * growth from zero, sends the order-request text. An unchanged non-zero size sends the
     * item-updated text, and a shrink or an empty-to-empty load sends nothing. For example, 2 to 5
     * notifies an order, 4 to 4 notifies an update, and 5 to 3 stays silent.
     */
    private void notifyTicketChange(int previousSize, int currentSize) {
        NotificationHelper helper = null;
        String title = null;
        String content = null;
        if (previousSize == 0 && currentSize > 0) {
            helper = new NotificationHelper(App.getInstance());
            title = App.getInstance().getString2(R.string.thongbao);
            content = App.getInstance().getString2(R.string.order_request);
        } else if (currentSize > previousSize) {
            helper = new NotificationHelper(App.getInstance());
            title = App.getInstance().getString2(R.string.thongbao);
            content = App.getInstance().getString2(com.norrevik.fabikds.R.string.order_request);
        } else if (currentSize == previousSize && previousSize > 0) {
            helper = new NotificationHelper(App.getInstance());
            title = App.getInstance().getString2(R.string.thongbao);
            content = App.getInstance().getString2(com.norrevik.fabikds.R.string.update_item_done);
        }
        if (helper != null) {
            helper.sendStatusNotification(title, content);
        }
    }

    private void loadTickets() {
        // A new API proxy is built from the local Retrofit client on every call. The loading bar
        // shown here is hidden again by either callback.
        PdaOrderApi api = RetrofitClient.getLocalRetrofit().create(PdaOrderApi.class);
        ApiRequest apiRequest = new ApiRequest();
        loadingBar.setVisibility(View.VISIBLE);
        apiRequest.execute(api.getKdsOrderControl(),
                this::onTicketsLoaded,
                this::onTicketsLoadFailed);
    }

    private void setupAdapter() {
        columnCount = App.getInstance().getDataStore().getExtraData().getColumnCount();
        if (columnCount == 0) {
            columnCount = 3;
        }
        WrapContentStaggerGridlLayoutManager layoutManager = new WrapContentStaggerGridlLayoutManager(
                columnCount,
                StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Both ticket actions end in updateOrderStatus. Wait-for-pickup first sends a tracking
        // record for the sale when the socket is connected.
        ticketAdapter = new PaymentAdapter(activity, tickets, new TicketHolder.TicketListener() {
            @Override
            public void onFinish(Sale item) {
                updateOrderStatus(item, "DONE_ORDER_CONTROL");
            }

            @Override
            public void onWaitPickup(Sale item) {
                if (KdsSocketClient.isConnected()) {
                    KdsStatusSender.trackOrder(item);

                }
                updateOrderStatus(item, "WAIT_PICK_UP_ODERCONTROL");
            }
        });
        recyclerView.setAdapter(ticketAdapter);
        ticketAdapter.refresh();
    }

    private void registerReceiver() {
        ticketReceiver = new TicketReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.ACTION_REFRESH_TAB);
        filter.addAction("BROAD_CONTROL_ORDER");
        LocalBroadcastManager.getInstance(activity).registerReceiver(ticketReceiver, filter);

    }

    private void onTicketsLoaded(SaleDetailListResponse response) {
        ArrayList<Sale> currentTickets = response.getData();
        showTickets(currentTickets);
        errorText.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Passing null keeps the previous tickets on screen while still rebroadcasting and refreshing
     * them. Any pending retry is removed before the new one is posted, so at most one retry waits
     * in the handler.
     */
    private void onTicketsLoadFailed(ApiException error) {
        showTickets(null);
        errorText.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        handler.removeCallbacks(retryRunnable);
        handler.postDelayed(retryRunnable, 3000);
    }

    private Runnable retryRunnable = () -> retryLoad();

    private void retryLoad() {
        loadTickets();
    }

    /**
     * A null list is left untouched and sends no notification. Every call still broadcasts the
     * current list under LOAD_DATA and refreshes the adapter.
     */
    private void showTickets(ArrayList<Sale> currentTickets) {
        if (currentTickets != null) {
            int previousSize = tickets.size();
            tickets.clear();
            tickets.addAll(currentTickets);
            notifyTicketChange(previousSize, tickets.size());
        }
        AppUtils.broadcastValue(BroadcastActions.ACTION_ORDER_CONTROL_DATA, "LOAD_DATA", tickets);
        ticketAdapter.refresh();
    }

    private void unregisterReceiver() {
        try {
            // The pending retry is removed too, so a failed load cannot start another request
            // after the view is gone.
            handler.removeCallbacks(retryRunnable);
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(ticketReceiver);
        } catch (Exception ignore) {
        }
    }


    /**
     * Without a live socket, this shows a toast and sends nothing. For WAIT_PICK_UP_ODERCONTROL it
     * saves WAIT_PICKUP and for DONE_ORDER_CONTROL it saves COMPLETED, and other actions save no
     * hub record. The action and transaction id then go to the local server, and a success answer
     * reloads the list.
     */
    private void updateOrderStatus(Sale ticket, String action) {
        if (!KdsSocketClient.isConnected()) {
            ToastUtil.showToast(activity, R.string.local_server_lost_connect);
            return;
        }
        if (!TextUtils.isEmpty(ticket.getFoodbookOrderId())) {
            String status = "";
            if ("WAIT_PICK_UP_ODERCONTROL".equals(action)) {
                status = "WAIT_PICKUP";
                sendHubStatus(status, ticket.getFoodbookOrderId());
            } else if ("DONE_ORDER_CONTROL".equals(action)) {
                status = "COMPLETED";
                sendHubStatus(status, ticket.getFoodbookOrderId());
            }
        }
        KdsMessage request = new KdsMessage();
        request.setAction(action);
        request.setTranId(ticket.getTranId());
        showProgress(activity);
        AppLogger.logVerbose(tag, "Load get Sale");
        localServerApi.sendRequest(request, new LocalApiClient.ResponseCallback() {
            @Override
            public void onError(ApiException error) {
                ToastUtil.showToast(activity, error.getMessage());
                hideProgress();
                ToastUtil.showToast(activity, "Error Local Server " + error.getMessage());

            }

            @Override
            public void onSuccess(KdsMessage response) {
                // The progress is hidden for every answer; a failure answer shows a toast.
                hideProgress();
                if (response.isSuccess()) {
                    loadTickets();
                } else {
                    ToastUtil.showToast(activity, "Error Local Server");
                }
            }
        });
    }

    private void sendHubStatus(String status, String orderId) {
        HubUpdate update = new HubUpdate();
        // The device code is taken from the cached data store, which ties each record to this
        // device.
        update.setDeviceCode(App.getInstance().getDataStore().getDeviceCode());
        update.setOrderId(orderId);
        update.setStatus(status);
        KdsStatusSender.saveTrackRecord(update);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment returns to the foreground, so the grid catches up on
        // changes made while it was paused.
        loadTickets();
    }

    private class TicketReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // BROAD_CONTROL_ORDER always reloads, and because of short-circuit evaluation it never
            // reads the VALUE extra. The refresh-tab action reloads only when VALUE equals
            // REFRESH_TAB and the adapter exists.
            if (("BROAD_CONTROL_ORDER".equals(action)) ||
                    (intent.getStringExtra("VALUE").equals("REFRESH_TAB") && ticketAdapter != null)) {
                loadTickets();
            }
        }
    }

}
