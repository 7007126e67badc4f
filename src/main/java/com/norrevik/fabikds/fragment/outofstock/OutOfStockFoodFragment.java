/*
 * Lets staff review menu items and change each item's daily quantity or on-sale status, shown in a
 * six-column grid either grouped under item-type headers or as a flat filtered list. Sections are
 * computed in onCreate from the item DAO, views are bound in onCreateView, and onViewCreated then
 * loads items, wires listeners and applies the type filter, so those lifecycle steps must run in
 * that order. The type popup and the debounced search both work on filteredItems, the one list
 * handed to whichever adapter is on screen. Quantity edits go over REST and are followed by a
 * config refetch that restores out-of-stock tracks; status edits go over the local socket and
 * update the shared tracker directly.
 */
package com.norrevik.fabikds.fragment.outofstock;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ItemListAdapter;
import app.database.ItemDao;
import app.database.ItemTypeDao;
import app.model.config.DeviceInfo;
import app.socket.KdsSocketClient;
import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.bussiness.OutOfStockTrackBussiness;
import com.norrevik.fabikds.customview.SectionHeaderAdapter;
import com.norrevik.fabikds.fragment.BaseFragment;
import com.norrevik.fabikds.holder.OutOfStockHolder;
import com.norrevik.fabikds.model.item.MenuItem2;
import com.norrevik.fabikds.model.item.DmItemType;
import com.norrevik.fabikds.model.item.DmSectionItemType;
import com.norrevik.fabikds.model.item.StoreItemSnapshot;
import com.norrevik.fabikds.restful.ApiException;
import com.norrevik.fabikds.restful.ApiRequest;
import com.norrevik.fabikds.restful.PdaOrderApi;
import com.norrevik.fabikds.restful.RetrofitClient;
import com.norrevik.fabikds.service.localserver.api.LocalApiClient;
import com.norrevik.fabikds.util.AppLogger;
import com.norrevik.fabikds.util.AppUtils;
import com.norrevik.fabikds.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import message.KdsMessage;
import response.PdaConfigResponse;
import response.StringResponse;

public class OutOfStockFoodFragment extends BaseFragment {

    private TextView headerText;
    private ImageView backButton, clearSearchButton;
    private RecyclerView recyclerView;
    private EditText searchInput;
    private TextView typeButton;
    private View clearTypeView;

    /**
     * Every item from the DAO; the source that applyFilter copies or narrows into filteredItems.
     */
    private ArrayList<MenuItem2> allItems = new ArrayList<>();
    /**
     * Backing list passed to both the sectioned and the flat adapter, so applyFilter clears and
     * refills it in place rather than replacing it, and notifyAdapters redraws whichever adapter
     * currently uses it.
     */
    private ArrayList<MenuItem2> filteredItems = new ArrayList<>();
    private ArrayList<DmSectionItemType> sectionSnapshot = new ArrayList<>();
    /**
     * Section starts computed once in onCreate; each entry holds the position of the first item of
     * a type run and its display name.
     */
    private ArrayList<DmSectionItemType> sectionItems = new ArrayList<>();
    /**
     * sectionAdapter sits inside the section header wrapper, itemAdapter is the flat list; each is
     * null until its show method first runs, hence the null checks in notifyAdapters.
     */
    private ItemListAdapter itemAdapter, sectionAdapter;
    private ItemDao itemRepo;

