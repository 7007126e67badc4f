/*
 * Shows a kitchen display screen's cooking items under four tabs: an item grid, horizontal sale
 * tickets, per-item summary cards and item-type group cards, with a horizontal summary strip above
 * some of them. Every tab reads from the same SaleDetailLog DAO, fills lists of its own in place,
 * and sorts or merges the rows. Taps, long presses and dialogs mark whole or partial quantities
 * done through the DAO, then refreshAll reloads the shared lists and notifies the host listener. A
 * local broadcast receiver reloads the item and summary lists half a second after a refresh
 * broadcast, such as the one autoClearTicket sends when a ticket has no cooking items left.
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
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.bussiness.SaleCache;
import com.norrevik.fabikds.customview.WrapContentStaggerGridlLayoutManager;
import com.norrevik.fabikds.fragment.BaseFragment;
import com.norrevik.fabikds.fragment.dialog.ItemDetailDialog;
import com.norrevik.fabikds.fragment.dialog.ItemByTableDialog;
import com.norrevik.fabikds.fragment.dialog.ReturnQuantityDialog;
import com.norrevik.fabikds.holder.OrderByNameHolder;
import com.norrevik.fabikds.holder.OrderDetailHolder;
import com.norrevik.fabikds.holder.OrderByTableHolder;
import com.norrevik.fabikds.holder.OrderTypeHolder2;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;
import com.norrevik.fabikds.model.sale.Sale;
import com.norrevik.fabikds.model.sale.SaleDetail2;
import com.norrevik.fabikds.model.sale.SaleTypeGroup;
import com.norrevik.fabikds.util.AppLogger;
import com.norrevik.fabikds.util.AppUtils;
import com.norrevik.fabikds.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.adapter.GroupAdapter;
import app.adapter.ItemAdapter;
import app.adapter.SaleSearchAdapter;
import app.adapter.SaleSummaryAdapter;
import app.adapter.TableAdapter;
import app.database.OrderLogDao;
import app.database.SaleDetailLog;
import app.model.config.ViewConfig;
import app.tracking.KdsStatusSender;
import broadcast.BroadcastActions;

public class DetailKdsMakerFragment extends BaseFragment {
    private static String TAG = "DetailKdsMakerFragment";
    private RecyclerView summaryList;
    private RecyclerView saleList;
    private View rootView;
    private OnDataChangedListener listener;
    private ViewConfig setting;
    private TextView filterText1;
    private TextView filterText2;
    private TextView filterText3;
    private TextView filterText4;
    private View tab1;
    private View tab2;
    private View tab3;
    private View tab4;
    private View tab5;
    private TableAdapter saleAdapter;
    private ItemAdapter summaryItemAdapter;
    private GroupAdapter groupAdapter;
    private SaleCache orderFlagManager;
    private View searchLayout;
    private RefreshReceiver refreshReceiver;
    private SaleDetailLog itemDao;
    private SaleSearchAdapter itemAdapter;
    private SaleSummaryAdapter summaryAdapter;
    private RecyclerView itemList;
    /**
     * Backing lists for the adapters: items feeds the item grid, summaryItems the summary strip,
     * summaryDetailItems the tab 3 cards, sales the ticket list and groupSales the tab 4 cards;
     * the load methods clear and refill these same instances rather than replacing them.
     */
    private ArrayList<OrderSaleDetail> items = new ArrayList<>();
    private ArrayList<OrderSaleDetail> summaryItems = new ArrayList<>();
    /**
     * Set by setupItemAdapter from the view config, with 0 mapped to 3, and reused by the tab 3
     * and tab 4 layout managers.
     */
    private int columnCount = 0;
    private ArrayList<Sale> sales = new ArrayList<>();
    private ArrayList<OrderSaleDetail> summaryDetailItems = new ArrayList<>();
    private ArrayList<Sale> groupSales = new ArrayList<>();

    /**
     * Builds a new ticket adapter on each tab 2 visit; long press opens the partial quantity
     * dialog, tapping a detail marks it done, and the ticket's own click completes every detail in
     * it.
     */
    private void setupSaleAdapter() {
        TableAdapter adapter = saleAdapter = new TableAdapter(activity, sales, new OrderByTableHolder.OrderByTableListener() {
            @Override
            public void onItemLongClick(SaleDetail2 detail) {
                DetailKdsMakerFragment.this.showQuantityDialog(detail);
            }

            @Override
            public void onDetailClick(Sale sale) {
                DetailKdsMakerFragment.this.completeSale(sale);
            }

            @Override
            public void onItemClick(SaleDetail2 detail) {
                DetailKdsMakerFragment.this.itemDao.markItemDone(detail);
                DetailKdsMakerFragment.this.refreshAll();
                DetailKdsMakerFragment.this.saleAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSelectClick(Sale sale) {
                DetailKdsMakerFragment.this.showSaleDialog(sale);
            }
        });
        saleList.setAdapter(adapter);
        saleAdapter.notifyDataSetChanged();
    }

    private void setupSummaryAdapter() {
        SaleSummaryAdapter adapter = summaryAdapter = new SaleSummaryAdapter(activity, summaryItems, item -> onSummaryItemClick(item));
        summaryList.setAdapter(adapter);
        summaryAdapter.notifyDataSetChanged();
    }

    /**
     * Tab 1 starts highlighted, matching the item grid that onViewCreated has already set up and
     * loaded.
     */
    private void setupTabs() {
        resetTabs();
        selectTab(tab1, filterText1);
        filterText1.setOnClickListener(view -> onTab1Click(view));
        filterText2.setOnClickListener(view -> onTab2Click(view));
        filterText3.setOnClickListener(view -> onTab3Click(view));
        filterText4.setOnClickListener(view -> onTab4Click(view));
    }

    /**
     * Registered in onViewCreated and unregistered in onDestroyView, so a view recreated without
     * destroying the fragment has one receiver.
     */
    private void registerRefreshReceiver() {
        refreshReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.REFRESH_ACTION);
        LocalBroadcastManager.getInstance(activity).registerReceiver(refreshReceiver, filter);
    }

    // Groups the details of each sale by category.
    private void groupSaleDetails(ArrayList<Sale> list) {
        for (Sale sale : list) {
            HashMap<Object, SaleTypeGroup> map = new HashMap<>();
            ArrayList<SaleTypeGroup> groups = new ArrayList<>();
            for (SaleDetail2 detail : sale.getSaleDetails()) {
                addToCategoryGroup(detail, map, groups);
            }
            sale.setWrapSaleDetails(groups);
        }
    }

    /**
     * Builds a tab 4 card from its first detail; the card carries the item type, while the detail
     * carries the item and table name, because later details of the same type may come from other
     * sales.
     */
    private void addGroupSale(OrderSaleDetail item) {
        Sale sale = Sale.newInstance();
        sale.setTranId(item.getTranId());
        sale.setTableName(item.getTableName());
        sale.setOrderNo(item.getOrderNo());
        SaleDetail2 detail = item.getData();
        detail.setItemName(item.getName());
        detail.setTableName(item.getTableName());
        sale.getSaleDetails().add(detail);
        sale.setItemTypeId(item.getItemTypeId());
        sale.setItemTypeName(item.getItemTypeName());
        groupSales.add(sale);
    }

    /**
     * Unlike a group card, a ticket keeps tranDateSale, which compareOrderTime sorts on.
     */
    private void addSale(OrderSaleDetail item) {
        Sale sale = Sale.newInstance();
        sale.setTranId(item.getTranId());
        sale.setTableName(item.getTableName());
        sale.setTranDateSale(item.getTranDateSale());
        sale.setOrderNo(item.getOrderNo());
        sale.getSaleDetails().add(item.getData());
        sales.add(sale);
    }

    private void onSummaryItemClick(OrderSaleDetail item) {
        showItemDialog(item);
    }

    /**
     * Each tab handler resets all highlights, builds a fresh adapter, loads its list, then sets
     * which of the three lists are visible: tab 1 shows the item grid and summary strip.
     */
    private void onTab1Click(View view) {
        resetTabs();
        selectTab(tab1, filterText1);
        setupItemAdapter();
        loadItems();
        summaryList.setVisibility(View.VISIBLE);
        saleList.setVisibility(View.GONE);
        itemList.setVisibility(View.VISIBLE);
    }

    /**
     * Tab 2 shows the horizontal ticket list with the summary strip and hides the item grid.
     */
    private void onTab2Click(View view) {
        resetTabs();
        selectTab(tab2, filterText2);
        setupSaleAdapter();
        loadSales();
        summaryList.setVisibility(View.VISIBLE);
        saleList.setVisibility(View.VISIBLE);
        itemList.setVisibility(View.GONE);
    }

    /**
     * Tab 3 reuses the item grid's RecyclerView for summary cards and hides the summary strip.
     */
    private void onTab3Click(View view) {
        resetTabs();
        selectTab(tab3, filterText3);
        setupSummaryItemAdapter();
        loadSummary();
        summaryList.setVisibility(View.GONE);
        saleList.setVisibility(View.GONE);
        itemList.setVisibility(View.VISIBLE);
    }

    /**
     * Tab 4 reuses the item grid's RecyclerView for item-type group cards.
     */
    private void onTab4Click(View view) {
        resetTabs();
        selectTab(tab4, filterText4);
        setupGroupAdapter();
        loadGroupSales();
        summaryList.setVisibility(View.VISIBLE);
        saleList.setVisibility(View.GONE);
        itemList.setVisibility(View.VISIBLE);
    }

    /**
     * Arguments are swapped so a done detail compares before an undone one: with first undone and
     * second done, Boolean.compare(true, false) gives 1, placing second ahead.
     */
    private int compareItemFlag(OrderSaleDetail first, OrderSaleDetail second) {
        return Boolean.compare(orderFlagManager.isSaleDetailDone(second.getTranId(), second.getItemId()),
                orderFlagManager.isSaleDetailDone(first.getTranId(), first.getItemId()));
    }

    /**
     * Same swapped order, judged by whether the whole sale is done rather than the single detail.
     */
    private int compareItemSaleFlag(OrderSaleDetail first, OrderSaleDetail second) {
        return Boolean.compare(orderFlagManager.isSaleDone(second.getTranId()), orderFlagManager.isSaleDone(first.getTranId()));
    }

    /**
     * Ascending by sale time, so older tickets come first.
     */
    private static int compareOrderTime(Sale first, Sale second) {
        return Long.compare(first.getTranDateSale(), second.getTranDateSale());
    }

    private int compareSaleFlag(Sale first, Sale second) {
        return Boolean.compare(orderFlagManager.isSaleDone(second.getTranId()), orderFlagManager.isSaleDone(first.getTranId()));
    }

    /**
     * The entered value is compared with the item's quantity: with quantity 5, entering 2 reports
     * and consumes 2 by detail id, while entering 5 or 7 marks the whole item done. A non-numeric
     * value makes Double.parseDouble throw before anything changes.
     */
    private void onQuantityEntered(SaleDetail2 detail, String value) {
        if (Double.parseDouble(value) >= detail.getQuantity()) {
            itemDao.markItemDone(detail);
        } else {
            KdsStatusSender.trackItemByIdWithQuantity(detail.getIdDetailOrder(), Double.parseDouble(value));
            itemDao.consumeById(detail.getIdDetailOrder(), Double.parseDouble(value));
        }
        // The summary card, group and ticket adapters exist only after their tab has been opened
        // once, so each is reloaded only when present.
        if (summaryItemAdapter != null) {
            loadSummary();
            summaryItemAdapter.notifyDataSetChanged();
        }
        if (groupAdapter != null) {
            loadGroupSales();
            groupAdapter.notifyDataSetChanged();
        }
        if (saleAdapter != null) {
            loadSales();
            saleAdapter.notifyDataSetChanged();
        }
        // The item list, summary strip and sale list always exist after onViewCreated, so they
        // are reloaded unconditionally and the host is told.
        refreshAll();
    }

    private void onItemDialogClosed() {
        refreshAll();
    }

    /**
     * Collections.sort is stable, so the second sort on sale done status is the primary order and
     * the earlier sort on detail done status decides order among items of the same sale status.
     */
    private void loadItems() {
        items.clear();
        ArrayList<OrderSaleDetail> list = itemDao.getCookingItems();
        if (list != null) {
            items.addAll(list);
        }
        Collections.sort(items, (first, second) -> compareItemFlag(first, second));
        Collections.sort(items, (first, second) -> compareItemSaleFlag(first, second));
        // Needs itemAdapter, which setupItemAdapter creates before the first call in
        // onViewCreated.
        itemAdapter.notifyDataSetChanged();
    }

    // Consecutive items of the same group are merged into one entry.
    private void loadGroupSales() {
        groupSales.clear();
        for (OrderSaleDetail item : (ArrayList<OrderSaleDetail>) itemDao.getCookingItemsByType()) {
            // Merging only looks at the last card, so it relies on the DAO returning items of one
            // type next to each other; a type that reappears later starts a second card.
            if (groupSales.size() > 0) {
                Sale sale = groupSales.get(groupSales.size() - 1);
                if (sale.getItemTypeId().equals(item.getItemTypeId())) {
                    // A group card mixes details from different sales, so each detail carries its
                    // own item name and table name for display.
                    SaleDetail2 detail = item.getData();
                    detail.setItemName(item.getName());
                    detail.setTableName(item.getTableName());
                    sale.getSaleDetails().add(item.getData());
                    continue;
                }
            }
            addGroupSale(item);
        }
    }

    // Consecutive items of the same sale are merged into one entry.
    private void loadSales() {
        // Merging checks only the last ticket, so details of one sale join only when the DAO
        // returns them next to each other.
        ArrayList<OrderSaleDetail> list = itemDao.getCookingItemsByTranId();
        sales.clear();
        for (OrderSaleDetail item : list) {
            AppLogger.logDebug(TAG, "Item name: " + item.getName() + "|" + DateTimeUtils.timeFormat.format(item.getTranDateSale()));
            if (!sales.isEmpty()) {
                Sale sale = sales.get(sales.size() - 1);
                if (sale.getTranId().equals(item.getTranId())) {
                    sale.getSaleDetails().add(item.getData());
                    continue;
                }
            }
            addSale(item);
        }
        // Time sort first, done status second: the stable sort leaves tickets grouped as done
        // before undone, each group in ascending time order; the ticket adapter is notified by
        // callers, not here.
        groupSaleDetails(sales);
        Collections.sort(sales, (first, second) -> compareOrderTime(first, second));
        Collections.sort(sales, (first, second) -> compareSaleFlag(first, second));
    }

    /**
     * The cooking rows of each summary item are looked up per item id and detail value, so the
     * same item with two detail values gives two entries.
     */
    private void loadSummary() {
        summaryItems.clear();
        summaryDetailItems.clear();
        ArrayList<OrderSaleDetail> list = itemDao.getCookingSummaryByTime();
        for (OrderSaleDetail item : list) {
            item.setListSaleDetail(itemDao.getCookingByItemName(item.getItemId(), item.getValueDetail()));
        }
        // Both lists hold the same summary objects, but topping rows below go only into
        // summaryItems, so they appear in the strip and never as tab 3 cards.
        summaryDetailItems.addAll(list);
        summaryItems.addAll(list);
        if ((setting = App.getInstance().getDataStore().getViewConfig()).isDisplayStaticsShowingTopping()) {
            summaryItems.addAll(itemDao.getCookingToppingSummary());
        }
        // Only the strip's adapter is notified here; callers that show tab 3 notify
        // summaryItemAdapter themselves.
        summaryAdapter.notifyDataSetChanged();
    }

    /**
     * Groups keep first-seen order through the list, while the map, keyed by item type id, finds
     * an existing group: details of types A, B, A give groups A with two details and B with one.
     */
    private void addToCategoryGroup(SaleDetail2 detail, Map map, ArrayList list) {
        SaleTypeGroup group = (SaleTypeGroup) map.get(detail.getItemTypeId());
        if (group == null) {
            SaleTypeGroup newGroup = new SaleTypeGroup();
            newGroup.setItemTypeId2(detail.getItemTypeId());
            newGroup.setItemTypeName(detail.getItemTypeName());
            ArrayList<SaleDetail2> details = new ArrayList<>();
            details.add(detail);
            newGroup.setSaleDetails(details);
            list.add(newGroup);
            map.put(detail.getItemTypeId(), newGroup);
        } else {
            group.getSaleDetails().add(detail);
        }
    }

    /**
     * The listener is held in a field, not in fragment arguments, so a fragment recreated by the
     * system has no listener and refreshAll skips the host callback.
     */
    public static DetailKdsMakerFragment newInstance(OnDataChangedListener listener) {
        DetailKdsMakerFragment fragment = new DetailKdsMakerFragment();
        fragment.listener = listener;
        return fragment;
    }

    /**
     * Refreshes items, summary and sales, then tells the host if a listener was set in
     * newInstance.
     */
    private void refreshAll() {
        // loadItems and loadSummary notify their own adapters; loadSales does not, so ticket
        // callers notify saleAdapter after this.
        loadItems();
        loadSummary();
        loadSales();
        if (listener != null) {
            listener.onDataChanged();
        }
    }

    private void selectTab(View view, TextView textView) {
        view.setBackgroundResource(R.drawable.border_color_0560a61a_stroke);
        textView.setTextColor(activity.getResources().getColor(R.color.O05EA5));
    }

    /**
     * The dialog result goes to onQuantityEntered with the same detail that opened it.
     */
    private void showQuantityDialog(SaleDetail2 detail) {
        ReturnQuantityDialog.newInstance(detail, value -> onQuantityEntered(detail, value)).show(activity.getSupportFragmentManager(), TAG);
    }

    private void showSaleDialog(Sale sale) {
        ItemByTableDialog.newInstance(sale, true, new ItemByTableDialog.ItemByTableListener() {
            @Override
            public void onItemClick(SaleDetail2 detail) {
                DetailKdsMakerFragment.this.showQuantityDialog(detail);
            }

            // Only details the dialog flagged done are marked; the others stay cooking, and all
            // lists reload once afterwards.
            @Override
            public void onItemsSaved(ArrayList list) {
                for (SaleDetail2 detail : (ArrayList<SaleDetail2>) list) {
                    if (detail.isDone()) {
                        DetailKdsMakerFragment.this.itemDao.markItemDone(detail);
                    }
                }
                DetailKdsMakerFragment.this.refreshAll();
            }
        }).show(activity.getSupportFragmentManager(), TAG);
    }

    private void showItemDialog(OrderSaleDetail item) {
        ItemDetailDialog.newInstance(item, () -> onItemDialogClosed()).show(activity.getSupportFragmentManager(), TAG);
    }

    /**
     * Any failure to unregister, such as a receiver that was never registered, is ignored so view
     * teardown continues.
     */
    private void unregisterRefreshReceiver() {
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(refreshReceiver);
        } catch (Exception e) {}
    }

    // Marks the ticket done once none of its items is left cooking, if auto clear is enabled.
    public static void autoClearTicket(OrderSaleDetail item) {
        if (!App.getInstance().getDataStore().getViewConfig().isAutoClearTicketMaker()) {
            AppLogger.logInfo(TAG, "No check auto Clear");
            return;
        }
        // Counts the items of this sale still cooking; any remaining item leaves the ticket open.
        int count = SaleDetailLog.getInstance(App.getInstance()).countCookingByTran(item.getTranId());
        AppLogger.logInfo("checkClearTicket", "Count Quan done " + count);
        if (count > 0) {
            return;
        }
        OrderLogDao.getInstance(App.getInstance()).markDone(item.getTranId());
        // The REFRESH_TAB value is what RefreshReceiver checks for, so any fragment that
        // registered it reloads its items and summary.
        AppUtils.sendBroadcast(BroadcastActions.ACTION_UPDATE_TOTALS, "");
        AppUtils.sendBroadcast(BroadcastActions.REFRESH_ACTION, "REFRESH_TAB");
    }

    private void resetTabs() {
        tab1.setBackgroundResource(R.drawable.border_color_ee);
        tab2.setBackgroundResource(R.drawable.border_color_ee);
        tab3.setBackgroundResource(R.drawable.border_color_ee);
        tab4.setBackgroundResource(R.drawable.border_color_ee);
        filterText1.setTextColor(activity.getResources().getColor(R.color.text_36));
        filterText2.setTextColor(activity.getResources().getColor(R.color.text_36));
        filterText3.setTextColor(activity.getResources().getColor(R.color.text_36));
        filterText4.setTextColor(activity.getResources().getColor(R.color.text_36));
    }

    /**
     * Marks every detail of the ticket done, reloading all lists after each one, then redraws the
     * ticket list.
     */
    private void completeSale(Sale sale) {
        for (SaleDetail2 detail : sale.getSaleDetails()) {
            itemDao.markItemDone(detail);
            refreshAll();
        }
        saleAdapter.notifyDataSetChanged();
    }

    private void setupItemAdapter() {
        // A configured column count of 0 falls back to 3 columns; the second argument 1 is the
        // vertical orientation of StaggeredGridLayoutManager.
        if ((columnCount = (setting = App.getInstance().getDataStore().getViewConfig()).getColumnCount()) == 0) {
            columnCount = 3;
        }
        itemList.setLayoutManager(new WrapContentStaggerGridlLayoutManager(columnCount, 1));
        SaleSearchAdapter adapter = itemAdapter = new SaleSearchAdapter(activity, items, new OrderDetailHolder.OrderDetailListener() {
            @Override
            public void onDone(OrderSaleDetail item) {
                // A tap marks the detail done and reports it; a long press instead opens the
                // partial quantity dialog.
                DetailKdsMakerFragment.this.itemDao.markDetailDone(item);
                KdsStatusSender.trackItem(item);
                DetailKdsMakerFragment.this.refreshAll();
            }

            @Override
            public void onLongPress(OrderSaleDetail item) {
                DetailKdsMakerFragment.this.showQuantityDialog(item.getData());
            }
        });
        itemList.setAdapter(adapter);
        itemAdapter.notifyDataSetChanged();
    }

    private void setupSummaryItemAdapter() {
        // Uses columnCount as last set by setupItemAdapter, which onViewCreated always runs before
        // the tabs can be clicked.
        itemList.setLayoutManager(new StaggeredGridLayoutManager(columnCount, 1));
        ItemAdapter adapter = summaryItemAdapter = new ItemAdapter(activity, summaryDetailItems, new OrderByNameHolder.OrderByNameListener() {
            // A card's summary row completes every row it sums; a table row inside the card sums
            // none and completes itself.
            @Override
            public void onItemClick(OrderSaleDetail item) {
                // The cooking rows come from loadSummary's lookup by item id and detail value; a
                // row with none of its own, such as a table row inside a card, falls back to
                // itself.
                ArrayList<OrderSaleDetail> rows = item.copyListSaleDetail();
                if (rows.isEmpty()) {
                    rows.add(item);
                }
                for (OrderSaleDetail row : rows) {
                    DetailKdsMakerFragment.this.itemDao.markDetailDone(row);
                    KdsStatusSender.trackItem(row);
                }
                DetailKdsMakerFragment.this.refreshAll();
                DetailKdsMakerFragment.this.summaryItemAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemLongClick(OrderSaleDetail item) {
                DetailKdsMakerFragment.this.showQuantityDialog(item.getData());
            }
        });
        itemList.setAdapter(adapter);
        summaryItemAdapter.notifyDataSetChanged();
    }

    private void setupGroupAdapter() {
        itemList.setLayoutManager(new StaggeredGridLayoutManager(columnCount, 1));
        GroupAdapter adapter = groupAdapter = new GroupAdapter(activity, groupSales, new OrderTypeHolder2.OrderTypeListener() {
            // Here a tap opens the quantity dialog and a long press marks the detail done, the
            // reverse of the ticket tab.
            @Override
            public void onItemClick(SaleDetail2 detail) {
                DetailKdsMakerFragment.this.showQuantityDialog(detail);
            }

            @Override
            public void onRowClick(Sale sale) {}

            @Override
            public void onItemLongClick(SaleDetail2 detail) {
                DetailKdsMakerFragment.this.itemDao.markItemDone(detail);
                DetailKdsMakerFragment.this.refreshAll();
                // refreshAll does not reload groupSales, so the group list is rebuilt here before
                // the adapter redraws.
                DetailKdsMakerFragment.this.loadGroupSales();
                DetailKdsMakerFragment.this.groupAdapter.notifyDataSetChanged();
            }
        });
        itemList.setAdapter(adapter);
        groupAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterRefreshReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the item grid on every resume so items changed while the screen was hidden show
        // up; the other lists wait for a tab click or refresh.
        loadItems();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_detail;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: the receiver comes first, the item adapter must exist before loadItems
        // notifies it, and the summary adapter before loadSummary does.
        registerRefreshReceiver();
        setupItemAdapter();
        loadItems();
        setupSummaryAdapter();
        loadSummary();
        setupTabs();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The DAO and the done-flag cache are set here, before any view exists, because every load
        // and sort method reads them.
        itemDao = SaleDetailLog.getInstance(activity);
        orderFlagManager = App.getInstance().getOrderBusiness();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view comes from the base class; tab5 and the search layout are hidden below, so
        // only four tabs are usable.
        itemList = (RecyclerView) (rootView = super.onCreateView(inflater, container, savedInstanceState)).findViewById(R.id.list_item);
        (summaryList = (RecyclerView) rootView.findViewById(R.id.list_summary))
                .setLayoutManager(new StaggeredGridLayoutManager(2, 0));
        tab1 = rootView.findViewById(R.id.tab1);
        tab2 = rootView.findViewById(R.id.tab2);
        tab3 = rootView.findViewById(R.id.tab3);
        tab4 = rootView.findViewById(R.id.tab4);
        (tab5 = rootView.findViewById(R.id.tab5)).setVisibility(View.GONE);
        filterText1 = (TextView) rootView.findViewById(R.id.fillter1);
        filterText2 = (TextView) rootView.findViewById(R.id.fillter2);
        filterText3 = (TextView) rootView.findViewById(R.id.fillter3);
        filterText4 = (TextView) rootView.findViewById(R.id.fillter4);
        (saleList = (RecyclerView) rootView.findViewById(R.id.list_item_by_table))
                .setLayoutManager(new LinearLayoutManager(activity, 0, false));
        (searchLayout = rootView.findViewById(R.id.layout_search)).setVisibility(View.GONE);
        return rootView;
    }

    /**
     * Host callback fired by refreshAll after any change this screen makes.
     */
    public interface OnDataChangedListener {
        void onDataChanged();
    }

    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts whose VALUE extra is REFRESH_TAB trigger a reload; other values of
            // the same action are ignored.
            if (intent.getStringExtra("VALUE").equals("REFRESH_TAB")) {
                // The reload runs 500 ms later through the base fragment's handler and touches
                // only the item and summary lists, skipping any whose adapter is not yet set up.
                DetailKdsMakerFragment.this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (DetailKdsMakerFragment.this.itemAdapter != null) {
                            DetailKdsMakerFragment.this.loadItems();
                        }
                        if (DetailKdsMakerFragment.this.summaryAdapter != null) {
                            DetailKdsMakerFragment.this.loadSummary();
                        }
                    }
                }, 500L);
            }
        }
    }
}
