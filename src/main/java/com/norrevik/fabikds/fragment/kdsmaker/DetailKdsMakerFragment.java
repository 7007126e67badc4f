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
import com.norrevik.fabikds.bussiness.OrderFlagManager;
import com.norrevik.fabikds.customview.WrapContentStaggerGridlLayoutManager;
import com.norrevik.fabikds.fragment.BaseFragment;
import com.norrevik.fabikds.fragment.dialog.ItemDetailDialog;
import com.norrevik.fabikds.fragment.dialog.QuantityDialog;
import com.norrevik.fabikds.fragment.dialog.SaleDetailDialog;
import com.norrevik.fabikds.holder.GroupHolder;
import com.norrevik.fabikds.holder.ItemHolder;
import com.norrevik.fabikds.holder.SaleHolder;
import com.norrevik.fabikds.holder.SummaryHolder;
import com.norrevik.fabikds.model.sale.KdsItem;
import com.norrevik.fabikds.model.sale.KdsItemDetail;
import com.norrevik.fabikds.model.sale.KdsItemGroup;
import com.norrevik.fabikds.model.sale.KdsSale;
import com.norrevik.fabikds.util.Formats;
import com.norrevik.fabikds.util.LogUtils;
import com.norrevik.fabikds.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.adapter.GroupAdapter;
import app.adapter.ItemAdapter;
import adapter.SaleAdapter;
import adapter.SummaryAdapter;
import adapter.SummaryItemAdapter;
import constant.Constants;
import database.SaleDao;
import database.SaleItemDao;
import setting.KdsSetting;
import sync.SyncHelper;

public class DetailKdsMakerFragment extends BaseFragment {
    private static String TAG = "DetailKdsMakerFragment";
    private RecyclerView summaryList;
    private RecyclerView saleList;
    private View rootView;
    private OnDataChangedListener listener;
    private KdsSetting setting;
    private TextView filterText1;
    private TextView filterText2;
    private TextView filterText3;
    private TextView filterText4;
    private View tab1;
    private View tab2;
    private View tab3;
    private View tab4;
    private View tab5;
    private SaleAdapter saleAdapter;
    private SummaryItemAdapter summaryItemAdapter;
    private GroupAdapter groupAdapter;
    private OrderFlagManager orderFlagManager;
    private View searchLayout;
    private RefreshReceiver refreshReceiver;
    private SaleItemDao itemDao;
    private ItemAdapter itemAdapter;
    private SummaryAdapter summaryAdapter;
    private RecyclerView itemList;
    private ArrayList<KdsItem> items = new ArrayList<>();
    private ArrayList<KdsItem> summaryItems = new ArrayList<>();
    private int columnCount = 0;
    private ArrayList<KdsSale> sales = new ArrayList<>();
    private ArrayList<KdsItem> summaryDetailItems = new ArrayList<>();
    private ArrayList<KdsSale> groupSales = new ArrayList<>();

    private void setupSaleAdapter() {
        SaleAdapter adapter = saleAdapter = new SaleAdapter(activity, sales, new SaleHolder.OnActionListener() {
            @Override
            public void onDetailClick(KdsItemDetail detail) {
                DetailKdsMakerFragment.this.showQuantityDialog(detail);
            }

            @Override
            public void onSaleClick(KdsSale sale) {
                DetailKdsMakerFragment.this.showSaleDialog(sale);
            }

            // After completing a detail, the sale list is reloaded by refreshAll, and the adapter
            // is then told to redraw.
            @Override
            public void onDetailDone(KdsItemDetail detail) {
                DetailKdsMakerFragment.this.itemDao.completeDetail(detail);
                DetailKdsMakerFragment.this.refreshAll();
                DetailKdsMakerFragment.this.saleAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSaleDone(KdsSale sale) {
                DetailKdsMakerFragment.this.completeSale(sale);
            }
        });
        saleList.setAdapter(adapter);
        saleAdapter.notifyDataSetChanged();
    }

    private void setupSummaryAdapter() {
        SummaryAdapter adapter = summaryAdapter = new SummaryAdapter(activity, summaryItems, item -> onSummaryItemClick(item));
        summaryList.setAdapter(adapter);
        summaryAdapter.notifyDataSetChanged();
    }

    private void setupTabs() {
        // Tab 1 starts selected to match the item grid that onViewCreated sets up first.
        resetTabs();
        selectTab(tab1, filterText1);
        filterText1.setOnClickListener(view -> onTab1Click(view));
        filterText2.setOnClickListener(view -> onTab2Click(view));
        filterText3.setOnClickListener(view -> onTab3Click(view));
        filterText4.setOnClickListener(view -> onTab4Click(view));
    }

    /**
     * Registered in onViewCreated and unregistered in onDestroy. A view recreated without
     * destroying the fragment would register a second receiver.
     */
    private void registerRefreshReceiver() {
        refreshReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_REFRESH_DETAIL);
        LocalBroadcastManager.getInstance(activity).registerReceiver(refreshReceiver, filter);
    }

