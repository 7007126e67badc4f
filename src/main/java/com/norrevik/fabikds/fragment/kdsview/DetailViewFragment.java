/*
 * Shows kitchen display data in five tabs that share one main grid: single item lines, lines
 * grouped into tables, an order list, lines grouped by item type, and pending items. On view
 * creation it builds an adapter per tab over that tab's backing list, then fires five independent
 * network requests to the host in the view config. Each response clears and refills its list,
 * updates the tab's badge and refreshes that tab's adapter. Marking work done goes through
 * submitSelection, and a successful submit or a local refresh broadcast reloads all five lists.
 * Tab clicks swap the layout manager and adapter on the shared grid.
 */
package com.norrevik.fabikds.fragment.kdsview;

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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.activities.tablet.ManagementTabletActivity;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.bussiness.SaleCache;
import com.norrevik.fabikds.fragment.BaseFragment;
import com.norrevik.fabikds.fragment.dialog.ItemByTableDialog;
import com.norrevik.fabikds.fragment.dialog.TableDetailDialog;
import com.norrevik.fabikds.fragment.dialog.TimedItemsDialog;
import com.norrevik.fabikds.holder.OrderByNameHolder;
import com.norrevik.fabikds.holder.OrderByTableHolder;
import com.norrevik.fabikds.holder.OrderDetailHolder;
import com.norrevik.fabikds.holder.OrderTypeHolder2;
import com.norrevik.fabikds.holder.OverTimeHolder;
import com.norrevik.fabikds.model.pda.DmPdaWrapKds;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;
import com.norrevik.fabikds.model.sale.Sale;
import com.norrevik.fabikds.model.sale.SaleDetail2;
import com.norrevik.fabikds.model.sale.SaleTypeGroup;
import com.norrevik.fabikds.restful.ApiException;
import com.norrevik.fabikds.restful.ApiRequest;
import com.norrevik.fabikds.restful.KdsDineApi;
import com.norrevik.fabikds.restful.RetrofitClient;
import com.norrevik.fabikds.util.AppLogger;
import com.norrevik.fabikds.util.CurrencyFormatter;
import com.norrevik.fabikds.util.DateTimeUtils;
import com.norrevik.fabikds.util.ToastUtil;

import app.database.SaleDetailLog;

import app.model.config.ViewConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import response.OrderSaleDetailResponse;
import response.StringResponse;

import app.adapter.GroupAdapter;
import app.adapter.ItemAdapter;
import app.adapter.SaleProductAdapter;
import app.adapter.SaleSearchAdapter;
import app.adapter.SaleSummaryAdapter;
import app.adapter.TableAdapter;

import broadcast.BroadcastActions;

/**
 * Each tab's list field is a plain ArrayList that its adapter reads. Fetch handlers change these
 * lists in place and then call refresh, so the adapters must be built before any fetch response
 * arrives.
 */
public class DetailViewFragment extends BaseFragment {
    /**
     * Answers whether a sale or a sale line is done; the comparators use it to order items and
     * tables.
     */
    private SaleCache saleBusiness;
    private SaleDetailLog prefs2;
    /**
     * View config, reread from the data store in setupItemList, on order-list clicks and before
     * each reload, so a changed host or flag takes effect at those points.
     */
    private ViewConfig settings;
    private View rootView;
    /**
     * Shared grid used by every tab except horizontal table mode; each tab switch replaces its
     * adapter and layout manager.
     */
    private RecyclerView mainList;
    private RecyclerView summaryList;
    /**
     * Horizontal list, used for tables only when the config asks for horizontal tables.
     */
    private RecyclerView horizontalList;
    private TableAdapter tableAdapter;
    private ItemAdapter orderAdapter;
    private GroupAdapter groupAdapter;
    private SaleProductAdapter itemListAdapter;
    private RefreshReceiver refreshReceiver;
    private SaleSummaryAdapter summaryAdapter;
    private SaleSearchAdapter itemAdapter;
    /**
     * Flat item lines for the first tab, filled by applyOrders.
     */
    private final ArrayList items = new ArrayList<>();
    /**
     * Backing list for the summary strip; filled with the same lines as orderItems.
     */
    private final ArrayList summaryItems = new ArrayList<>();
    /**
     * Tab views in order: items, tables, orders, groups, pending.
     */
    private View firstTab;
    private View secondTab;
    private View thirdTab;
    private View fourthTab;
    private View fifthTab;

    /**
     * Tab captions; their text color marks the selected tab.
     */
    private TextView filterLabel1;
    private TextView filterLabel2;
    private TextView filterLabel3;
    private TextView filterLabel4;
    private TextView filterLabel5;

    /**
     * Tab badges. Tabs 1, 3 and 5 show a summed quantity, and tabs 2 and 4 show a group count.
     */
    private TextView notifyCount1;
    private TextView notifyCount2;
    private TextView notifyCount3;
    private TextView notifyCount4;
    private TextView notifyCount5;

    private ImageView introImage;
    /**
     * Span count for the staggered grids. setupItemList sets it from the config and uses 3 when
     * the config holds 0.
     */
    private int columnCount = 0;

    /**
     * Sale objects built from runs of consecutive lines of one transaction, for the table tab.
     */
    private ArrayList tableGroups;
    private ArrayList orderItems;
    /**
     * Sale objects built from runs of consecutive lines of one item type, for the group tab.
     */
    private ArrayList groupList;
    private ArrayList pendingItems;

