/*
 * Shows the kitchen's open cooking items in five switchable views on one screen: a flat item list
 * with a summary strip, items grouped by order, items summed by name, items grouped by item type,
 * and items past their time limit. Each view has a final list field that the build methods clear
 * and refill from SaleDetailLog queries, an adapter created in setupFilterTab, and a tab whose
 * badge shows a count. Marking items done, partial quantities, dialog saves, a cleared search and
 * REFRESH_TAB broadcasts all end in refreshData, which rebuilds every list and sends message 1 so
 * the handler notifies the adapters and badges. The chosen tab is kept in prefs under
 * FILLTER_TYPE, which both the first layout and the search filter read.
 */
package com.norrevik.fabikds.fragment.kdsdine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.bussiness.SaleCache;
import com.norrevik.fabikds.customview.CustomLinearLayoutManager;
import com.norrevik.fabikds.customview.CustomStaggeredGridLayoutManager;
import com.norrevik.fabikds.fragment.BaseFragment;
import com.norrevik.fabikds.fragment.dialog.ItemByTableDialog;
import com.norrevik.fabikds.fragment.dialog.ReturnQuantityDialog;
import com.norrevik.fabikds.fragment.dialog.TableDetailDialog;
import com.norrevik.fabikds.fragment.dialog.TimedItemsDialog;
import com.norrevik.fabikds.holder.OrderByNameHolder;
import com.norrevik.fabikds.holder.OrderByTableHolder;
import com.norrevik.fabikds.holder.OrderDetailHolder;
import com.norrevik.fabikds.holder.OrderTypeHolder2;
import com.norrevik.fabikds.holder.OverTimeHolder;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;
import com.norrevik.fabikds.model.sale.Sale;
import com.norrevik.fabikds.model.sale.SaleDetail2;
import com.norrevik.fabikds.model.sale.SaleTypeGroup;
import com.norrevik.fabikds.util.AppLogger;
import com.norrevik.fabikds.util.CurrencyFormatter;
import com.norrevik.fabikds.util.TourGuide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import app.adapter.GroupAdapter;
import app.adapter.ItemAdapter;
import app.adapter.SaleProductAdapter;
import app.adapter.SaleSearchAdapter;
import app.adapter.SaleSummaryAdapter;
import app.adapter.TableAdapter;
import app.database.SaleDetailLog;
import broadcast.BroadcastActions;
import app.model.config.ViewConfig;
import app.tracking.KdsStatusSender;

public class SaleDetailFragment extends BaseFragment
{
    private View rootView;
    private RecyclerView detailRecycler;
    private RecyclerView summaryRecycler;
    private RecyclerView tableRecycler;
    private RecyclerView itemTypeRecycler;
    private RecyclerView itemRecycler;
    private RecyclerView overTimeRecycler;

    private ItemAdapter itemAdapter;
    private TableAdapter tableAdapter;
    private GroupAdapter itemTypeAdapter;
    private SaleSearchAdapter detailAdapter;
    private SaleProductAdapter overTimeAdapter;
    private SaleSummaryAdapter summaryAdapter;

    /**
     * Rows of the flat item tab, filled by loadDetailData; final, so reloads clear and refill this
     * same list instead of replacing it.
     */
    private final ArrayList<OrderSaleDetail> detailList = new ArrayList<>();
    /**
     * Rows of the summary strip: the same row objects as itemList, plus topping rows when the view
     * config asks for them.
     */
    private final ArrayList<OrderSaleDetail> summaryList = new ArrayList<>();
    /**
     * Column count for the grid layouts, read from the view config in setupFilterTab, where 0
     * becomes 3; it must be set before any setup method builds a grid.
     */
    private int columnCount = 0;
    private View itemTab, tableTab, detailTab, overTimeTab, itemTypeTab;
    private TextView itemTabLabel, tableTabLabel, detailTabLabel, overTimeTabLabel, itemTypeTabLabel;
    private TextView itemCountText, tableCountText, detailCountText, overTimeCountText, itemTypeCountText;
    /**
     * Source of the sale and detail done flags used by every sort comparator; set in onCreate.
     */
    private SaleCache dateHelper;
    /**
     * One Sale per run of consecutive items with the same tranId, built by buildTableOrders.
     */
    private final ArrayList<Sale> tableList = new ArrayList<>();
    /**
     * Per-item-name summary rows for the item tab, each carrying its matching cooking details.
     */
    private final ArrayList<OrderSaleDetail> itemList = new ArrayList<>();
    /**
     * One Sale per run of consecutive items with the same item type id, built by
     * buildDetailOrders.
     */
    private final ArrayList<Sale> itemTypeList = new ArrayList<>();
    /**
     * Items past their time limit, merged by itemId with summed quantities.
     */
    private final ArrayList<OrderSaleDetail> overTimeList = new ArrayList<>();
    private boolean filtering = false;
    private TextView searchField ;
    private View clearButton;
    private ViewConfig config;
    private ReloadReceiver reloadReceiver;
    private OnDataChangedListener listener;
    /**
     * Latest search text, set by onSearchChanged and read when searchRunnable fires; empty means
     * no filter.
     */
    public String searchText ="";
    private SaleDetailLog saleRepository;
    private ImageView introImage;

    /**
     * Called after each refreshData rebuild so the host can react to changed cooking data.
     */
    public interface OnDataChangedListener {
        void onDataChanged();
    }
    /**
     * The listener is kept only in this field, not in the arguments bundle, so a fragment created
     * another way has none; refreshData checks for null before calling it.
     */
    public static SaleDetailFragment newInstance(OnDataChangedListener listener) {
        SaleDetailFragment fragment = new SaleDetailFragment();
        fragment.listener = listener;
        return fragment;
    }