    // Groups the details of each sale by category.
    private void groupSaleDetails(ArrayList<KdsSale> list) {
        for (KdsSale sale : list) {
            HashMap<Object, KdsItemGroup> map = new HashMap<>();
            ArrayList<KdsItemGroup> groups = new ArrayList<>();
            for (KdsItemDetail detail : (ArrayList<KdsItemDetail>) sale.getDetails()) {
                addToCategoryGroup(detail, map, groups);
            }
            sale.setItemGroups(groups);
        }
    }

    private void addGroupSale(KdsItem item) {
        KdsSale sale = KdsSale.create();
        sale.setSaleId(item.getSaleId());
        sale.setItemName(item.getItemName());
        sale.setTableName(item.getTableName());
        sale.setNote(item.getNote());
        sale.setOrderCode(item.getOrderCode());
        sale.setCreatedAt(item.getCreatedAt());
        KdsItemDetail detail = item.getDetail();
        detail.setOrderCode(item.getOrderCode());
        detail.setItemName(item.getItemName());
        detail.setTableName(item.getTableName());
        sale.getDetails().add(detail);
        sale.setGroupId(item.getGroupId());
        sale.setGroupName(item.getGroupName());
        groupSales.add(sale);
    }

    private void addSale(KdsItem item) {
        KdsSale sale = KdsSale.create();
        sale.setSaleId(item.getSaleId());
        sale.setItemName(item.getItemName());
        sale.setTableName(item.getTableName());
        sale.setOrderTime(item.getOrderTime());
        sale.setNote(item.getNote());
        sale.setOrderCode(item.getOrderCode());
        sale.setCreatedAt(item.getCreatedAt());
        sale.getDetails().add(item.getDetail());
        sales.add(sale);
    }

    private void onSummaryItemClick(KdsItem item) {
        showItemDialog(item);
    }

    /**
     * Each tab rebuilds its adapter and reloads its data before changing visibility, so the list
     * being shown is never stale.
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

    private void onTab2Click(View view) {
        resetTabs();
        selectTab(tab2, filterText2);
        setupSaleAdapter();
        loadSales();
        summaryList.setVisibility(View.VISIBLE);
        saleList.setVisibility(View.VISIBLE);
        itemList.setVisibility(View.GONE);
    }

    private void onTab3Click(View view) {
        resetTabs();
        selectTab(tab3, filterText3);
        // Tab 3 shows the per-item summary in the shared item grid, so the summary strip is hidden
        // there.
        setupSummaryItemAdapter();
        loadSummary();
        summaryList.setVisibility(View.GONE);
        saleList.setVisibility(View.GONE);
        itemList.setVisibility(View.VISIBLE);
    }

    private void onTab4Click(View view) {
        resetTabs();
        selectTab(tab4, filterText4);
        setupGroupAdapter();
        loadGroupSales();
        summaryList.setVisibility(View.VISIBLE);
        saleList.setVisibility(View.GONE);
        itemList.setVisibility(View.VISIBLE);
    }

    private int compareItemFlag(KdsItem first, KdsItem second) {
        // The arguments are swapped, so a flagged item (true) sorts before an unflagged one.
        return Boolean.compare(orderFlagManager.isItemFlagged(second.getSaleId(), second.getItemId()),
                orderFlagManager.isItemFlagged(first.getSaleId(), first.getItemId()));
    }

    private int compareItemSaleFlag(KdsItem first, KdsItem second) {
        return Boolean.compare(orderFlagManager.isSaleFlagged(second.getSaleId()), orderFlagManager.isSaleFlagged(first.getSaleId()));
    }

    private static int compareOrderTime(KdsSale first, KdsSale second) {
        return Long.compare(first.getOrderTime(), second.getOrderTime());
    }

    private int compareSaleFlag(KdsSale first, KdsSale second) {
        // The arguments are swapped, so flagged sales come first. Sales with the same flag state
        // keep their existing order.
        return Boolean.compare(orderFlagManager.isSaleFlagged(second.getSaleId()), orderFlagManager.isSaleFlagged(first.getSaleId()));
    }

    /**
     * An entered value at or above the ordered quantity completes the detail. For example, 3
     * entered against 2 ordered completes it, while 1 entered against 2 stores 1 as done and syncs
     * it. The value must parse as a number, or parseDouble throws before anything is saved.
     */
    private void onQuantityEntered(KdsItemDetail detail, String value) {
        if (Double.parseDouble(value) >= detail.getQuantity()) {
            itemDao.completeDetail(detail);
        } else {
            SyncHelper.syncQuantity(detail.getId(), Double.parseDouble(value));
            itemDao.updateDoneQuantity(detail.getId(), Double.parseDouble(value));
        }
        // Each adapter is null until its tab has been opened once, so only views that were built
        // are reloaded.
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
        // The summary strip is shown on most tabs and summaryAdapter always exists after
        // onViewCreated, so it is reloaded unconditionally.
        loadSummary();
    }