    private OutOfStockTrackBussiness trackBussiness;
    /**
     * Matches the popup menu item ids: 1 keeps items not marked out of stock, 2 keeps only marked
     * items, and any other value shows all items with section headers.
     */
    private int filterType = 0;
    private ItemTypeDao itemTypeRepo;
    private View rootView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_out_of_food;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Items must be loaded before applyFilter reads allItems, and listeners need the views
        // bound in onCreateView.
        loadItems();
        showHeaderTitle();
        setupListeners();
        showAllSections();
        applyFilter();
    }

    private void showHeaderTitle() {
        headerText.setText(App.getInstance().getString2(R.string.out_of_food));
    }

    private void loadItems() {
        ArrayList<MenuItem2> sysItems = itemRepo.getAllItems();
        // Replaces the previous contents, so a recreated view with a surviving fragment instance
        // does not show items twice.
        allItems.clear();
        allItems.addAll(sysItems);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The DAOs are set here before buildSections, which reads itemTypeRepo for section names.
        itemRepo = ItemDao.getInstance(activity);
        itemTypeRepo = ItemTypeDao.getInstance(activity);
        trackBussiness = App.getInstance().getOutOfStockTrack();
        ArrayList<MenuItem2> sysItems = itemRepo.getAllItems();
        buildSections(sysItems);
    }

    /**
     * Starts a new section each time the item type changes from the previous item, so the result
     * is correct only when items arrive grouped by type. Example: types A, A, B, A give sections
     * at indexes 0 (A), 2 (B) and 3 (A).
     */
    private void buildSections(ArrayList<MenuItem2> sysItems) {
        ArrayList<DmSectionItemType> sectionList = new ArrayList<>();
        ArrayList<DmItemType> itemTypes = itemTypeRepo.getNonMaterialTypes();
        Map<String, DmItemType> sysCacheItemType = new HashMap<>();
        // Lookup by type id; a missing type leaves a null entry that fillSectionName turns into a
        // fallback name.
        for (DmItemType itemType : itemTypes) sysCacheItemType.put(itemType.getItemTypeId(), itemType);

        for (int i = 0; i < sysItems.size(); i++) {
            MenuItem2 item = sysItems.get(i);
            // The first item always opens a section at index 0.
            if (sectionList.size() == 0) {
                DmSectionItemType sectionItemType = new DmSectionItemType();
                sectionItemType.setIndex(0);
                sectionItemType.setItemTypeId(item.getItemTypeId());
                sectionList.add(fillSectionName(sysCacheItemType.get(item.getItemTypeId()), sectionItemType));
                continue;
            }

            int lastIdx = sectionList.size() - 1;
            // Same type as the current section, so the item joins it and no header is added.
            if (sectionList.get(lastIdx).getItemTypeId().equals(item.getItemTypeId())) continue;

            DmSectionItemType sectionItemType = new DmSectionItemType();
            sectionItemType.setIndex(i);
            sectionItemType.setItemTypeId(item.getItemTypeId());
            DmItemType itemType = sysCacheItemType.get(item.getItemTypeId());
            sectionItemType.setName(itemType != null ? itemType.getItemTypeName() : item.getItemTypeId());
            // fillSectionName sets the final name, replacing the one set just above.
            sectionList.add(fillSectionName(itemType, sectionItemType));
        }
        sectionItems.addAll(sectionList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        backButton = rootView.findViewById(R.id.btn_icon1);
        headerText = rootView.findViewById(R.id.header_text);
        recyclerView = rootView.findViewById(R.id.recycler);
        searchInput = rootView.findViewById(R.id.text_search);
        clearSearchButton = rootView.findViewById(R.id.close);
        typeButton = rootView.findViewById(R.id.type);
        clearTypeView = rootView.findViewById(R.id.clear_type);
        return rootView;
    }


    private void onBackClicked(View v) {
        activity.onBackPressed();
    }

    private void clearSearch(View v) {
        searchInput.setText("");
    }

    private void onTypeClicked(View v) {
        showTypeMenu();
    }


    /**
     * Runs after a quantity change succeeds, so the grid reflects server state for both
     * out-of-stock marks and per-day quantities.
     */
    private void handleTrackResponse(PdaConfigResponse response) {
        // Restores tracks into the shared tracker held in trackBussiness, so isOutOfStock checks in
        // this fragment read the fetched state.
        trackBussiness.restoreFromList(response.getData().getConfig().getOutOfStock());
        App.getInstance().getOrderManager().setCache(response.getData().getConfig().getQuantityPerDay());
        notifyAdapters();
    }

    private void onLoadError(ApiException e) {
        String msg = "Err " + e.getMessage();
    }

    private void handleSyncResult(StringResponse response) {
        // Only a response carrying data triggers the refetch; progress is hidden either way.
        if (response.hasData()) {
            fetchItems();
        }
        hideProgress();
    }

    private void handleSyncError(ApiException e) {
        hideProgress();
        String msg = "Err " + e.getMessage();
        AppLogger.logVerbose(tag, msg);
    }


    /**
     * The menu item id becomes filterType directly, so the ids added in showTypeMenu must stay in
     * step with the cases in applyFilter.
     */
    private boolean onTypeSelected(MenuItem item) {
        typeButton.setText(item.getTitle());
        filterType = item.getItemId();
        applyFilter();
        return false;
    }

    private void fetchItems() {
        PdaOrderApi serverApi = RetrofitClient.getLocalRetrofit().create(PdaOrderApi.class);
        ApiRequest request = new ApiRequest();
        DeviceInfo device = App.getInstance().getDataStore();
        // Fetches config for the company, brand and store stored on this device; the reply is
        // handled in handleTrackResponse.
        request.execute(serverApi.getConfigs(device.getCompanyUid(), device.getBrandUid(), device.getStoreUid()),
                response -> handleTrackResponse(response),
                e -> onLoadError(e));
    }

    public static OutOfStockFoodFragment newInstance() {
        OutOfStockFoodFragment fragment = new OutOfStockFoodFragment();
        return fragment;
    }

    private void notifyAdapters() {
        if (sectionAdapter != null) sectionAdapter.notifyDataSetChanged();
        if (itemAdapter != null) itemAdapter.notifyDataSetChanged();
    }

    private void changeItemQuantity(MenuItem2 item, double quantity) {
        PdaOrderApi serverApi = RetrofitClient.getLocalRetrofit().create(PdaOrderApi.class);
        ApiRequest request = new ApiRequest();
        showProgress(activity);
        // Progress stays visible until handleSyncResult or handleSyncError hides it.
        request.execute(serverApi.changeItemQuantityPerDay(item.getItemId(), quantity),
                response -> handleSyncResult(response),
                e -> handleSyncError(e));
    }

    private void changeItemStatus(MenuItem2 item, String status) {
        updateItemStatus(item, status);
    }

    private void showTypeMenu() {
        // Tạo PopupMenu
        PopupMenu popup = new PopupMenu(activity, typeButton, Gravity.TOP);

        // Group, id and order are all 0, 1 and 2; the id is what onTypeSelected stores as
        // filterType.
        popup.getMenu().add(0, 0, 0, App.getInstance().getString2(R.string.all_items));
        popup.getMenu().add(1, 1, 1, App.getInstance().getString2(R.string.items_on_sale));
        popup.getMenu().add(2, 2, 2, App.getInstance().getString2(R.string.out_of_dishes));

        // Xử lý sự kiện khi click menu item
        popup.setOnMenuItemClickListener(this::onTypeSelected);
        // Show popup
        popup.show();
    }


    private void updateItemStatus(MenuItem2 item, String status) {
        // Without a socket connection the request is not sent and no progress is shown, so nothing
        // needs hiding.
        if (!KdsSocketClient.isConnected()) {
            ToastUtil.showToastRes(activity, R.string.local_server_lost_connect);
            return;
        }
        KdsMessage requestMessage = new KdsMessage();
        requestMessage.setAction("CHANGE_STATUS_ITEM");
        // Parameters are sent as a query-style string, for example item=42&status= followed by the
        // status value.
        requestMessage.setParams("item=" + item.getItemId() + "&status=" + status);
        showProgress(activity);
        AppLogger.logVerbose(tag, "Load get Sale");
        App.getInstance().getLocalServerApi().sendRequest(requestMessage, new LocalApiClient.ResponseCallback() {
            @Override
            public void onError(ApiException error) {
                ToastUtil.showToast(activity, error.getErrorMessage());
                hideProgress();
                ToastUtil.showToast(activity, "Error Local Server " + error.getErrorMessage());
            }

            @Override
            public void onSuccess(KdsMessage res) {
                if (res.isSuccess()) {
                    // Only the active status clears the out-of-stock mark; any other status marks
                    // the item as out of stock.
                    if (StoreItemSnapshot.statusActive.equals(status))
                        trackBussiness.clearOutOfStock(item);
                    else trackBussiness.markOutOfStock(item);
                    notifyAdapters();
                    hideProgress();
                } else {
                    hideProgress();
                    ToastUtil.showToast(activity, "Error Local Server");
                }
            }
        });
    }

    /**
     * Uses the type name when the type is known; otherwise the combos label for the combo id or
     * the other label, so every section gets a non-empty name.
     */
    private DmSectionItemType fillSectionName(DmItemType itemType, DmSectionItemType sectionItemType) {
        String name = "";
        if (itemType != null) name = itemType.getItemTypeName();
        else {
            AppLogger.logDebug(tag, "ItemtypeID: " + sectionItemType.getItemTypeId());
            if (MenuItem2.comboIdValue.equals(sectionItemType.getItemTypeId())) {
                name = App.getInstance().getString2(R.string.combos);
            } else {
                name = App.getInstance().getString2(R.string.other);
            }
        }
        sectionItemType.setName(name);
        return sectionItemType;
    }

    private void showAllSections() {
        // Section indexes come from the list read in onCreate, and the default filter fills
        // filteredItems from allItems in the same DAO order, which keeps headers above the right
        // items.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 6));
        List<SectionHeaderAdapter.SectionData> sectionDataList = new ArrayList<>();
        sectionSnapshot.clear();
        sectionSnapshot.addAll(sectionItems);
        for (DmSectionItemType section : sectionItems)
            sectionDataList.add(new SectionHeaderAdapter.SectionData(section.getIndex(), section.getName()));

        sectionAdapter = new ItemListAdapter(activity, filteredItems);
        SectionHeaderAdapter.SectionData[] sectionTest = new SectionHeaderAdapter.SectionData[sectionDataList.size()];
        // The header adapter wraps sectionAdapter and becomes the RecyclerView's adapter,
        // inserting a header row at each section's index.
        SectionHeaderAdapter sectionHeaderAdapter = new SectionHeaderAdapter(getActivity(), R.layout.section, R.id.section_text, recyclerView, sectionAdapter);
        sectionHeaderAdapter.setSections(sectionDataList.toArray(sectionTest));
        sectionAdapter.setListener(new OutOfStockHolder.OutOfStockListener() {
            @Override
            public void onQuantityChanged(MenuItem2 item, double quantity) {
                changeItemQuantity(item, quantity);
                AppLogger.logVerbose(tag, item.getItemName() + " quantity: " + quantity);
            }

            @Override
            public void onStatusChanged(MenuItem2 item, String status) {
                changeItemStatus(item, status);
            }
        });
        recyclerView.setAdapter(sectionHeaderAdapter);
        sectionAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces any sectioned view with a plain grid over filteredItems; the section adapter is
     * left as is but no longer attached.
     */
    private void showFilteredItems() {
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 6));
        itemAdapter = new ItemListAdapter(activity, filteredItems);
        itemAdapter.setListener(new OutOfStockHolder.OutOfStockListener() {
            @Override
            public void onQuantityChanged(MenuItem2 item, double quantity) {
                changeItemQuantity(item, quantity);
            }

            @Override
            public void onStatusChanged(MenuItem2 item, String status) {
                changeItemStatus(item, status);
            }
        });
        recyclerView.setAdapter(itemAdapter);
        itemAdapter.notifyDataSetChanged();
    }

    private void setupListeners() {
        backButton.setOnClickListener(this::onBackClicked);
        searchInput.addTextChangedListener(new TextWatcher() {
            private Runnable rn;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Debounces typing: each change cancels the pending filter and reposts it, so
                // filtering runs only after 700 ms without input.
                if (s.toString().length() > 0) {
                    clearSearchButton.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(rn);
                    rn = () -> filterItems(s);
                    handler.postDelayed(rn, 700);
                } else {
                    // Clearing the text cancels any pending filter and restores the view for the
                    // current type filter.
                    handler.removeCallbacks(rn);
                    showAllSections();
                    applyFilter();
                    AppUtils.hideKeyboard(rootView, activity);
                    clearSearchButton.setVisibility(View.GONE);
                }
            }

            // Passes filteredItems, the list produced by the current type filter, to the adapter's
            // filter together with the typed text.
            private void filterItems(Editable s) {
                showFilteredItems();
                itemAdapter.getFilter(filteredItems).filter(s);
            }
        });
        clearSearchButton.setOnClickListener(this::clearSearch);
        typeButton.setOnClickListener(this::onTypeClicked);
    }

    /**
     * Rebuilds filteredItems from allItems and switches the RecyclerView between the flat grid and
     * the sectioned grid; out-of-stock checks read the shared tracker, so the result follows the
     * latest marks.
     */
    protected void applyFilter() {
        filteredItems.clear();
        switch (filterType) {
            case 1:
                for (MenuItem2 item : allItems) {
                    boolean outOfStocked = trackBussiness.isOutOfStock(item.getItemId());
                    if (!outOfStocked) filteredItems.add(item);
                }
                showFilteredItems();
                break;
            case 2:
                for (MenuItem2 item : allItems) {
                    boolean outOfStocked = trackBussiness.isOutOfStock(item.getItemId());
                    if (outOfStocked) filteredItems.add(item);
                }
                showFilteredItems();
                break;

            default:
                filteredItems.addAll(allItems);
                showAllSections();
                break;
        }
    }
}