    /**
     * Reloads on the main thread, like the first load in setupFilterTab, so reloads run one at a
     * time and the views never read lists that another reload is refilling.
     */
    private void refreshData() {

        // The views are updated afterwards through the handler message.
        reloadUi();

        // The listener is told once the lists are rebuilt, before the views show them.
        if (listener != null) {
            listener.onDataChanged();
        }
    }
    /**
     * Highlights one tab; callers run resetTabStyles first so only one tab looks selected.
     */
    private void selectTab(View tabView, TextView tabLabel) {
        tabView.setBackgroundResource(R.drawable.border_color_0560a61a_stroke);
        tabLabel.setTextColor(activity.getResources().getColor(R.color.O05EA5));
    }
    /**
     * Drops the broadcast receiver together with the view, since the reloads it triggers end in
     * adapter and badge updates.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterReceiver();
    }
    /**
     * Runs on the handler after the 700 ms debounce in onSearchChanged. Non-empty text filters
     * only the tab named by the FILLTER_TYPE pref, and only if that sub tab is enabled in the view
     * config (1 detail, 2 table, 3 item, 4 item type, 5 over time); the matching adapter's filter
     * gets that tab's full list as its source. Empty text instead hides the clear button and
     * reloads every list.
     */
    protected Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {

            if ( searchText.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
                Filter filter = null;
                // Defaults to the detail tab when no tab was ever chosen.
                String filterType = prefs.getString("FILLTER_TYPE", "FILLTER_DETAIL");
                if(config.isSubTabDetailEnabled(1)  && "FILLTER_DETAIL".equals(filterType)) {
                    if (detailAdapter != null)
                        filter =  detailAdapter.getFilter(detailList);
                }else if(config.isSubTabDetailEnabled(2) && "FILLTER_TABLE".equals(filterType) ){
                    if (tableAdapter != null)
                        filter =  tableAdapter.getFilter(tableList);
                }else if(config.isSubTabDetailEnabled(3) && "FILLTER_ITEM".equals(filterType)){
                    if (itemAdapter != null)
                        filter =  itemAdapter.getFilter(itemList);
                }else if(config.isSubTabDetailEnabled(4) && "FILLTER_ITEM_TYPE".equals(filterType) ){
                    if (itemTypeAdapter != null)
                        filter =  itemTypeAdapter.getFilter(itemTypeList);
                }else{
                    // Reached when no earlier branch matched, for example FILLTER_DETAIL with sub
                    // tab 1 disabled; anything but an enabled over-time tab returns with no
                    // filtering while the clear button stays shown.
                    if(config.isSubTabDetailEnabled(5) && "FILLTER_OVER_TIME".equals(filterType)){
                        if (overTimeAdapter != null)
                            filter = overTimeAdapter.getFilter(overTimeList);
                    }else return;
                }

                // The filter stays null when the chosen tab's adapter was never created.
                if(filter!=null)
                    filter.filter(searchText);

            } else {
                clearButton.setVisibility(View.GONE);
                // Rebuilding from the repository restores the unfiltered rows after a search is
                // cleared.
                refreshData();
            }
        }
    };
    /**
     * Puts the flat item list into a vertical grid of columnCount columns. Tapping done on a row
     * marks that detail done in the repository, reports it through KdsStatusSender and reloads
     * every tab; a long press opens the partial quantity dialog for the row's detail.
     */
    private void setupDetailList() {

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(columnCount, LinearLayoutManager.VERTICAL);
        detailRecycler.setLayoutManager(layoutManager);


            detailAdapter = new SaleSearchAdapter(activity, detailList, new OrderDetailHolder.OrderDetailListener() {

                @Override
                public void onDone(OrderSaleDetail item) {
                    saleRepository.markDetailDone(item);
                    KdsStatusSender.trackItem(item);
                    refreshData();

                }

                @Override
                public void onLongPress(OrderSaleDetail data) {
                    openSaleDetail(data.getData());

                }
            });

            detailRecycler.setAdapter(detailAdapter);
            detailAdapter.notifyDataSetChanged();


    }
    /**
     * Refills detailList with every cooking item and stops the printer manager's sound when none
     * are left. The two sorts run in turn and Collections.sort is stable, so the second sort is
     * the main key: rows whose whole sale is done come first, within each part rows whose own
     * detail is done come first, and ties keep the repository's order.
     */
    private void loadDetailData() {
        detailList.clear();
        ArrayList items = saleRepository.getCookingItems();
        if(items!=null) {
            // Only an empty, non-null result stops the sound; a null result leaves the list empty
            // without touching the sound.
            if(items.size() == 0){
                App.getInstance().getPrinterManager().stopSound();
            }
            detailList.addAll(items);
        }
        Collections.sort(detailList, (a, b) -> compareDetailByStatus(a, b));
        Collections.sort(detailList, (a, b) -> compareDetailByTime(a, b));

    }
    /**
     * Oldest transaction first, by tranDateSale; used as the fallback for the table sort before
     * API 24.
     */
    private static int compareOrderByTime(Sale a, Sale b) {

        return Long.compare(a.getTranDateSale(), b.getTranDateSale());
    }
    /**
     * Arguments are swapped so a done sale sorts before an open one: a done and b open gives
     * Boolean.compare(false, true), a negative value, so a goes first.
     */
    private int compareOrderByStatus(Sale a, Sale b) {

        return Boolean.compare(dateHelper.isSaleDone(b.getTranId()), dateHelper.isSaleDone(a.getTranId()));
    }
    /**
     * Builds itemTypeList from the items the repository returns by type. Only consecutive items
     * with the same item type id share a Sale, so the grouping relies on that query's order; a
     * type that reappears after another type starts a new Sale. Each detail gets the employee,
     * table and call time of its row before it is added, so the item type cards can show them.
     */
    private void buildDetailOrders() {
        itemTypeList.clear();
       ArrayList list = saleRepository.getCookingItemsByType() ;
        for (OrderSaleDetail item : (ArrayList<OrderSaleDetail>) list) {
            if (!itemTypeList.isEmpty()) {
                Sale last = itemTypeList.get(itemTypeList.size() - 1);
                if (last.getItemTypeId().equals(item.getItemTypeId())) {
                    SaleDetail2 saleDetail = item.getData();
                    saleDetail.setEmployeeName(item.getEmployeeName());
                    saleDetail.setTableName(item.getTableName());
                    saleDetail.setTableId(item.getTableId());
                    saleDetail.setTimeCallOrder(item.getTranDateSale());
                    last.getSaleDetails().add(item.getData());

                    // Skips addDetailOrder, which would open a new group.
                    continue;
                }
            }
            addDetailOrder(item);
        }

    }
    /**
     * Done details first, by the same swapped-argument rule as compareOrderByStatus, looked up by
     * tranId and itemId.
     */
    private int compareDetailByStatus(OrderSaleDetail a, OrderSaleDetail b) {
        return Boolean.compare(dateHelper.isSaleDetailDone(b.getTranId(), b.getItemId()), dateHelper.isSaleDetailDone(a.getTranId(), a.getItemId()));
    }
    /**
     * Compares whole-sale done state, not time: rows of a done sale sort ahead of rows of an open
     * one.
     */
    private int compareDetailByTime(OrderSaleDetail a, OrderSaleDetail b) {

        return Boolean.compare(dateHelper.isSaleDone(b.getTranId()), dateHelper.isSaleDone(a.getTranId()));
    }
    /**
     * Builds the item tab. The layout is a horizontal strip only when both the table-info-item and
     * horizontal options are on; otherwise it is a grid of columnCount columns.
     */
    private void setupItemList() {

        RecyclerView.LayoutManager layoutManager;
        if(config.isConfigDetailTableInfoItem() && config.isConfigDetailTableHorizontal()){

            layoutManager = new CustomLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        }else {
            layoutManager = new CustomStaggeredGridLayoutManager(columnCount, LinearLayoutManager.VERTICAL);
        }
        itemRecycler.setLayoutManager(layoutManager);

        itemAdapter = new ItemAdapter(activity, itemList, new OrderByNameHolder.OrderByNameListener() {
            @Override
            public void onItemClick(OrderSaleDetail item) {


                // Re-reads the view config at tap time, so a change to the option applies without
                // rebuilding the adapter. With it on, a tap marks the summary row done through
                // markDetailDone and reports it; otherwise the row opens TableDetailDialog to pick
                // details.
                config = App.getInstance().getDataStore().getViewConfig();
                if(config.isConfigDetailTableInfoItem()){
                    saleRepository.markDetailDone(item);
                    KdsStatusSender.trackItem(item);
                    refreshData();

                }else{

                    showSaleItemDialog(item);

                }
            }

            @Override
            public void onItemLongClick(OrderSaleDetail item) {
                openSaleDetail(item.getData());
            }

        });

        itemRecycler.setAdapter(itemAdapter);
        itemAdapter.notifyDataSetChanged();

    }
    /**
     * Starts a table card from the first item of a transaction, copying its order-level fields;
     * later items of the same tranId are appended by buildTableOrders.
     */
    private void addTableOrder(OrderSaleDetail item) {
        Sale order = Sale.newInstance();
        order.setTranId(item.getTranId());
        order.setTableName(item.getTableName());
        order.setTableId(item.getTableId());
        order.setTranDateSale(item.getTranDateSale());
        order.setSourceDeli(item.getSourceId());
        order.setEmployeeName(item.getEmployeeName());
        order.setDeviceCode(item.getDeviceCode());
        item.getData().setTimeCallOrder(item.getTranDateSale());
        order.getSaleDetails().add(item.getData());
        tableList.add(order);
    }

    /**
     * Starts an item type group from its first item. The Sale's tranId, table and employee come
     * from this first item only, although later items in the group may belong to other orders.
     */
    private void addDetailOrder(OrderSaleDetail item) {
        Sale order = Sale.newInstance();
        order.setTranId(item.getTranId());
        order.setTableName(item.getTableName());
        order.setTableId(item.getTableId());
        order.setSourceDeli(item.getSourceId());
        order.setEmployeeName(item.getEmployeeName());
        order.setDeviceCode(item.getDeviceCode());

        SaleDetail2 saleDetail = item.getData();
        saleDetail.setEmployeeName(item.getEmployeeName());
        saleDetail.setTableName(item.getTableName());
        saleDetail.setTableId(item.getTableId());
        saleDetail.setTimeCallOrder(item.getTranDateSale());

        order.getSaleDetails().add(saleDetail);
        order.setItemTypeId(item.getItemTypeId());
        order.setItemTypeName(item.getItemTypeName());
        itemTypeList.add(order);
    }
    /**
     * Item type groups scroll horizontally. Tapping one detail marks it done through markItemDone
     * and reloads, with no KdsStatusSender report; row taps do nothing.
     */
    private void setupItemTypeList() {

        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        itemTypeRecycler.setLayoutManager(layoutManager);

        itemTypeAdapter = new GroupAdapter(activity, itemTypeList, new OrderTypeHolder2.OrderTypeListener() {
            @Override
            public void onItemLongClick(SaleDetail2 saleDetail) {
                openSaleDetail(saleDetail);
            }

            @Override
            public void onRowClick(final Sale fTable) {

            }

            @Override
            public void onItemClick(SaleDetail2 saleDetail) {
                saleRepository.markItemDone(saleDetail);
                refreshData();
            }
        });

        itemTypeRecycler.setAdapter(itemTypeAdapter);
        itemTypeAdapter.notifyDataSetChanged();



    }

    /**
     * Builds tableList: consecutive items with one tranId form one Sale, so a transaction split
     * apart in the query result gives two cards. groupOrderItems then groups each card's details
     * by item type. Both sorts are stable, so the last one leads: done sales first, each part
     * oldest first. For example A open at time 10, B done at 5 and C open at 7 end up B, C, A.
     */
    private void buildTableOrders() {
       ArrayList list = saleRepository.getCookingItemsByTranId();
        tableList.clear();

        for (OrderSaleDetail item : (ArrayList<OrderSaleDetail>) list) {
            if (!tableList.isEmpty()) {
                Sale last = tableList.get(tableList.size() - 1);
                if (last.getTranId().equals(item.getTranId())) {
                    item.getData().setTimeCallOrder(item.getTranDateSale());
                    last.getSaleDetails().add(item.getData());
                    continue;
                }
            }
            addTableOrder(item);
        }
        groupOrderItems(tableList);
        // Both branches sort by tranDateSale ascending; Comparator.comparingLong needs API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Collections.sort(tableList, Comparator.comparingLong(Sale::getTranDateSale));
        } else {
            Collections.sort(tableList, (a, b) -> compareOrderByTime(a, b));
        }
        Collections.sort(tableList, (a, b) -> compareOrderByStatus(a, b));

    }

    /**
     * Gives each Sale a wrapped list of SaleTypeGroup entries, one per item type id, in the order
     * each type first appears; the map is rebuilt per order, so groups never span two orders.
     */
    private void groupOrderItems(ArrayList orders) {

        for (Sale order : (ArrayList<Sale>) orders) {
            Map groupedItems = new HashMap<>();
            ArrayList result = new ArrayList<>();
            for (SaleDetail2 item : order.getSaleDetails()) {
               groupItemDetails(item, groupedItems, result);
            }
            order.setWrapSaleDetails(result);

        }
    }
    /**
     * Merges over-time rows by itemId into overTimeList. The first row of each item stays in the
     * list and absorbs later rows' quantities, so rows of 2 and 3 for one item show as one row of
     * 5.
     */
    private void buildOverTimeList(ArrayList<OrderSaleDetail> inputList){
        overTimeList.clear();
        HashMap<String, OrderSaleDetail> result = new HashMap<>();
        for(OrderSaleDetail row: inputList){

                groupItemsByKey(row, result, overTimeList);

        }

    }
    /**
     * Over-time rows in a columnCount grid; tapping done opens TimedItemsDialog for the merged row
     * rather than marking anything at once.
     */
    private void setupOverTimeList(){

        CustomStaggeredGridLayoutManager layoutManager = new CustomStaggeredGridLayoutManager(columnCount, LinearLayoutManager.VERTICAL);
        overTimeRecycler.setLayoutManager(layoutManager);

        overTimeAdapter = new SaleProductAdapter(activity, overTimeList, new OverTimeHolder.OverTimeListener() {

            @Override
            public void onDone(OrderSaleDetail item) {
                showSaleItemGroupDialog(item);
            }
        });
        overTimeRecycler.setAdapter(overTimeAdapter);
        overTimeAdapter.notifyDataSetChanged();
    }
    /**
     * Picks the cooking items past their limit, then merges them by itemId. elapsedMillis is now
     * minus the order time; elapsedMinutes truncates, so 19 minutes 59 seconds counts as 19.
     */
    private void buildOverTimeData(){
        overTimeList.clear();
        ArrayList list = saleRepository.getCookingItems();
        ArrayList items = new ArrayList<>();
        for(OrderSaleDetail item: (ArrayList<OrderSaleDetail>) list){
            long elapsedMillis = System.currentTimeMillis()-item.getTranDateSale(); //mili giay
            long elapsedMinutes = elapsedMillis / 1000/60;
            // A per-item cooking time takes precedence over the global warning threshold (minutes)
            if(item.getTimeCooking() > 0 ? elapsedMillis >= item.getTimeCooking() : elapsedMinutes >= config.getTimeWarningRed()) {

                // Example: an order 25 minutes old has elapsedMillis 1,500,000 and elapsedMinutes
                // 25; with no timeCooking it is kept when the red warning is 20, and with
                // timeCooking set it is kept when that value is at most 1,500,000, since
                // timeCooking is compared with milliseconds.
                items.add(item);
            }
        }
        buildOverTimeList(items);


    }
    /**
     * Fills itemList and summaryList from the per-item summary query, attaching to each summary
     * row the cooking details matched by its itemId and valueDetail. Both lists receive the same
     * row objects, so the item tab and the summary strip show one set. The config is re-read here
     * before deciding whether topping rows are appended, to the summary only.
     */
    private void loadItemData() {
        summaryList.clear();
        itemList.clear();
        ArrayList list = saleRepository.getCookingSummaryByTime();
        for(OrderSaleDetail o: (ArrayList<OrderSaleDetail>)list){
            // One extra repository query per summary row.
            ArrayList listDetail = saleRepository.getCookingByItemName(o.getItemId(),o.getValueDetail());

            o.setListSaleDetail(listDetail);


        }
        itemList.addAll(list);
        summaryList.addAll(list);

        AppLogger.logDebug(tag,"data item: "+itemList.size() +" "+list.size());
        config = App.getInstance().getDataStore().getViewConfig();

        if(config.isDisplayStaticsShowingTopping()) {

            ArrayList Tt = saleRepository.getCookingToppingSummary();
            summaryList.addAll(Tt);
        }

    }


    /**
     * Keyed by itemId: the first row for an id is stored and listed, later rows add their quantity
     * to it and are not listed.
     */
    private void groupItemsByKey(OrderSaleDetail orderItem, Map<String, OrderSaleDetail> map, ArrayList<OrderSaleDetail> resultList) {

        OrderSaleDetail item = map.get(orderItem.getItemId());
        if (item == null) {
            map.put(orderItem.getItemId(), orderItem);
            resultList.add(orderItem);
        } else {
            item.setQuantity(item.getQuantity() + orderItem.getQuantity());

        }
    }

    /**
     * Keyed by item type id: a new type opens a SaleTypeGroup holding its name and this detail, an
     * existing one gets the detail appended. HashMap accepts a null key, so details without a type
     * id share one group.
     */
    private void groupItemDetails(SaleDetail2 itemDetail, Map<String, SaleTypeGroup> map, ArrayList<SaleTypeGroup> resultList) {

        SaleTypeGroup group = map.get(itemDetail.getItemTypeId());
        if (group == null) {
            group = new SaleTypeGroup();
            group.setItemTypeId2(itemDetail.getItemTypeId());
            group.setItemTypeName(itemDetail.getItemTypeName());
            ArrayList<SaleDetail2> details = new ArrayList<>();
            details.add(itemDetail);
            group.setSaleDetails(details);
            resultList.add(group);
            map.put(itemDetail.getItemTypeId(), group);
        } else {
            group.getSaleDetails().add(itemDetail);
        }
    }
    /**
     * Table cards scroll horizontally when configDetailItemInfoTable is on, otherwise they fill a
     * columnCount grid. An item tap marks one detail done, select opens ItemByTableDialog for the
     * order, and the detail action marks every detail of the order done.
     */
    private void setupTableList() {

        RecyclerView.LayoutManager layoutManager;
        if(config.isConfigDetailItemInfoTable()){
            layoutManager  = new CustomLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        }else {
            layoutManager = new CustomStaggeredGridLayoutManager(columnCount, LinearLayoutManager.VERTICAL);
        }

        tableRecycler.setLayoutManager(layoutManager);

        tableAdapter = new TableAdapter(activity, tableList, new OrderByTableHolder.OrderByTableListener() {

            @Override
            public void onItemLongClick(SaleDetail2 item) {
                openSaleDetail(item);

            }

            @Override
            public void onSelectClick(Sale table) {
                showSaleOrderGroupDialog(table);

            }

            @Override
            public void onItemClick(SaleDetail2 item) {

                saleRepository.markItemDone(item);
                refreshData();
            }

            @Override
            public void onDetailClick(Sale table) {
                removeOrderItems(table);

            }


        });

        tableRecycler.setAdapter(tableAdapter);
        tableAdapter.notifyDataSetChanged();

    }
    /**
     * The summary strip uses the two-row horizontal layout set in onCreateView; a tap opens the
     * same TableDetailDialog as the item tab. The adapter is built while summaryList is still
     * empty; setupFilterTab fills the list afterwards and each reload notifies this adapter
     * through message 1.
     */
    private void setupSummaryList() {



        summaryAdapter = new SaleSummaryAdapter(activity, summaryList, data -> {

            showItemDialogFromSummary(data);
        }
        );

        summaryRecycler.setAdapter(summaryAdapter);
        summaryAdapter.notifyDataSetChanged();



    }
    /**
     * First load: reads the config, builds every list, creates each adapter over its filled list,
     * sets the badges and then shows the tab saved in prefs. Lists are built before adapters and
     * columnCount is set before the grid layouts. A stored value matching no tab changes nothing,
     * leaving the layout's initial visibility and styles.
     */
    private void setupFilterTab() {
        config = App.getInstance().getDataStore().getViewConfig();
        columnCount = config.getColumnSale() ;

        // A config value of 0 falls back to three columns.
        if(columnCount==0) columnCount =3;

        String filter = prefs.getString("FILLTER_TYPE", "FILLTER_DETAIL");
        loadDetailData();
        buildTableOrders();
        loadItemData();
        buildDetailOrders();
        buildOverTimeData();
        setupDetailList();
        setupTableList();
        setupItemList();
        setupItemTypeList();
        setupOverTimeList();
        updateCountTexts();


            if ("FILLTER_DETAIL".equals(filter) ) {
                resetTabStyles();
                selectTab(detailTab, detailTabLabel);
                tableRecycler.setVisibility(View.GONE);
                detailRecycler.setVisibility(View.VISIBLE);
                itemRecycler.setVisibility(View.GONE);
                itemTypeRecycler.setVisibility(View.GONE);
                overTimeRecycler.setVisibility(View.GONE);
                // The summary strip is shown only with the detail tab.
                summaryRecycler.setVisibility(View.VISIBLE);
            } else if ("FILLTER_TABLE".equals(filter)) {
                resetTabStyles();
                selectTab(tableTab, tableTabLabel);
                tableRecycler.setVisibility(View.VISIBLE);
                detailRecycler.setVisibility(View.GONE);
                itemRecycler.setVisibility(View.GONE);
                itemTypeRecycler.setVisibility(View.GONE);
                overTimeRecycler.setVisibility(View.GONE);
                summaryRecycler.setVisibility(View.GONE);
            } else if ("FILLTER_ITEM".equals(filter)) {
                resetTabStyles();
                selectTab(itemTab, itemTabLabel);
                tableRecycler.setVisibility(View.GONE);
                detailRecycler.setVisibility(View.GONE);
                itemRecycler.setVisibility(View.VISIBLE);
                itemTypeRecycler.setVisibility(View.GONE);
                overTimeRecycler.setVisibility(View.GONE);
                summaryRecycler.setVisibility(View.GONE);
            } else if ("FILLTER_ITEM_TYPE".equals(filter)) {
                resetTabStyles();
                selectTab(itemTypeTab, itemTypeTabLabel);
                tableRecycler.setVisibility(View.GONE);
                detailRecycler.setVisibility(View.GONE);
                itemRecycler.setVisibility(View.GONE);
                itemTypeRecycler.setVisibility(View.VISIBLE);
                overTimeRecycler.setVisibility(View.GONE);
                summaryRecycler.setVisibility(View.GONE);
            }else if ("FILLTER_OVER_TIME".equals(filter)) {
                resetTabStyles();
                selectTab(overTimeTab, overTimeTabLabel);
                tableRecycler.setVisibility(View.GONE);
                detailRecycler.setVisibility(View.GONE);
                itemRecycler.setVisibility(View.GONE);
                itemTypeRecycler.setVisibility(View.GONE);
               overTimeRecycler.setVisibility(View.VISIBLE);
                summaryRecycler.setVisibility(View.GONE);
            }


    }
    /**
     * Listens for local sale-update and tab-refresh broadcasts; ReloadReceiver acts only on a
     * REFRESH_TAB value.
     */
    private void registerReceiver() {

        reloadReceiver = new ReloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.ACTION_SALE_UPDATE);
        intentFilter.addAction(BroadcastActions.ACTION_TAB_REFRESH);
        LocalBroadcastManager.getInstance(activity).registerReceiver(reloadReceiver, intentFilter);
    }

    /**
     * TableDetailDialog for one summary row. Saved rows flagged done are marked done and reported
     * one by one, then a single reload covers them all; an item click inside opens the partial
     * quantity dialog.
     */
    private void showSaleItemDialog(OrderSaleDetail item) {
        TableDetailDialog dialog =  TableDetailDialog.newInstance(item, true,
                new TableDetailDialog.TableDetailListener() {
                    @Override
                    public void onItemClick(OrderSaleDetail item) {
                        openSaleDetail(item.getData());
                    }

                    @Override
                    public void onItemsSaved(ArrayList itemToProcess) {
                        for (OrderSaleDetail itemProcess : (ArrayList<OrderSaleDetail>) itemToProcess) {

                            if(itemProcess.isDone()) {
                                saleRepository.markDetailDone(itemProcess);
                                KdsStatusSender.trackItem(itemProcess);
                            }
                        }
                        refreshData();
                    }
                });
        dialog.show(activity.getSupportFragmentManager(), tag);

    }

    /**
     * Same flow as showSaleItemDialog but with TimedItemsDialog, opened from a merged over-time
     * row.
     */
    private void showSaleItemGroupDialog(OrderSaleDetail item) {
         TimedItemsDialog dialog =  TimedItemsDialog.newInstance(item, true,
                new TimedItemsDialog.TimedItemsListener() {
                    @Override
                    public void onItemClick(OrderSaleDetail item) {
                        openSaleDetail(item.getData());
                    }

                    @Override
                    public void onItemsSaved(ArrayList itemToProcess) {
                        for (OrderSaleDetail itemProcess : (ArrayList<OrderSaleDetail>) itemToProcess) {


                            if(itemProcess.isDone()) {

                                    saleRepository.markDetailDone(itemProcess);
                                    KdsStatusSender.trackItem(itemProcess);

                            }
                        }
                        refreshData();
                    }
                });
        dialog.show(activity.getSupportFragmentManager(), tag);

    }
    /**
     * Marks every detail of a table card done. The progress shown here is hidden by the handler
     * when message 1 from the reload arrives.
     */
    private void removeOrderItems(Sale item){
        showProgress(activity);
        for(SaleDetail2 o : item.getSaleDetails())
        saleRepository.markItemDone(o);
        refreshData();

    }
    /**
     * ItemByTableDialog for one order; saved details flagged done go through markItemDone only,
     * without the KdsStatusSender report the other two dialogs send.
     */
    private void showSaleOrderGroupDialog(final Sale itemData) {

       ItemByTableDialog dialog =  ItemByTableDialog.newInstance(itemData, true,
                new ItemByTableDialog.ItemByTableListener() {
                    @Override
                    public void onItemClick(SaleDetail2 item) {
                            openSaleDetail(item);
                    }

                    @Override
                    public void onItemsSaved(ArrayList itemToProcess) {
                        for (SaleDetail2 itemProcess : (ArrayList<SaleDetail2>) itemToProcess) {


                            if(itemProcess.isDone())
                                    saleRepository.markItemDone(itemProcess);
                        }
                        refreshData();
                    }
                });
        dialog.show(activity.getSupportFragmentManager(), tag);

    }

    /**
     * The summary strip reuses the item tab's dialog.
     */
    private void showItemDialogFromSummary(OrderSaleDetail item) {
        showSaleItemDialog(item);

    }
    /**
     * Asks for a quantity for one detail and hands the entered text to applyQuantity.
     */
    private void openSaleDetail(SaleDetail2 saleDetail) {

        ReturnQuantityDialog dialog = ReturnQuantityDialog.newInstance(saleDetail,
                v -> applyQuantity(saleDetail, v));

        dialog.show(activity.getSupportFragmentManager(), tag);
    }
    /**
     * The value must parse as a number. Reaching or passing the detail's quantity finishes it
     * through markItemDone; a smaller amount is reported and consumed from the detail. With
     * quantity 3, entering 1 consumes 1, while entering 3 or 5 finishes it.
     */
    private void applyQuantity(SaleDetail2 saleDetail, String value){
        double q = Double.parseDouble(value);
        if (q >= saleDetail.getQuantity()) {
            saleRepository.markItemDone(saleDetail);
        } else {
            KdsStatusSender.trackItemByIdWithQuantity(saleDetail.getIdDetailOrder(),Double.parseDouble(value));

            saleRepository.consumeById(saleDetail.getIdDetailOrder(),

                    Double.parseDouble(value));
        }

        AppLogger.logVerbose(tag,"showDialogDoneQuantityDetail "+saleDetail.getItemName() + "/ "+saleDetail.getItemId()
                + "/ "+saleDetail.getQuantity() +"/ "+value);

        refreshData();
    }
    /**
     * Builds every tab's list, then message 1 asks the main thread to refresh adapters and
     * counts.
     */
    private void reloadUi(){

       loadDetailData() ;
       buildTableOrders();
       buildDetailOrders();
       loadItemData();
       buildOverTimeData();

        // Adapter and badge updates go through the handler on the main looper instead of running
        // here.
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);

    }
    /**
     * Returns all five tabs to the plain border and text color before one is highlighted.
     */
    private void resetTabStyles() {
        detailTab.setBackgroundResource(R.drawable.border_color_ee);
        tableTab.setBackgroundResource(R.drawable.border_color_ee);
        itemTab.setBackgroundResource(R.drawable.border_color_ee);
        itemTypeTab.setBackgroundResource(R.drawable.border_color_ee);
        overTimeTab.setBackgroundResource(R.drawable.border_color_ee);


        detailTabLabel.setTextColor(activity.getResources().getColor(R.color.text_36));
        tableTabLabel.setTextColor(activity.getResources().getColor(R.color.text_36));
        itemTabLabel.setTextColor(activity.getResources().getColor(R.color.text_36));
        itemTypeTabLabel.setTextColor(activity.getResources().getColor(R.color.text_36));
        overTimeTabLabel.setTextColor(activity.getResources().getColor(R.color.text_36));


    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_detail;
    }


    /**
     * A badge shows only for a positive count on an enabled sub tab; zero, a negative count or a
     * disabled tab hides it.
     */
    private void updateCountText(double count, TextView countText, int subTabConfig) {
        if (count > 0 && config.isSubTabDetailEnabled(subTabConfig)) {
            countText.setVisibility(View.VISIBLE);
            countText.setText(CurrencyFormatter.formatPrecise(count));
        } else {
            countText.setVisibility(View.GONE);
        }
    }
    /**
     * Item type and table badges count groups; the over-time, detail and item badges sum
     * quantities, so detail rows of 2 and 1.5 show 3.5. Sub tab numbers match the tabs: 1 detail,
     * 2 table, 3 item, 4 item type, 5 over time.
     */
    private void updateCountTexts() {
        updateCountText(itemTypeList.size(), itemTypeCountText, 4);

        updateCountText(tableList.size(), tableCountText, 2);


        double count = 0;
        for(OrderSaleDetail item: overTimeList){
            count += item.getQuantity();
        }
        updateCountText(count, overTimeCountText, 5);

        count = 0;
        for(OrderSaleDetail item: detailList){
            count += item.getQuantity();
        }
        updateCountText(count, detailCountText, 1);

        count = 0;
        for(OrderSaleDetail item: itemList){
            count += item.getQuantity();
        }
        updateCountText(count, itemCountText, 3);

    }

    /**
     * The views bound in onCreateView exist here; setupFilterTab loads the config that
     * updateTabVisibility then reads, and the handler used for reloads and search is created last.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        registerReceiver();
        setupSummaryList();
        setupFilterTab();
        setupClickListeners();
        updateTabVisibility();
        initHandler();

    }
    /**
     * Any exception from unregistering is ignored.
     */
    private void unregisterReceiver(){
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(reloadReceiver);
        }catch (Exception e){

        }
    }

    /**
     * Shows each tab only when its sub tab number is enabled in the config loaded by
     * setupFilterTab.
     */
    private void updateTabVisibility() {
        if(config.isSubTabDetailEnabled(1) ){
            detailTab.setVisibility(View.VISIBLE);
        }else {
            detailTab.setVisibility(View.GONE);
        }
        if(config.isSubTabDetailEnabled(2) ){
            tableTab.setVisibility(View.VISIBLE);
        }else {
            tableTab.setVisibility(View.GONE);
        }
        if(config.isSubTabDetailEnabled(3) ){
            itemTab.setVisibility(View.VISIBLE);
        }else {
            itemTab.setVisibility(View.GONE);
        }
        if(config.isSubTabDetailEnabled(4) ){
            itemTypeTab.setVisibility(View.VISIBLE);
        }else {
            itemTypeTab.setVisibility(View.GONE);
        }
        if(config.isSubTabDetailEnabled(5) ){
            overTimeTab.setVisibility(View.VISIBLE);
        }else {
            overTimeTab.setVisibility(View.GONE);
        }
    }

    // Debounces search input before filtering the active tab
    protected void onSearchChanged(String newText) {
        // Cancelling the pending run first means only text left unchanged for 700 ms is filtered;
        // typing two letters quickly runs the search once, for both letters.
        handler.removeCallbacks(searchRunnable);

        searchText = newText;
        handler.postDelayed(searchRunnable, 700);
    }

    /**
     * Clearing the field fires the text watcher, which schedules the empty-text branch of
     * searchRunnable and so a full reload.
     */
    private void clearSearchText(View view) {

        searchField.setText("");
    }
    /**
     * Only the detail list is rebuilt and its adapter notified here, re-sorting it by done state;
     * the other tabs wait for the next refreshData.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadDetailData();// Gọi mỗi lần người dùng quay lại
        if (detailAdapter != null) detailAdapter.notifyDataSetChanged();
        updateCountTexts();
    }
    /**
     * Creates the main-looper handler that refreshData, searchRunnable and ReloadReceiver post to.
     * Message 1 re-reads the config, notifies the summary adapter and each enabled tab's adapter,
     * refreshes the badges and hides any progress; other message codes do nothing.
     */
    protected void initHandler() {
        handler = new Handler(activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                config = App.getInstance().getDataStore().getViewConfig();
                prefs.getString("FILLTER_TYPE", "FILLTER_DETAIL");
                switch (msg.what) {
                    case 1:
                        summaryAdapter.notifyDataSetChanged();
                        if(config.isSubTabDetailEnabled(1) && detailAdapter != null)
                        detailAdapter.notifyDataSetChanged();
                        if(config.isSubTabDetailEnabled(2) && tableAdapter != null)
                            tableAdapter.notifyDataSetChanged();
                        if(config.isSubTabDetailEnabled(3) && itemAdapter != null)
                            itemAdapter.notifyDataSetChanged();
                        if(config.isSubTabDetailEnabled(4) && itemTypeAdapter != null)
                            itemTypeAdapter.notifyDataSetChanged();
                        if(config.isSubTabDetailEnabled(5) && overTimeAdapter != null)
                            overTimeAdapter.notifyDataSetChanged();

                        updateCountTexts();
                        hideProgress();
                }
            }
        };
    }

    /**
     * Gets the done-state source and the repository before any view code runs, since every list
     * build and comparator uses them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dateHelper = App.getInstance().getOrderBusiness();

        saleRepository = SaleDetailLog.getInstance(activity);


    }

    /**
     * Binds the views from the base layout. Tabs, labels and badges 1 to 5 are detail, table,
     * item, item type and over time, the same numbering as the config's sub tabs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        detailRecycler = rootView.findViewById(R.id.list_item);
        summaryRecycler = rootView.findViewById(R.id.list_summary);

        // Two horizontal rows for the summary strip.
        CustomStaggeredGridLayoutManager layoutManager = new CustomStaggeredGridLayoutManager(2, LinearLayoutManager.HORIZONTAL);

        summaryRecycler.setLayoutManager(layoutManager);
        detailTab = rootView.findViewById(R.id.tab1);
        tableTab = rootView.findViewById(R.id.tab2);
        itemTab = rootView.findViewById(R.id.tab3);
        itemTypeTab=  rootView.findViewById(R.id.tab4);
        overTimeTab=  rootView.findViewById(R.id.tab5);
        detailTabLabel = rootView.findViewById(R.id.fillter1);
        tableTabLabel = rootView.findViewById(R.id.fillter2);
        itemTabLabel = rootView.findViewById(R.id.fillter3);
        itemTypeTabLabel = rootView.findViewById(R.id.fillter4);
        overTimeTabLabel = rootView.findViewById(R.id.fillter5);
        detailCountText = rootView.findViewById(R.id.notifi_fillter1);
        tableCountText = rootView.findViewById(R.id.notifi_fillter2);
        itemCountText = rootView.findViewById(R.id.notifi_fillter3);
        itemTypeCountText = rootView.findViewById(R.id.notifi_fillter4);
        overTimeCountText = rootView.findViewById(R.id.notifi_fillter5);
        introImage = rootView.findViewById(R.id.intro);

        tableRecycler = rootView.findViewById(R.id.list_item_by_table);
        itemRecycler = rootView.findViewById(R.id.list_item_by_item);
        itemTypeRecycler= rootView.findViewById(R.id.list_item_by_cate);
        overTimeRecycler = rootView.findViewById(R.id.list_overtime);
        searchField = rootView.findViewById(R.id.text_search);
        clearButton = rootView.findViewById(R.id.close);
        return rootView;
    }
    /**
     * Each tab click switches the visible list and stores the tab in prefs; every text change is
     * passed to the debounced search.
     */
    private void setupClickListeners() {
        detailTab.setOnClickListener(v -> selectDetailTab(v));
        tableTab.setOnClickListener(v -> selectTableTab(v));
        itemTab.setOnClickListener(v -> selectItemTab(v));
        itemTypeTab.setOnClickListener(v -> selectItemTypeTab(v));
        overTimeTab.setOnClickListener(v -> selectOverTimeTab(v));
        introImage.setOnClickListener(v -> showIntroGuide(v));
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onSearchChanged(s.toString());
            }
        });
        clearButton.setOnClickListener(v -> clearSearchText(v));
    }
    /**
     * The detail tab is the only one that also shows the summary strip. Storing FILLTER_TYPE makes
     * later searches and the next setupFilterTab use this tab.
     */
    private void selectDetailTab(View v) {
        resetTabStyles();
        selectTab(v, detailTabLabel);
        summaryRecycler.setVisibility(View.VISIBLE);
        tableRecycler.setVisibility(View.GONE);
        detailRecycler.setVisibility(View.VISIBLE);
        itemRecycler.setVisibility(View.GONE);
        itemTypeRecycler.setVisibility(View.GONE);
        overTimeRecycler.setVisibility(View.GONE);
        prefs.putString("FILLTER_TYPE", "FILLTER_DETAIL");
    }

    /**
     * Shows only the table cards and stores FILLTER_TABLE.
     */
    private void selectTableTab(View v) {
        resetTabStyles();
        selectTab(v, tableTabLabel);
        summaryRecycler.setVisibility(View.GONE);
        tableRecycler.setVisibility(View.VISIBLE);
        detailRecycler.setVisibility(View.GONE);
        itemRecycler.setVisibility(View.GONE);
        itemTypeRecycler.setVisibility(View.GONE);
        overTimeRecycler.setVisibility(View.GONE);
        prefs.putString("FILLTER_TYPE", "FILLTER_TABLE");
    }

    /**
     * Shows only the item list and stores FILLTER_ITEM; visibility is set before the styles here,
     * with the same end result as the other tabs.
     */
    private void selectItemTab(View v) {
        tableRecycler.setVisibility(View.GONE);
        detailRecycler.setVisibility(View.GONE);
        itemRecycler.setVisibility(View.VISIBLE);
        itemTypeRecycler.setVisibility(View.GONE);
        overTimeRecycler.setVisibility(View.GONE);
        summaryRecycler.setVisibility(View.GONE);
        resetTabStyles();
        selectTab(v, itemTabLabel);
        prefs.putString("FILLTER_TYPE", "FILLTER_ITEM");
    }
    /**
     * Shows only the item type groups and stores FILLTER_ITEM_TYPE.
     */
    private void selectItemTypeTab(View v) {

        resetTabStyles();
        selectTab(v, itemTypeTabLabel);
        tableRecycler.setVisibility(View.GONE);
        detailRecycler.setVisibility(View.GONE);
        itemRecycler.setVisibility(View.GONE);
        itemTypeRecycler.setVisibility(View.VISIBLE);
        overTimeRecycler.setVisibility(View.GONE);
        summaryRecycler.setVisibility(View.GONE);
        prefs.putString("FILLTER_TYPE", "FILLTER_ITEM_TYPE");
    }
    /**
     * Shows only the over-time rows and stores FILLTER_OVER_TIME.
     */
    private void selectOverTimeTab(View v) {

        resetTabStyles();
        selectTab(v, overTimeTabLabel);
        tableRecycler.setVisibility(View.GONE);
        detailRecycler.setVisibility(View.GONE);
        itemRecycler.setVisibility(View.GONE);
        itemTypeRecycler.setVisibility(View.GONE);
        overTimeRecycler.setVisibility(View.VISIBLE);
        summaryRecycler.setVisibility(View.GONE);
        prefs.putString("FILLTER_TYPE", "FILLTER_OVER_TIME");
    }
    /**
     * Shows the intro guide anchored on the intro image, with title and text from string resources
     * and an empty callback.
     */
    private void showIntroGuide(View v) {


        TourGuide.show(activity,R.layout.view_tourguide_top, introImage,80  ,
                App.getInstance().getString2(R.string.title_intro_detail),
                App.getInstance().getString2(R.string.content_intro_detail), true,true
                ,SaleDetailFragment::doNothing
        );
    }
    /**
     * Empty callback passed to the guide.
     */
    private static void doNothing() {

    }

    /**
     * Reloads half a second after a broadcast whose VALUE extra is REFRESH_TAB; other values,
     * including a missing extra, are ignored. The delay is posted on the handler, so the reload
     * runs on the main looper.
     */
    private class ReloadReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String message = intent.getStringExtra("VALUE");
            if("REFRESH_TAB".equals(message))
            {
                handler.postDelayed(
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                refreshData();
                            }
                        }, 500);
            }

        }
    }


}