    private void onItemDialogClosed() {
        refreshAll();
    }

    private void loadItems() {
        items.clear();
        ArrayList<KdsItem> list = itemDao.getPendingItems();
        if (list != null) {
            items.addAll(list);
        }
        // Collections.sort is stable, so this second pass puts flagged sales first while keeping
        // the flagged-item order from the first pass within each group. Swapping the two sorts
        // would make item flags outrank sale flags.
        Collections.sort(items, (first, second) -> compareItemFlag(first, second));
        Collections.sort(items, (first, second) -> compareItemSaleFlag(first, second));
        itemAdapter.notifyDataSetChanged();
    }

    // Consecutive items of the same group are merged into one entry.
    private void loadGroupSales() {
        groupSales.clear();
        for (KdsItem item : (ArrayList<KdsItem>) itemDao.getItemsByGroup()) {
            if (groupSales.size() > 0) {
                ArrayList<KdsSale> list = groupSales;
                KdsSale sale = list.get(list.size() - 1);
                if (sale.getGroupId().equals(item.getGroupId())) {
                    // A group card mixes details from different sales, so each detail carries its
                    // own order code, item name and table name for display.
                    KdsItemDetail detail = item.getDetail();
                    detail.setOrderCode(item.getOrderCode());
                    detail.setItemName(item.getItemName());
                    detail.setTableName(item.getTableName());
                    sale.getDetails().add(item.getDetail());
                    continue;
                }
            }
            addGroupSale(item);
        }
    }

    // Consecutive items of the same sale are merged into one entry.
    private void loadSales() {
        ArrayList<KdsItem> list = itemDao.getItemsBySale();
        sales.clear();
        for (KdsItem item : list) {
            LogUtils.d(TAG, "Item name: " + item.getItemName() + "|" + Formats.TIME_FORMAT.format(Long.valueOf(item.getOrderTime())));
            if (!sales.isEmpty()) {
                ArrayList<KdsSale> saleEntries = sales;
                KdsSale sale = saleEntries.get(saleEntries.size() - 1);
                if (sale.getSaleId().equals(item.getSaleId())) {
                    sale.getDetails().add(item.getDetail());
                    continue;
                }
            }
            addSale(item);
        }
        // Category groups are rebuilt from the merged details before sorting, so each sale's
        // groups reflect all of its items.
        groupSaleDetails(sales);
        // Sort by ascending order time first, then by flag. The flag sort is stable, so the oldest
        // orders stay first among flagged sales and among unflagged sales.
        Collections.sort(sales, (first, second) -> compareOrderTime(first, second));
        Collections.sort(sales, (first, second) -> compareSaleFlag(first, second));
    }