    /**
     * Creates the fragment with no arguments; all state comes from the config and the network.
     */
    public static DetailViewFragment newInstance() {
        DetailViewFragment f = new DetailViewFragment();
        return f;
    }

    /**
     * These lists are created once and then only cleared and refilled, so adapters built later
     * keep pointing at the same list objects.
     */
    public DetailViewFragment(){
        tableGroups = new ArrayList<>();
        orderItems = new ArrayList<>();
        groupList = new ArrayList<>();
        pendingItems = new ArrayList<>();
    }

    /**
     * Dialog for one order line, used when the order list is not in direct-submit mode.
     */
    private void showItemDialog(final OrderSaleDetail item) {
        TableDetailDialog.TableDetailListener listener = new TableDetailDialog.TableDetailListener() {
            public void onItemClick(OrderSaleDetail item) {
            }

            // Only saved lines flagged done are wrapped as order-sale details and submitted. For
            // example, three saved lines with one done send a list of one.
            public void onItemsSaved(ArrayList savedItems) {
                DmPdaWrapKds dmPdaWrapKds = new DmPdaWrapKds();
                ArrayList doneItems = new ArrayList();
                Iterator iterator = savedItems.iterator();
                while (iterator.hasNext()) {
                    OrderSaleDetail orderSaleDetail = (OrderSaleDetail) iterator.next();
                    if (orderSaleDetail.isDone()) {
                        doneItems.add(orderSaleDetail);
                    }
                }
                dmPdaWrapKds.setListOrderSaleDetails(doneItems);
                // The submit happens even when no line was marked done, in which case the list is
                // empty.
                DetailViewFragment.this.submitSelection(DetailViewFragment.this.settings.getIpKdsView(), dmPdaWrapKds);
            }
        };
        TableDetailDialog tableItemDialog = TableDetailDialog.newInstance(item, false, listener);
        tableItemDialog.show(this.activity.getSupportFragmentManager(), this.tag);
    }
    /**
     * Filters the same way as showItemDialog, but the dialog covers a whole table and the done
     * lines go into the wrapper's sale-detail list instead of its order-sale-detail list.
     */
    private void showTableDialog(final Sale table) {
        ItemByTableDialog.ItemByTableListener listener = new ItemByTableDialog.ItemByTableListener() {
            @Override
            public void onItemClick(SaleDetail2 saleDetail) {

            }

            public void onItemsSaved(ArrayList savedItems) {
                DmPdaWrapKds dmPdaWrapKds = new DmPdaWrapKds();
                ArrayList doneItems = new ArrayList();
                Iterator iterator = savedItems.iterator();
                while (iterator.hasNext()) {
                    SaleDetail2 saleDetail = (SaleDetail2) iterator.next();
                    if (saleDetail.isDone()) {
                        doneItems.add(saleDetail);
                    }
                }
                dmPdaWrapKds.setListSaleDetails(doneItems);
                DetailViewFragment.this.submitSelection(DetailViewFragment.this.settings.getIpKdsView(), dmPdaWrapKds);
            }
        };
        ItemByTableDialog itemByTableDialog = ItemByTableDialog.newInstance(table, false, listener);
        itemByTableDialog.show(this.activity.getSupportFragmentManager(), this.tag);
    }

    /**
     * Submits every line of the table, with no done filter.
     */
    private void sendTableOrder(final Sale table) {
        DmPdaWrapKds dmPdaWrapKds = new DmPdaWrapKds();
        dmPdaWrapKds.setListSaleDetails(table.getSaleDetails());
        submitSelection(this.settings.getIpKdsView(), dmPdaWrapKds);
        // The adapter is refreshed at once, before the server replies. The lists only change when
        // the reload after a successful submit comes back.
        tableAdapter.refresh();
    }

    /**
     * Dialog for a pending item. Saved lines marked done are submitted as order-sale details, as
     * in showItemDialog.
     */
    private void showItemEditDialog(final OrderSaleDetail item) {
        TimedItemsDialog timedItemsDialog = TimedItemsDialog.newInstance(item, false, new TimedItemsDialog.TimedItemsListener() {
            public void onItemClick(OrderSaleDetail item) {
            }

            public void onItemsSaved(ArrayList savedItems) {
                DmPdaWrapKds dmPdaWrapKds = new DmPdaWrapKds();
                ArrayList doneItems = new ArrayList();
                Iterator iterator = savedItems.iterator();
                while (iterator.hasNext()) {
                    OrderSaleDetail orderSaleDetail = (OrderSaleDetail) iterator.next();
                    if (orderSaleDetail.isDone()) {
                        doneItems.add(orderSaleDetail);
                    }
                }
                dmPdaWrapKds.setListOrderSaleDetails(doneItems);
                DetailViewFragment.this.submitSelection(DetailViewFragment.this.settings.getIpKdsView(), dmPdaWrapKds);
            }
        });
        timedItemsDialog.show(this.activity.getSupportFragmentManager(), this.tag);
    }

    /**
     * Marks one tab as selected. Callers run resetTabHighlights first, so only one tab stays
     * highlighted.
     */
    private void highlightTab(final View tab, final TextView textView) {
        tab.setBackgroundResource(R.drawable.border_color_0560a61a_stroke);
        textView.setTextColor(this.activity.getResources().getColor(R.color.O05EA5));
    }

