/*
 * Fetches order lines from the local server, keeps those whose status is not ACCEPT, DENY or
 * REQUEST in saleList, and shows them in one RecyclerView through one of four tabs: single lines,
 * lines grouped by transaction id, lines merged by item id, or lines grouped by item type. The
 * grouped lists are rebuilt from saleList whenever it changes, but only for tabs opened at least
 * once. Tapping a line sends a "DONE" action; on success the line is dropped locally and the
 * orders are fetched again. A failed fetch schedules a retry after 500 ms.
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
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.adapter.GroupAdapter;
import app.adapter.ItemAdapter;
import app.adapter.OrderListAdapter;
import app.adapter.TableAdapter;
import broadcast.BroadcastActions;
import app.database.PrinterDao;
import message.KdsMessage;

import com.google.gson.reflect.TypeToken;
import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.customview.WrapContentStaggerGridlLayoutManager;
import com.norrevik.fabikds.fragment.BaseFragment;
import com.norrevik.fabikds.holder.OrderByNameHolder;
import com.norrevik.fabikds.holder.OrderByTableHolder;
import com.norrevik.fabikds.holder.OrderTypeHolder2;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;
import com.norrevik.fabikds.model.sale.Sale;
import com.norrevik.fabikds.model.sale.SaleDetail2;
import com.norrevik.fabikds.restful.ApiException;
import com.norrevik.fabikds.service.localserver.api.LocalApiClient;
import com.norrevik.fabikds.util.AppLogger;
import com.norrevik.fabikds.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class NotifiFragment extends BaseFragment {

    /**
     * One list view serves all four tabs; each tab click swaps in a new layout manager and
     * adapter.
     */
    private RecyclerView recyclerView;

    private OrderListAdapter saleAdapter;

    /**
     * lineAdapter shows lineList (grouped by item type) and groupAdapter shows groupList (grouped
     * by transaction); both, like itemAdapter, stay null until their tab is first opened, which
     * refreshDerivedLists relies on.
     */
    private GroupAdapter lineAdapter;

    private TableAdapter groupAdapter;

    private ItemAdapter itemAdapter;

    /**
     * Source for every tab: the filtered OrderSaleDetail lines of the last fetch, less any marked
     * done since. Shared with saleAdapter, so it is changed in place.
     */
    private ArrayList saleList = new ArrayList<>();

    private int itemCount = 0;

    /**
     * groupList holds one Sale per tranId, itemList one merged OrderSaleDetail per itemId,
     * lineList one Sale per itemTypeId; each is cleared and rebuilt from saleList.
     */
    private ArrayList groupList = new ArrayList<>();
    private ArrayList itemList = new ArrayList<>();
    private ArrayList lineList = new ArrayList<>();

    private View rootView;

    private View loadingView;
    private TextView errorText;
    private NotifiListener listener;

    private LocalApiClient localApi;

    private NotifiRefreshReceiver refreshReceiver;

    // Action row tab
    private View filter1, filter2, filter3, filter4;

    public static NotifiFragment newInstance(NotifiListener listener) {
        NotifiFragment fragment = new NotifiFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notifi;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The receiver is registered here and unregistered in onDestroyView, so a view rebuilt on
        // the same instance has one receiver.
        registerReceiver();
        setupSaleList();
        // Runs after setupSaleList because a successful response calls saleAdapter.refresh().
        fetchOrders();
        bindFilterClicks();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here so it exists before fetchOrders runs in onViewCreated.
        localApi = App.getInstance().getLocalServerApi();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        recyclerView = rootView.findViewById(R.id.list_return);
        loadingView = rootView.findViewById(R.id.loading);
        errorText = rootView.findViewById(R.id.error);
        filter1 = rootView.findViewById(R.id.fillter1);
        filter2 = rootView.findViewById(R.id.fillter2);
        filter3 = rootView.findViewById(R.id.fillter3);
        filter4 = rootView.findViewById(R.id.fillter4);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterReceiver();
    }

    private void bindFilterClicks() {
        filter1.setOnClickListener(v -> onFilter1Click(v));
        filter2.setOnClickListener(v -> onFilter2Click(v));
        filter3.setOnClickListener(v -> onFilter3Click(v));
        filter4.setOnClickListener(v -> onFilter4Click(v));
    }

    // MARK: ---------- SETUP ----------
    private void setupSaleList() {
        // Three fixed columns; this first tab is the one shown when the view is created.
        recyclerView.setLayoutManager(new WrapContentStaggerGridlLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));

        // Tapping a line sends it straight to sendAction as "DONE".
        saleAdapter = new OrderListAdapter(activity, saleList, saleDetail -> {
            markDone(saleDetail);
        });

        recyclerView.setAdapter(saleAdapter);
        saleAdapter.refresh();
    }

    private void setupItemList() {
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));

        // A new adapter is built on every visit to this tab; a tap marks the tapped entry done and
        // a long press does nothing.
        itemAdapter = new ItemAdapter(activity, itemList, new OrderByNameHolder.OrderByNameListener() {
            @Override
            public void onItemClick(OrderSaleDetail od) {
                sendAction(od, "DONE");
            }

            @Override
            public void onItemLongClick(OrderSaleDetail od) {

            }
        });

        recyclerView.setAdapter(itemAdapter);
        itemAdapter.refresh();
    }

    private void setupLineList() {
        recyclerView.setLayoutManager(new WrapContentStaggerGridlLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));

        lineAdapter = new GroupAdapter(activity, lineList, new OrderTypeHolder2.OrderTypeListener() {
            @Override
            public void onRowClick(Sale sale) {
            }

            @Override
            public void onItemLongClick(SaleDetail2 d) {
            }

            @Override
            public void onItemClick(SaleDetail2 d) {
                // Rows hold SaleDetail2, so the matching OrderSaleDetail is looked up in saleList;
                // with no match nothing is sent.
                if (findSaleForLine(d) != null) {
                    sendAction(findSaleForLine(d), "DONE");
                }
            }
        });

        recyclerView.setAdapter(lineAdapter);
        lineAdapter.refresh();
    }


    private void setupGroupList() {
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));

        groupAdapter = new TableAdapter(activity, groupList, new OrderByTableHolder.OrderByTableListener() {
            @Override
            public void onSelectClick(Sale sale) {
            }

            @Override
            public void onItemLongClick(SaleDetail2 d) {
            }

            @Override
            public void onItemClick(SaleDetail2 d) {
                if (findSaleForLine(d) != null) {
                    sendAction(findSaleForLine(d), "DONE");
                }
            }

            @Override
            public void onDetailClick(Sale sale) {

            }
        });

        recyclerView.setAdapter(groupAdapter);
        groupAdapter.refresh();
    }

    // MARK: ---------- ACTIONS ----------
    private void markDone(OrderSaleDetail od) {
        sendAction(od, "DONE");
    }

    /**
     * Each tab click resets all four tab backgrounds, highlights the clicked one and rebuilds the
     * view; this tab needs no regrouping because saleList itself is shown.
     */
    private void onFilter1Click(View view) {
        resetTabColors();
        highlightTab(view);
        setupSaleList();
    }

    private void onFilter2Click(View view) {
        resetTabColors();
        highlightTab(view);
        setupGroupList();
        // The adapter is created over groupList first, then groupByCode rebuilds that same list
        // from saleList.
        groupByCode();
    }

    private void onFilter3Click(View view) {
        resetTabColors();
        highlightTab(view);
        setupItemList();
        groupItemsById();
    }

    private void onFilter4Click(View view) {
        resetTabColors();
        highlightTab(view);
        setupLineList();
        groupLines();
    }

    // MARK: ---------- UI ----------
    private void highlightTab(View v) {
        // The highlight uses a drawable while resetTabColors uses a plain color, so only the
        // clicked tab looks selected after each click.
        v.setBackgroundResource(R.drawable.border_tab_home);
    }

    private void resetTabColors() {
        filter1.setBackgroundColor(App.getInstance().getResources().getColor(R.color.bg_edt));
        filter2.setBackgroundColor(App.getInstance().getResources().getColor(R.color.bg_edt));
        filter3.setBackgroundColor(App.getInstance().getResources().getColor(R.color.bg_edt));
        filter4.setBackgroundColor(App.getInstance().getResources().getColor(R.color.bg_edt));
    }

    // MARK: ---------- DATA ----------
    private void fetchOrders() {
        // Asks the local server for orders with the "KDS_RESPONSE" action; showLoading hides any
        // error text until a reply arrives.
        KdsMessage request = new KdsMessage();
        request.setAction("KDS_RESPONSE");
        showLoading();

        localApi.sendRequest(request, new LocalApiClient.ResponseCallback() {
            @Override
            public void onSuccess(KdsMessage response) {
                handleResponse(response);
            }

            @Override
            public void onError(ApiException error) {
                // Removing the pending task first keeps at most one retry queued, so repeated
                // failures retry every 500 ms through reloadOrders; the loading view stays shown
                // meanwhile.
                handler.removeCallbacks(refreshTask);
                handler.postDelayed(refreshTask, 500);
                ToastUtil.show(activity, error.getErrorMessage());
                AppLogger.logVerbose(tag, "Err " + error.getMessage());
            }
        });
    }

    private void handleResponse(KdsMessage response) {
        // Only a non-null successful response clears the error flag. It is cleared before parsing,
        // so if parsing throws, the error text stays hidden and saleList keeps its old contents.
        boolean isError = true;

        if (response != null && response.isSuccess()) {
            isError = false;
            ArrayList<OrderSaleDetail> orderSaleDetails = new ArrayList<>();
            try {
                // The response data is turned back into a string and read as a JSON array of
                // OrderSaleDetail.
                String data = response.getData().toString();
                orderSaleDetails = App.getInstance().getGson()
                        .fromJson(data, new TypeToken<List<OrderSaleDetail>>() {
                        }.getType());

                AppLogger.logDebug(tag, "Size: " + orderSaleDetails.size());
                saleList.clear();
                for (OrderSaleDetail item : orderSaleDetails) {
                    // Lines with status ACCEPT, DENY or REQUEST are left out; any other status,
                    // including null, is kept. For example, statuses ACCEPT, null and DONE keep
                    // the last two.
                    if (!"ACCEPT".equals(item.getStatus())
                            && !"DENY".equals(item.getStatus())
                            && !"REQUEST".equals(item.getStatus())) {                        saleList.add(item);
                    }
                }
                // saleList is rebuilt before the derived lists so the groupings see the new lines.
                saleAdapter.refresh();
                refreshDerivedLists();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setErrorVisible(isError);
    }

    private void unregisterReceiver() {
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(refreshReceiver);
        } catch (Exception ex) {
        }
    }

    private void sendAction(OrderSaleDetail od, String status) {
        // Sends the line as JSON with action "KDS_ACTION_PDA", the given status and every valid
        // printer from PrinterDao; the progress dialog is hidden on both outcomes.
        showProgress(activity);
        KdsMessage request = new KdsMessage();
        request.setAction("KDS_ACTION_PDA");
        request.setStatus(status);
        List printerSet = PrinterDao.getInstance(activity).getAllValid();

        request.setPrinters(printerSet);
        request.setData(App.getInstance().getGson().toJson(od));

        localApi.sendRequest(request, new LocalApiClient.ResponseCallback() {
            @Override
            public void onSuccess(KdsMessage response) {
                hideProgress();
                handleActionResult(response, od, status);
            }

            @Override
            public void onError(ApiException error) {
                hideProgress();
                ToastUtil.show(activity, error.getErrorMessage());
                AppLogger.logVerbose(tag, "Err " + error.getMessage());

            }
        });
    }

    /**
     * Regroups and redraws only the tabs whose adapters exist; each grouping clears its list
     * first, so calling this repeatedly does not duplicate entries.
     */
    private void refreshDerivedLists() {
        if (groupAdapter != null) {
            groupByCode();
            groupAdapter.refresh();
        }

        if (lineAdapter != null) {
            groupLines();
            lineAdapter.refresh();
        }

        if (itemAdapter != null) {
            groupItemsById();
            itemAdapter.refresh();
        }
    }

    private void handleActionResult(KdsMessage response, OrderSaleDetail od, String status) {
        if (response != null && response.isSuccess()) {
            // A done line is removed from saleList at once so all tabs update before the refetch
            // returns; every successful action then fetches the full list again.
            if ("DONE".equals(status)) {
                saleList.remove(od);
                saleAdapter.refresh();
                refreshDerivedLists();
            }
            fetchOrders();
        } else {
            ToastUtil.show(activity, response.getData().toString());
        }
    }

    private void reloadOrders() {
        // Target of refreshTask, used for the retry after a failed fetch.
        fetchOrders();
    }

    /**
     * Both branches hide the loading view; a true flag shows the network error text.
     */
    public void setErrorVisible(boolean loadError) {
        if (loadError) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.error_network);
            loadingView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
        }
    }

    public void showLoading() {
        errorText.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the first saleList line whose getIdSaleDetail ends with the row's stripped id, or
     * null. Because matching is on a suffix, when several ids share the same ending the earliest
     * in saleList wins.
     */
    private OrderSaleDetail findSaleForLine(SaleDetail2 line) {
        for (OrderSaleDetail od : (ArrayList<OrderSaleDetail>) saleList) {
            if (od.getIdSaleDetail().endsWith(line.getIdSaleDetailStripped()))
                return od;
        }
        return null;
    }

    /**
     * Builds one Sale per tranId in order of first appearance by scanning groupList for each line.
     * For example, lines with tranIds A, B, A give two Sales: A with two details and B with one.
     */
    private void groupByCode() {
        groupList.clear();

        for (OrderSaleDetail od : (ArrayList<OrderSaleDetail>) saleList) {
            if (groupList.size() > 0) {
                boolean isExist = false;
                for (int i = 0; i < groupList.size(); i++) {
                    Sale sale = (Sale) groupList.get(i);
                    if (sale.getTranId().equals(od.getTranId())) {
                        SaleDetail2 saleDetail = od.getData();
                        sale.getSaleDetails().add(saleDetail);
                        isExist = true;
                        break;
                    }
                }

                if (!isExist) {
                    addToGroupList(od);
                }
            } else {
                addToGroupList(od);
            }
        }
    }

    /**
     * Merges lines by itemId: the first line of an item becomes a new entry holding that line, and
     * later lines of the same item are appended to its detail list and add their quantity. For
     * example, quantities 2 and 3 of one item give a single entry of 5.
     */
    private void groupItemsById() {
        itemList.clear();

        for (OrderSaleDetail od : (ArrayList<OrderSaleDetail>) saleList) {
            if (itemList.size() > 0) {
                boolean isExist = false;
                for (int i = 0; i < itemList.size(); i++) {
                    OrderSaleDetail existingOd = (OrderSaleDetail) itemList.get(i);
                    if (existingOd.getItemId().equals(od.getItemId())) {
                        existingOd.copyListSaleDetail().add(od);
                        existingOd.setQuantity(existingOd.getQuantity() + od.getQuantity());
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    addToItemList(od);
                }
            } else {
                addToItemList(od);
            }
        }
    }

    /**
     * Groups lines by itemTypeId like groupByCode does by transaction, but copies the employee
     * name, table name and table id onto each detail, since one group here can hold lines from
     * different tables.
     */
    private void groupLines() {
        lineList.clear();
        for (OrderSaleDetail od : (ArrayList<OrderSaleDetail>) saleList) {
            if (lineList.size() > 0) {
                boolean isExist = false;
                for (int i = 0; i < lineList.size(); i++) {
                    Sale sale = (Sale) lineList.get(i);
                    if (sale.getItemTypeId().equals(od.getItemTypeId())) {
                        SaleDetail2 saleDetail = od.getData();
                        saleDetail.setEmployeeName(od.getEmployeeName());
                        saleDetail.setTableName(od.getTableName());
                        saleDetail.setTableId(od.getTableId());
                        sale.getSaleDetails().add(saleDetail);
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    addToLineList(od);
                }
            } else {
                addToLineList(od);
            }
        }
    }

    /**
     * Starts an item entry from a new OrderSaleDetail built from the line, with a detail list
     * holding just that line.
     */
    private void addToItemList(OrderSaleDetail od) {
        OrderSaleDetail newOrderSaleDetail = new OrderSaleDetail(od);
        ArrayList list = new ArrayList<OrderSaleDetail>();
        list.add(od);
        newOrderSaleDetail.setListSaleDetail(list);
        itemList.add(newOrderSaleDetail);
    }

    /**
     * The Sale's transaction, table and employee fields come from the first line of the item type
     * only; the per-line copies on each detail carry the rest.
     */
    private void addToLineList(OrderSaleDetail od) {
        Sale sale = Sale.newInstance();
        sale.setTranId(od.getTranId());
        sale.setTableName(od.getTableName());
        sale.setTableId(od.getTableId());
        sale.setSourceDeli(od.getSourceId());
        sale.setEmployeeName(od.getEmployeeName());
        sale.setDeviceCode(od.getDeviceCode());

        SaleDetail2 saleDetail = od.getData();
        saleDetail.setEmployeeName(od.getEmployeeName());
        saleDetail.setTableName(od.getTableName());
        saleDetail.setTableId(od.getTableId());
        sale.getSaleDetails().add(saleDetail);

        sale.setItemTypeId(od.getItemTypeId());
        sale.setItemTypeName(od.getItemTypeName());
        lineList.add(sale);
    }

    /**
     * Header fields come from the first line seen for this transaction; later lines only add their
     * details.
     */
    private void addToGroupList(OrderSaleDetail od) {
        Sale sale = Sale.newInstance();
        sale.setTranId(od.getTranId());
        sale.setTableName(od.getTableName());
        sale.setTableId(od.getTableId());
        sale.setSourceDeli(od.getSourceId());
        sale.setEmployeeName(od.getEmployeeName());
        sale.setDeviceCode(od.getDeviceCode());

        sale.getSaleDetails().add(od.getData());
        groupList.add(sale);
    }

    /**
     * Listens only for ACTION_REFRESH_TAB.
     */
    private void registerReceiver() {
        refreshReceiver = new NotifiRefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.ACTION_REFRESH_TAB);
        LocalBroadcastManager.getInstance(activity).registerReceiver(refreshReceiver, filter);
    }

    private class NotifiRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String updateType = intent.getStringExtra("VALUE");

            // The refresh request is checked but triggers no reload here
            updateType.equals("REFRESH_TAB");
        }
    }

    /**
     * Built with the fragment, so the error callback in fetchOrders can always post and remove it.
     */
    private Runnable refreshTask = this::reloadOrders;

    /**
     * Declares no methods; the instance from newInstance is stored but never called.
     */
    public interface NotifiListener {

    }
}