    /**
     * The total for each summary item is looked up per item id and unit id, so the same item in
     * two units gives two totals.
     */
    private void loadSummary() {
        summaryItems.clear();
        summaryDetailItems.clear();
        ArrayList<KdsItem> list = itemDao.getSummaryItems();
        for (KdsItem item : list) {
            item.setTotalQuantity(itemDao.getTotalQuantity(item.getItemId(), item.getUnitId()));
        }
        // summaryDetailItems feeds the tab 3 grid and never includes the extra entries. Only the
        // summary strip gets them when the setting is on.
        summaryDetailItems.addAll(list);
        summaryItems.addAll(list);
        if ((setting = App.getInstance().getConfig().getSetting()).isShowExtraSummary()) {
            summaryItems.addAll(itemDao.getExtraSummaryItems());
        }
        summaryAdapter.notifyDataSetChanged();
    }

    /**
     * The map is keyed by category id and finds an existing group; the list keeps the display
     * order. Both must be updated together.
     */
    private void addToCategoryGroup(KdsItemDetail detail, Map map, ArrayList list) {
        KdsItemGroup group = (KdsItemGroup) map.get(detail.getCategoryId());
        if (group == null) {
            KdsItemGroup newGroup = new KdsItemGroup();
            newGroup.setCategoryId(detail.getCategoryId());
            newGroup.setCategoryName(detail.getCategoryName());
            ArrayList<KdsItemDetail> details = new ArrayList<>();
            details.add(detail);
            newGroup.setDetails(details);
            list.add(newGroup);
            map.put(detail.getCategoryId(), newGroup);
        } else {
            group.getDetails().add(detail);
        }
    }

    /**
     * The listener is kept only in a field, not in the arguments Bundle, so a fragment recreated
     * by the system has none.
     */
    public static DetailKdsMakerFragment newInstance(OnDataChangedListener listener) {
        DetailKdsMakerFragment fragment = new DetailKdsMakerFragment();
        fragment.listener = listener;
        return fragment;
    }

    /**
     * Refreshes items, summary and sales, then tells the host. The listener set in newInstance
     * must be non-null, or this throws after the data is already saved.
     */
    private void refreshAll() {
        loadItems();
        loadSummary();
        loadSales();
        listener.onDataChanged();
    }

    private void selectTab(View view, TextView textView) {
        view.setBackgroundResource(R.drawable.border_color_0560a61a_stroke);
        textView.setTextColor(activity.getResources().getColor(R.color.O05EA5));
    }

    private void showQuantityDialog(KdsItemDetail detail) {
        QuantityDialog.newInstance(detail, value -> onQuantityEntered(detail, value)).show(activity.getSupportFragmentManager(), TAG);
    }

    private void showSaleDialog(KdsSale sale) {
        SaleDetailDialog.newInstance(sale, true, new SaleDetailDialog.Listener() {
            @Override
            public void onDetailClick(KdsItemDetail detail) {
                DetailKdsMakerFragment.this.showQuantityDialog(detail);
            }

            // Only the details ticked in the dialog are completed. The refresh happens once, after
            // the whole list is processed.
            @Override
            public void onDone(ArrayList list) {
                for (KdsItemDetail detail : (ArrayList<KdsItemDetail>) list) {
                    if (detail.isChecked()) {
                        DetailKdsMakerFragment.this.itemDao.completeDetail(detail);
                    }
                }
                DetailKdsMakerFragment.this.refreshAll();
            }
        }).show(activity.getSupportFragmentManager(), TAG);
    }

    private void showItemDialog(KdsItem item) {
        ItemDetailDialog.newInstance(item, () -> onItemDialogClosed()).show(activity.getSupportFragmentManager(), TAG);
    }