    /**
     * The receiver listens for both refresh actions but reacts only to a "REFRESH_TAB" value. It
     * is unregistered in onDestroyView.
     */
    private void registerRefreshReceiver() {
        this.refreshReceiver = new RefreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.REFRESH_ACTION);
        intentFilter.addAction(BroadcastActions.REFRESH_TAB_ACTION);
        // LocalBroadcastManager only delivers broadcasts sent within this app process.
        LocalBroadcastManager.getInstance(this.activity).registerReceiver(this.refreshReceiver, intentFilter);
    }

    /**
     * Starts a new table group from one line. The header fields come from that line, and its sale
     * time drives the time sort in applyTables.
     */
    private void addTableFromOrder(final OrderSaleDetail item) {
        Sale table = Sale.newInstance();
        table.setTranId(item.getTranId());
        table.setTableName(item.getTableName());
        table.setTableId(item.getTableId());
        table.setTranDateSale(item.getTranDateSale());
        table.setSourceDeli(item.getSourceId());
        table.setEmployeeName(item.getEmployeeName());
        table.setDeviceCode(item.getDeviceCode());
        table.getSaleDetails().add(item.getData());
        this.tableGroups.add(table);
    }


    /**
     * Tab i is shown only when isSubTabDetailEnabled(i) is true, for i from 1 to 5. Hidden tabs
     * use GONE, so they take no space.
     */
    private void updateTabVisibility() {
        if (this.settings.isSubTabDetailEnabled(1)) {
            this.firstTab.setVisibility(View.VISIBLE);
        } else {
            this.firstTab.setVisibility(View.GONE);
        }
        if (this.settings.isSubTabDetailEnabled(2)) {
            this.secondTab.setVisibility(View.VISIBLE);
        } else {
            this.secondTab.setVisibility(View.GONE);
        }
        if (this.settings.isSubTabDetailEnabled(3)) {
            this.thirdTab.setVisibility(View.VISIBLE);
        } else {
            this.thirdTab.setVisibility(View.GONE);
        }
        if (this.settings.isSubTabDetailEnabled(4)) {
            this.fourthTab.setVisibility(View.VISIBLE);
        } else {
            this.fourthTab.setVisibility(View.GONE);
        }
        if (this.settings.isSubTabDetailEnabled(5)) {
            this.fifthTab.setVisibility(View.VISIBLE);
        } else {
            this.fifthTab.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the badge only when the value is positive and the tab is enabled. For example, 2.5 on
     * an enabled tab is shown formatted as currency, while 0 or a disabled tab hides it.
     */
    private void showAmountIfEnabled(final double value, final TextView textView, final int tabIndex) {
        if (value > 0.0 && this.settings.isSubTabDetailEnabled(tabIndex)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(CurrencyFormatter.formatCurrency(value));
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Clicks on summary entries go to onSummaryItemClick, which has an empty body, so they have no
     * effect.
     */
    private void setupSummaryList() {
        this.summaryAdapter = new SaleSummaryAdapter(this.activity, this.summaryItems, orderSaleDetail -> DetailViewFragment.onSummaryItemClick(orderSaleDetail));
        this.summaryList.setAdapter(this.summaryAdapter);
        this.summaryAdapter.refresh();
    }

    /**
     * Sets up the first tab and also fixes columnCount: a config value of 4 gives four spans, and
     * a value of 0 gives three.
     */
    private void setupItemList() {
        this.settings = App.getInstance().getDataStore().getViewConfig();
        final int columnSale = this.settings.getColumnSale();
        this.columnCount = columnSale;
        if (columnSale == 0) {
            this.columnCount = 3;
        }
        final StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(this.columnCount, StaggeredGridLayoutManager.VERTICAL);
        // GAP_HANDLING_NONE keeps items in their assigned spans instead of moving them to fill
        // gaps after changes.
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        staggeredGridLayoutManager.invalidateSpanAssignments();
        this.mainList.setLayoutManager(staggeredGridLayoutManager);
        this.mainList.setItemAnimator(new DefaultItemAnimator());
        // onDone submits the single tapped line as an order-sale detail; a long press does
        // nothing.
        this.itemAdapter = new SaleSearchAdapter(this.activity, this.items, new OrderDetailHolder.OrderDetailListener() {
            public void onDone(final OrderSaleDetail orderSaleDetail) {
                final DmPdaWrapKds dmPdaWrapKds = new DmPdaWrapKds();
                dmPdaWrapKds.getListOrderSaleDetails().add(orderSaleDetail);
                DetailViewFragment.this.submitSelection(DetailViewFragment.this.settings.getIpKdsView(), dmPdaWrapKds);
            }

            @Override
            public void onLongPress(OrderSaleDetail orderSaleDetail) {

            }
        });
        // Replaces the shared grid's current adapter, so this tab becomes the one shown.
        this.mainList.setAdapter(this.itemAdapter);
        this.itemAdapter.refresh();
    }

    /**
     * Each setup builds a new adapter over the same backing list, so switching tabs shows the
     * latest fetched data without a new request.
     */
    private void setupOrderList() {
        final StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(this.columnCount, StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        staggeredGridLayoutManager.invalidateSpanAssignments();
        this.mainList.setLayoutManager(staggeredGridLayoutManager);
        this.mainList.setItemAnimator(new DefaultItemAnimator());
        this.orderAdapter = new ItemAdapter(this.activity, this.orderItems, new OrderByNameHolder.OrderByNameListener() {
            public void onItemClick(final OrderSaleDetail orderSaleDetail) {
                // The config is reread on each click so the direct-submit flag is current.
                DetailViewFragment.this.settings = App.getInstance().getDataStore().getViewConfig();
                // When the flag is set, the tapped line is sent at once. Otherwise the item dialog
                // lets the user choose which lines are done.
                if (DetailViewFragment.this.settings.isConfigDetailTableInfoItem()) {
                    final DmPdaWrapKds dmPdaWrapKds = new DmPdaWrapKds();
                    dmPdaWrapKds.getListOrderSaleDetails().add(orderSaleDetail);
                    DetailViewFragment.this.submitSelection(DetailViewFragment.this.settings.getIpKdsView(), dmPdaWrapKds);
                } else {
                    DetailViewFragment.this.showItemDialog(orderSaleDetail);
                }
            }

            public void onItemLongClick(final OrderSaleDetail orderSaleDetail) {
            }
        });
        this.mainList.setAdapter(this.orderAdapter);
        this.orderAdapter.refresh();
    }

    private void setupGroupList() {
        final StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(this.columnCount, StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        staggeredGridLayoutManager.invalidateSpanAssignments();
        this.mainList.setLayoutManager(staggeredGridLayoutManager);
        this.mainList.setItemAnimator(new DefaultItemAnimator());
        // Only a long press on a line submits it; row and item clicks are ignored.
        this.groupAdapter = new GroupAdapter(this.activity, this.groupList, new OrderTypeHolder2.OrderTypeListener() {
            public void onRowClick(final Sale group) {
            }

            public void onItemClick(final SaleDetail2 saleDetail) {
            }

            public void onItemLongClick(final SaleDetail2 saleDetail) {
                final DmPdaWrapKds dmPdaWrapKds = new DmPdaWrapKds();
                dmPdaWrapKds.getListSaleDetails().add(saleDetail);
                DetailViewFragment.this.submitSelection(DetailViewFragment.this.settings.getIpKdsView(), dmPdaWrapKds);
            }
        });
        this.mainList.setAdapter(this.groupAdapter);
        this.groupAdapter.refresh();
    }

    private void setupPendingList() {
        final StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(this.columnCount, StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        staggeredGridLayoutManager.invalidateSpanAssignments();
        this.mainList.setLayoutManager(staggeredGridLayoutManager);
        this.mainList.setItemAnimator(new DefaultItemAnimator());
        // Tapping done on a pending item opens the timed items dialog instead of submitting
        // directly.
        this.itemListAdapter = new SaleProductAdapter(this.activity, this.pendingItems, new OverTimeHolder.OverTimeListener() {
            public void onDone(final OrderSaleDetail orderSaleDetail) {
                DetailViewFragment.this.showItemEditDialog(orderSaleDetail);
            }
        });
        this.mainList.setAdapter(this.itemListAdapter);
        this.itemListAdapter.refresh();
    }

    private void setupTableList() {
        final StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(this.columnCount, StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        staggeredGridLayoutManager.invalidateSpanAssignments();
        this.mainList.setLayoutManager(staggeredGridLayoutManager);
        this.mainList.setItemAnimator(new DefaultItemAnimator());
        // A long press submits one line. The select control opens the table dialog, and the detail
        // control sends the whole table.
        this.tableAdapter = new TableAdapter(this.activity, this.tableGroups, new OrderByTableHolder.OrderByTableListener() {
            public void onItemLongClick(final SaleDetail2 saleDetail) {
                final DmPdaWrapKds dmPdaWrapKds = new DmPdaWrapKds();
                dmPdaWrapKds.getListSaleDetails().add(saleDetail);
                DetailViewFragment.this.submitSelection(DetailViewFragment.this.settings.getIpKdsView(), dmPdaWrapKds);
            }

            public void onItemClick(final SaleDetail2 saleDetail) {

            }

            @Override
            public void onSelectClick(Sale table) {
                DetailViewFragment.this.showTableDialog(table);
            }

            @Override
            public void onDetailClick(Sale table) {
                DetailViewFragment.this.sendTableOrder(table);
            }


        });
        // The adapter goes to the horizontal list or to the shared grid depending on the config;
        // onTablesTabClick shows the matching one.
        if (this.settings.isConfigDetailTableHorizontal()) {
            this.horizontalList.setAdapter(this.tableAdapter);
        } else {
            this.mainList.setAdapter(this.tableAdapter);
        }
        this.tableAdapter.refresh();
    }

    /**
     * Binds the five tabs in order to items, tables, orders, groups and pending; the intro image
     * opens the management screen.
     */
    private void bindTabClicks() {
        this.firstTab.setOnClickListener(this::onItemsTabClick);
        this.secondTab.setOnClickListener(this::onTablesTabClick);
        this.thirdTab.setOnClickListener(this::onOrdersTabClick);
        this.fourthTab.setOnClickListener(this::onGroupsTabClick);
        this.fifthTab.setOnClickListener(this::onPendingTabClick);
        this.introImage.setOnClickListener(this::onIntroClick);
    }

    /**
     * Fires five requests with no ordering between them, and each response updates only its own
     * list and badge. Uses the settings held now, unlike reloadAllData, which rereads them first.
     */
    private void loadAllData() {
        final String ipKdsView = this.settings.getIpKdsView();
        fetchOrders(ipKdsView);
        fetchTables(ipKdsView);
        fetchGroups(ipKdsView);
        fetchOrderSummary(ipKdsView);
        fetchPendingItems(ipKdsView);
    }

    /**
     * Any exception while unregistering is swallowed so view teardown continues.
     */
    private void unregisterRefreshReceiver() {
        try {
            LocalBroadcastManager.getInstance(this.activity).unregisterReceiver(this.refreshReceiver);
        } catch (Exception ex) {
        }
    }

    /**
     * The progress indicator is hidden on success and on failure. A failed submit also shows a
     * short message.
     */
    private void submitSelection(final String hostAddress, final DmPdaWrapKds dmPdaWrapKds) {
        this.showProgress(this.activity);
        // Builds a Retrofit client for the given host on every call. The response is only cast to
        // StringResponse; its contents are not read.
        new ApiRequest().enqueue(RetrofitClient.createRetrofitForHost(hostAddress).create(KdsDineApi.class).submitDoneItems(dmPdaWrapKds),
                response -> DetailViewFragment.this.onSubmitSucceeded((StringResponse) response),
                apiException -> DetailViewFragment.this.onSubmitFailed(apiException));
    }

    // Groups the lines of each table by item type.
    private void mergeLinesPerTable(ArrayList tables) {
        Iterator tableIterator = tables.iterator();
        while (tableIterator.hasNext()) {
            Sale table = (Sale) tableIterator.next();
            // Uses a fresh map and group list per table, so lines of the same type in different
            // tables never share a group.
            HashMap groupsByTypeId = new HashMap();
            ArrayList typeGroups = new ArrayList();
            Iterator detailIterator = table.getSaleDetails().iterator();
            while (detailIterator.hasNext()) {
                mergeProductLine((SaleDetail2) detailIterator.next(), groupsByTypeId, typeGroups);
            }
            // Stores the grouped view alongside the flat sale details, which stay unchanged.
            table.setWrapSaleDetails(typeGroups);
        }
    }
    /**
     * On failure nothing is cleared, so the table tab keeps its previous data.
     */
    private void fetchTables(final String hostAddress) {
        new ApiRequest().enqueue(RetrofitClient.createRetrofitForHost(hostAddress).create(KdsDineApi.class).getDetailTables(),
                response -> DetailViewFragment.this.onTablesLoaded((OrderSaleDetailResponse) response),
                apiException -> DetailViewFragment.onTablesFailed(apiException));
    }
    private void onOrdersLoaded(OrderSaleDetailResponse orderSaleDetailResponse) {
        applyOrders(orderSaleDetailResponse.getData());
    }

    private static void onOrdersFailed(ApiException apiException) {
    }

    /**
     * Rebuilds the item tab. A null list leaves it empty, and an empty list also stops the printer
     * manager's sound. The badge shows the summed quantity; for example, quantities 1, 2 and 0.5
     * give 3.5.
     */
    private void applyOrders(ArrayList orderSaleDetails) {
        this.items.clear();
        double totalQuantity = 0.0;
        if (orderSaleDetails != null) {
            Iterator iterator = orderSaleDetails.iterator();
            while (iterator.hasNext()) {
                totalQuantity += ((OrderSaleDetail) iterator.next()).getQuantity();
            }
            if (orderSaleDetails.size() == 0) {
                App.getInstance().getPrinterManager().stopSound();
            }
            this.items.addAll(orderSaleDetails);
        }
        // Collections.sort is stable, so the second sort sets the main order and the first only
        // breaks ties. Lines of done sales come first, and within each part done lines come before
        // open ones.
        Collections.sort(this.items, (a, b) -> this.compareItemsByPrimary((OrderSaleDetail) a, (OrderSaleDetail) b));
        Collections.sort(this.items, (a, b) -> this.compareItemsBySecondary((OrderSaleDetail) a, (OrderSaleDetail) b));

        this.showAmountIfEnabled(totalQuantity, this.notifyCount1, 1);
        this.itemAdapter.refresh();
    }

    /**
     * The arguments to Boolean.compare are swapped so true sorts before false: a done line
     * compared with an open one returns -1.
     */
    private int compareItemsByPrimary(final OrderSaleDetail first, final OrderSaleDetail second) {
        return Boolean.compare(this.saleBusiness.isSaleDetailDone(second.getTranId(), second.getItemId()), this.saleBusiness.isSaleDetailDone(first.getTranId(), first.getItemId()));
    }

    /**
     * Uses the same reversed compare, but on the whole sale's done flag.
     */
    private int compareItemsBySecondary(final OrderSaleDetail first, final OrderSaleDetail second) {
        return Boolean.compare(this.saleBusiness.isSaleDone(second.getTranId()), this.saleBusiness.isSaleDone(first.getTranId()));
    }
    private void fetchOrders(final String hostAddress) {
        new ApiRequest().enqueue(RetrofitClient.createRetrofitForHost(hostAddress).create(KdsDineApi.class).getDetailItems(),
                response -> DetailViewFragment.this.onOrdersLoaded((OrderSaleDetailResponse) response),
                apiException -> DetailViewFragment.onOrdersFailed(apiException));
    }

    private void fetchGroups(final String hostAddress) {
        new ApiRequest().enqueue(RetrofitClient.createRetrofitForHost(hostAddress).create(KdsDineApi.class).getDetailItemTypes(),
                response -> DetailViewFragment.this.onGroupsLoaded((OrderSaleDetailResponse) response),
                apiException -> DetailViewFragment.onGroupsFailed(apiException));
    }

    private void onGroupsLoaded(OrderSaleDetailResponse orderSaleDetailResponse) {
        applyGroups(orderSaleDetailResponse.getData());
    }

    private static void onGroupsFailed(ApiException apiException) {
    }

    /**
     * Builds one group per run of consecutive lines with the same item type id. Each line is
     * compared only with the last group, so types A, A, B, A give three groups of sizes 2, 1 and
     * 1.
     */
    private void applyGroups(ArrayList orderSaleDetails) {
        this.groupList.clear();
        Iterator iterator = orderSaleDetails.iterator();
        while (iterator.hasNext()) {
            OrderSaleDetail orderSaleDetail = (OrderSaleDetail) iterator.next();
            if (this.groupList == null || this.groupList.isEmpty()) {
                addGroupFromOrder(orderSaleDetail);
            } else {
                Sale lastGroup = (Sale) this.groupList.get(this.groupList.size() - 1);
                if (lastGroup.getItemTypeId().equals(orderSaleDetail.getItemTypeId())) {
                    // Table and employee are copied onto the line so each line can carry them
                    // inside the group.
                    SaleDetail2 saleDetail = orderSaleDetail.getData();
                    saleDetail.setEmployeeName(orderSaleDetail.getEmployeeName());
                    saleDetail.setTableName(orderSaleDetail.getTableName());
                    saleDetail.setTableId(orderSaleDetail.getTableId());
                    lastGroup.getSaleDetails().add(orderSaleDetail.getData());
                } else {
                    addGroupFromOrder(orderSaleDetail);
                }
            }
        }
        // The badge counts groups, not lines.
        this.showAmountIfEnabled(this.groupList.size(), this.notifyCount4, 4);
        this.groupAdapter.refresh();
    }

    /**
     * The group header takes the first line's sale, table and type fields; later lines in the run
     * only add their details.
     */
    private void addGroupFromOrder(final OrderSaleDetail item) {
        Sale group = Sale.newInstance();
        group.setTranId(item.getTranId());
        group.setTableName(item.getTableName());
        group.setTableId(item.getTableId());
        group.setSourceDeli(item.getSourceId());
        group.setEmployeeName(item.getEmployeeName());
        group.setDeviceCode(item.getDeviceCode());
        SaleDetail2 saleDetail = item.getData();
        saleDetail.setEmployeeName(item.getEmployeeName());
        saleDetail.setTableName(item.getTableName());
        saleDetail.setTableId(item.getTableId());
        group.getSaleDetails().add(saleDetail);
        group.setItemTypeId(item.getItemTypeId());
        group.setItemTypeName(item.getItemTypeName());
        this.groupList.add(group);
    }

    private void fetchPendingItems(final String hostAddress) {
        new ApiRequest().enqueue(RetrofitClient.createRetrofitForHost(hostAddress).create(KdsDineApi.class).getDetailOverTime(),
                response -> DetailViewFragment.this.onPendingLoaded((OrderSaleDetailResponse) response),
                apiException -> DetailViewFragment.onPendingFailed(apiException));
    }

    private void onPendingLoaded(OrderSaleDetailResponse orderSaleDetailResponse) {
        applyPendingItems(orderSaleDetailResponse.getData());
    }

    private static void onPendingFailed(ApiException apiException) {
    }

    /**
     * Keeps the server's order. The badge is the summed quantity of the pending lines.
     */
    private void applyPendingItems(ArrayList orderSaleDetails) {
        this.pendingItems.clear();
        this.pendingItems.addAll(orderSaleDetails);
        Iterator iterator = this.pendingItems.iterator();
        double totalQuantity = 0.0;
        while (iterator.hasNext()) {
            totalQuantity += ((OrderSaleDetail) iterator.next()).getQuantity();
        }
        showAmountIfEnabled(totalQuantity, this.notifyCount5, 5);
        this.itemListAdapter.refresh();
    }

    /**
     * Only the items tab shows the summary strip; every other tab hides it.
     */
    private void onItemsTabClick(final View view) {
        this.resetTabHighlights();
        this.highlightTab(view, this.filterLabel1);
        this.setupItemList();
        this.summaryList.setVisibility(View.VISIBLE);
        this.horizontalList.setVisibility(View.GONE);
        this.mainList.setVisibility(View.VISIBLE);
    }

    private void onIntroClick(final View view) {
        ManagementTabletActivity.start(this.activity);
    }

    private void onPendingTabClick(final View view) {
        this.horizontalList.setVisibility(View.GONE);
        this.mainList.setVisibility(View.VISIBLE);
        this.resetTabHighlights();
        this.highlightTab(view, this.filterLabel5);
        this.setupPendingList();
        this.summaryList.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.registerRefreshReceiver();
        this.setupSummaryList();
        this.setupTableList();
        this.setupOrderList();
        this.setupGroupList();
        this.setupPendingList();
        this.setupItemList();
        this.loadAllData();
        this.bindTabClicks();
        this.updateTabVisibility();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_detail_view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        saleBusiness=App.getInstance().getOrderBusiness();
        prefs2= SaleDetailLog.getInstance(this.activity);
        settings = App.getInstance().getDataStore().getViewConfig();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onDestroyView() {
        // The receiver is tied to the view's lifetime: it is registered in onViewCreated and
        // removed here.
        super.onDestroyView();
        this.unregisterRefreshReceiver();
    }
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        this.rootView = super.onCreateView(layoutInflater, viewGroup, bundle);
        this.mainList = this.rootView.findViewById(R.id.list_item);
        this.summaryList = this.rootView.findViewById(R.id.list_summary);
        this.summaryList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL));
        this.firstTab = this.rootView.findViewById(R.id.tab1);
        this.secondTab = this.rootView.findViewById(R.id.tab2);
        this.thirdTab = this.rootView.findViewById(R.id.tab3);
        this.fourthTab = this.rootView.findViewById(R.id.tab4);
        this.fifthTab = this.rootView.findViewById(R.id.tab5);
        this.filterLabel1 = this.rootView.findViewById(R.id.fillter1);
        this.filterLabel2 = this.rootView.findViewById(R.id.fillter2);
        this.filterLabel3 = this.rootView.findViewById(R.id.fillter3);
        this.filterLabel4 = this.rootView.findViewById(R.id.fillter4);
        this.filterLabel5 = this.rootView.findViewById(R.id.fillter5);
        this.notifyCount1 = this.rootView.findViewById(R.id.notifi_fillter1);
        this.notifyCount2 = this.rootView.findViewById(R.id.notifi_fillter2);
        this.notifyCount3 = this.rootView.findViewById(R.id.notifi_fillter3);
        this.notifyCount4 = this.rootView.findViewById(R.id.notifi_fillter4);
        this.notifyCount5 = this.rootView.findViewById(R.id.notifi_fillter5);
        this.introImage = this.rootView.findViewById(R.id.intro);
        this.horizontalList = this.rootView.findViewById(R.id.list_item_horizone);
        this.horizontalList.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
        return this.rootView;
    }
    private void onSummaryLoaded(OrderSaleDetailResponse orderSaleDetailResponse) {
        applySummaryOrders(orderSaleDetailResponse.getData());
    }

    private static void onSummaryFailed(ApiException apiException) {

    }
    /**
     * The group-items response feeds both the summary strip and the order tab, so both adapters
     * are refreshed. Badge 3 shows the summed quantity.
     */
    private void applySummaryOrders(ArrayList orderSaleDetails) {
        this.summaryItems.clear();
        this.orderItems.clear();
        double totalQuantity = 0.0;
        for (Object orderSaleDetail : orderSaleDetails) {
            totalQuantity += ((OrderSaleDetail) orderSaleDetail).getQuantity();
        }
        this.orderItems.addAll(orderSaleDetails);
        this.summaryItems.addAll(orderSaleDetails);
        this.summaryAdapter.refresh();
        this.orderAdapter.refresh();
        showAmountIfEnabled(totalQuantity, this.notifyCount3, 3);
    }

    private void fetchOrderSummary(final String hostAddress) {
        new ApiRequest().enqueue(RetrofitClient.createRetrofitForHost(hostAddress).create(KdsDineApi.class).getDetailGroupItems(),
                response -> DetailViewFragment.this.onSummaryLoaded((OrderSaleDetailResponse) response),
                apiException -> DetailViewFragment.onSummaryFailed(apiException));
    }

    /**
     * Shows the order list on the shared grid and hides the horizontal list and the summary strip.
     */
    private void onOrdersTabClick(final View view) {
        this.horizontalList.setVisibility(View.GONE);
        this.mainList.setVisibility(View.VISIBLE);
        this.resetTabHighlights();
        this.highlightTab(view, this.filterLabel3);
        this.setupOrderList();
        this.summaryList.setVisibility(View.GONE);
    }

    private void onGroupsTabClick(final View view) {
        this.horizontalList.setVisibility(View.GONE);
        this.mainList.setVisibility(View.VISIBLE);
        this.resetTabHighlights();
        this.highlightTab(view, this.filterLabel4);
        this.setupGroupList();
        this.summaryList.setVisibility(View.GONE);
    }

    /**
     * The table tab is the only one that can show the horizontal list. The config flag picks that
     * list or the shared grid, matching where setupTableList put the adapter.
     */
    private void onTablesTabClick(final View view) {
        this.resetTabHighlights();
        this.highlightTab(view, this.filterLabel2);
        this.setupTableList();
        this.summaryList.setVisibility(View.GONE);
        if (this.settings.isConfigDetailTableHorizontal()) {
            this.horizontalList.setVisibility(View.VISIBLE);
            this.mainList.setVisibility(View.GONE);
        } else {
            this.horizontalList.setVisibility(View.GONE);
            this.mainList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets all five tabs to the unselected border and text color.
     */
    private void resetTabHighlights() {
        this.firstTab.setBackgroundResource(R.drawable.border_color_ee);
        this.secondTab.setBackgroundResource(R.drawable.border_color_ee);
        this.thirdTab.setBackgroundResource(R.drawable.border_color_ee);
        this.fourthTab.setBackgroundResource(R.drawable.border_color_ee);
        this.fifthTab.setBackgroundResource(R.drawable.border_color_ee);
        this.filterLabel1.setTextColor(this.activity.getResources().getColor(R.color.text_36));
        this.filterLabel2.setTextColor(this.activity.getResources().getColor(R.color.text_36));
        this.filterLabel3.setTextColor(this.activity.getResources().getColor(R.color.text_36));
        this.filterLabel4.setTextColor(this.activity.getResources().getColor(R.color.text_36));
        this.filterLabel5.setTextColor(this.activity.getResources().getColor(R.color.text_36));
    }

    private void mergeProductLine(final SaleDetail2 saleDetail, final Map groupsByTypeId, final ArrayList typeGroups) {
        // The map is keyed by item type id, so all lines of one type in a sale end up in one
        // group. typeGroups keeps the groups in order of first appearance.
        final SaleTypeGroup typeGroup = (SaleTypeGroup) groupsByTypeId.get(saleDetail.getItemTypeId());
        if (typeGroup == null) {
            final SaleTypeGroup newTypeGroup = new SaleTypeGroup();
            newTypeGroup.setItemTypeId2(saleDetail.getItemTypeId());
            newTypeGroup.setItemTypeName(saleDetail.getItemTypeName());
            final ArrayList saleDetails = new ArrayList();
            saleDetails.add(saleDetail);
            newTypeGroup.setSaleDetails(saleDetails);
            typeGroups.add(newTypeGroup);
            groupsByTypeId.put(saleDetail.getItemTypeId(), newTypeGroup);
        } else {
            typeGroup.getSaleDetails().add(saleDetail);
        }
    }

    private static void onSummaryItemClick(final OrderSaleDetail orderSaleDetail) {
    }

    private void onTablesLoaded(OrderSaleDetailResponse orderSaleDetailResponse) {
        applyTables(orderSaleDetailResponse.getData());
    }

    private static void onTablesFailed(ApiException apiException) {
    }


    /**
     * A successful submit reloads every tab, since one done line can change items, tables, groups
     * and counts.
     */
    private void onSubmitSucceeded(StringResponse stringResponse) {
        this.hideProgress();
        this.reloadAllData();
    }

    /**
     * Puts done sales first, because compare(second, first) sorts true before false.
     */
    private int compareTablesByFlag(final Sale first, final Sale second) {
        return Boolean.compare(this.saleBusiness.isSaleDone(second.getTranId()), this.saleBusiness.isSaleDone(first.getTranId()));
    }

    /**
     * Sorts oldest first: a sale at 1000 ms compared with one at 2000 ms gives -1.
     */
    private static int compareTablesByTime(final Sale first, final Sale second) {
        return Long.compare(first.getTranDateSale(), second.getTranDateSale());
    }
    /**
     * The toast joins the network error string with the exception message.
     */
    private void onSubmitFailed(ApiException apiException) {
        this.hideProgress();
        ToastUtil.show(this.activity, App.getInstance().getString2(R.string.error_network) + ": " + apiException.getMessage());
    }

    /**
     * Rereads the config first so a changed host address is used, then fires the same five
     * requests as loadAllData.
     */
    private void reloadAllData() {
        this.settings = App.getInstance().getDataStore().getViewConfig();
        final String ipKdsView = this.settings.getIpKdsView();
        fetchOrders(ipKdsView);
        fetchTables(ipKdsView);
        fetchGroups(ipKdsView);
        fetchOrderSummary(ipKdsView);
        fetchPendingItems(ipKdsView);
    }
    /**
     * Groups consecutive lines with the same tranId into one table. Only the last table is
     * checked, so a transaction interrupted by another one gives two tables.
     */
    private void applyTables(ArrayList orderSaleDetails) {
        this.tableGroups.clear();
        Iterator iterator = orderSaleDetails.iterator();
        while (iterator.hasNext()) {
            OrderSaleDetail orderSaleDetail = (OrderSaleDetail) iterator.next();
            AppLogger.logDebug(this.tag, "Table name: " + orderSaleDetail.getTableName() + "|" + DateTimeUtils.dateTimeSecondsDashFormat.format(orderSaleDetail.getTranDateSale()));
            if (this.tableGroups == null || this.tableGroups.isEmpty()) {
                addTableFromOrder(orderSaleDetail);
            } else {
                Sale lastTable = (Sale) this.tableGroups.get(this.tableGroups.size() - 1);
                if (lastTable.getTranId().equals(orderSaleDetail.getTranId())) {
                    // A line joining an existing table gets its call-order time from the sale
                    // time.
                    orderSaleDetail.getData().setTimeCallOrder(orderSaleDetail.getTranDateSale());
                    lastTable.getSaleDetails().add(orderSaleDetail.getData());
                } else {
                    addTableFromOrder(orderSaleDetail);
                }
            }
        }
        // Type grouping runs after all lines are placed, so each table's groups include every one
        // of its lines.
        mergeLinesPerTable(this.tableGroups);
        // These are stable sorts again, so the done-flag sort decides and older sales come first
        // within the done and open parts. For example, open at 2000, done at 3000 and open at 1000
        // end as done 3000, open 1000, open 2000.
        Collections.sort(this.tableGroups, (a, b) -> DetailViewFragment.compareTablesByTime((Sale) a, (Sale) b));
        Collections.sort(this.tableGroups, (a, b) -> this.compareTablesByFlag((Sale) a, (Sale) b));

        // The badge shows the number of tables, not lines.
        this.showAmountIfEnabled(this.tableGroups.size(), this.notifyCount2, 2);
        this.tableAdapter.refresh();
    }
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getStringExtra("VALUE").equals("REFRESH_TAB")) {
                // The reload is posted 500 ms later on the fragment's handler instead of running
                // inside onReceive.
                DetailViewFragment.this.handler.postDelayed(new Runnable() {
                    public void run() {
                        DetailViewFragment.this.reloadAllData();
                    }
                }, 500L);
            }
        }
    }
}