    /**
     * Any failure while unregistering is ignored so that destroy still completes.
     */
    private void unregisterRefreshReceiver() {
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(refreshReceiver);
        } catch (Exception e) {}
    }

    // Deletes the sale once none of its items is left unfinished, if auto clear is enabled.
    public static void checkAutoClear(KdsItem item) {
        if (!App.getInstance().getConfig().getSetting().isAutoClear()) {
            LogUtils.i(TAG, "No check auto Clear");
            return;
        }
        int count = SaleItemDao.getInstance(App.getInstance()).countUnfinished(item.getSaleId());
        LogUtils.i("checkClearTicket", "Count Quan done " + count);
        if (count > 0) {
            return;
        }
        SaleDao.getInstance(App.getInstance()).deleteSale(item.getSaleId());
        Utils.sendBroadcast(Constants.ACTION_TICKET_CHANGED, "");
        Utils.sendBroadcast(Constants.ACTION_REFRESH_DETAIL, "REFRESH_TAB");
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
     * The loop completes each detail before refreshing. The sale's detail list is this sale
     * object's own list, which the reload replaces with new objects rather than mutating.
     */
    private void completeSale(KdsSale sale) {
        for (KdsItemDetail detail : (ArrayList<KdsItemDetail>) sale.getDetails()) {
            itemDao.completeDetail(detail);
            refreshAll();
        }
        saleAdapter.notifyDataSetChanged();
    }

    private void setupItemAdapter() {
        // A configured column count of 0 falls back to 3. The summary-item and group grids reuse
        // columnCount, so this must run before them, as it does in onViewCreated. Otherwise their
        // grids would be built with 0 columns.
        if ((columnCount = (setting = App.getInstance().getConfig().getSetting()).getColumnCount()) == 0) {
            columnCount = 3;
        }
        // Orientation 1 is vertical; the summary strip below uses 0, which is horizontal.
        itemList.setLayoutManager(new WrapContentStaggerGridlLayoutManager(columnCount, 1));
        ItemAdapter adapter = itemAdapter = new ItemAdapter(activity, items, new ItemHolder.OnActionListener() {
            @Override
            public void onItemDone(KdsItem item) {
                DetailKdsMakerFragment.this.itemDao.completeItem(item);
                SyncHelper.syncItemDone(item);
                DetailKdsMakerFragment.this.refreshAll();
            }

            @Override
            public void onItemClick(KdsItem item) {
                DetailKdsMakerFragment.this.showQuantityDialog(item.getDetail());
            }
        });
        itemList.setAdapter(adapter);
        itemAdapter.notifyDataSetChanged();
    }

    private void setupSummaryItemAdapter() {
        itemList.setLayoutManager(new StaggeredGridLayoutManager(columnCount, 1));
        SummaryItemAdapter adapter = summaryItemAdapter = new SummaryItemAdapter(activity, summaryDetailItems, new SummaryHolder.OnActionListener() {
            @Override
            public void onItemDone(KdsItem item) {
                DetailKdsMakerFragment.this.itemDao.completeItem(item);
                SyncHelper.syncItemDone(item);
                DetailKdsMakerFragment.this.refreshAll();
                DetailKdsMakerFragment.this.summaryItemAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemClick(KdsItem item) {
                DetailKdsMakerFragment.this.showQuantityDialog(item.getDetail());
            }
        });
        itemList.setAdapter(adapter);
        summaryItemAdapter.notifyDataSetChanged();
    }

    private void setupGroupAdapter() {
        itemList.setLayoutManager(new StaggeredGridLayoutManager(columnCount, 1));
        GroupAdapter adapter = groupAdapter = new GroupAdapter(activity, groupSales, new GroupHolder.OnActionListener() {
            @Override
            public void onDetailClick(KdsItemDetail detail) {
                DetailKdsMakerFragment.this.showQuantityDialog(detail);
            }

            @Override
            public void onSaleClick(KdsSale sale) {}

            @Override
            public void onDetailDone(KdsItemDetail detail) {
                DetailKdsMakerFragment.this.itemDao.completeDetail(detail);
                DetailKdsMakerFragment.this.refreshAll();
                DetailKdsMakerFragment.this.groupAdapter.notifyDataSetChanged();
            }
        });
        itemList.setAdapter(adapter);
        groupAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterRefreshReceiver();
    }

    /**
     * Only the item list is reloaded on resume. The summary and sale lists are refreshed by their
     * own actions and by broadcasts.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadItems();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_detail;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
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
        itemDao = SaleItemDao.getInstance(activity);
        orderFlagManager = App.getInstance().getOrderFlagManager();
    }

    /**
     * Both the summary strip and the sale list scroll horizontally, since 0 is the horizontal
     * orientation for both managers. Tab 5 and the search bar are hidden on this screen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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

    public interface OnDataChangedListener {
        void onDataChanged();
    }

    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("VALUE").equals("REFRESH_TAB")) {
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
