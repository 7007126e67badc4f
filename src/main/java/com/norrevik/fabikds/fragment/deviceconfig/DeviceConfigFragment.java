/*
 * Shows the device settings screen, mirrors a shared ViewConfig into switches, radio buttons and
 * text fields, and writes each change back to the server. Views are looked up in onCreateView;
 * onViewCreated then calls refreshUi, which fills values and visibility, before bindSwitches
 * attaches the listeners. Most handlers change the shared settings object and call saveSettings,
 * which stores it in the device info and sends that to the server. A successful reply refreshes
 * the screen, stores the returned data and broadcasts reload events. Dual screen needs the overlay
 * permission, so it is enabled through a dialog, the system settings screen and onActivityResult.
 */
package com.norrevik.fabikds.fragment.deviceconfig;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;

import app.database.SourceDao;
import app.model.config.DeviceInfo;
import app.model.config.ViewConfig;
import response.ItemResponse;
import response.RevisionItemResponse;
import broadcast.BroadcastActions;
import app.dialog.ConfirmDialog;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.fragment.BaseFragment;
import com.norrevik.fabikds.fragment.ordercontrol.AddSourceDialog;
import com.norrevik.fabikds.fragment.ordercontrol.dualscreen.RemoteVideoService;
import com.norrevik.fabikds.model.SourceInfo;
import com.norrevik.fabikds.restful.ApiException;
import com.norrevik.fabikds.restful.ApiRequest;
import com.norrevik.fabikds.restful.PosClientApi;
import com.norrevik.fabikds.service.SynService;
import com.norrevik.fabikds.util.AppUtils;
import com.norrevik.fabikds.util.LanguageUtils;
import com.norrevik.fabikds.util.SyncServiceLauncher;
import com.norrevik.fabikds.util.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * One settings object, read from the data store in onCreate, is shared by every handler and is
 * passed to each save.
 */
public class DeviceConfigFragment extends BaseFragment {
    //region private field
    private SwitchCompat enableTabReturnItemSwitch;
    private SwitchCompat dualScreenSwitch;
    private TextView listKdsText;
    /**
     * Request code for the overlay-permission settings screen; onActivityResult handles only
     * results that carry this code.
     */
    private int overlayRequestCode = 8;
    private TextView saveSaleConfigButton;
    private TextView sourceNameText;
    private RadioButton radio3Button;
    private RadioButton radio4Button;
    private RadioButton radio5Button;
    private SwitchCompat tableInfoSwitch;
    private SwitchCompat filterDetailSwitch;
    private SwitchCompat filterTableSwitch;
    private SwitchCompat filterItemSwitch;
    private SwitchCompat filterItemTypeSwitch;
    private SwitchCompat filterOverTimeSwitch;
    private SwitchCompat itemInfoTableSwitch;
    private SwitchCompat tableHorizontalSwitch;
    private ImageView headerIcon;
    private TextView headerText;
    private View headerLayout;
    private SwitchCompat configReturnSwitch;
    private View itemTypeView;
    private ViewConfig settings;
    /**
     * Also used as the fragment-manager tag for the source picker dialog.
     */
    public static String TAG = "DeviceConfigFragment";
    private LinearLayout sourceLayout;
    /**
     * Source records picked for this device; refreshUi reloads them for order-control devices, and
     * they are passed to AddSourceDialog as the current selection.
     */
    private ArrayList selectedSources = new ArrayList();
    private SwitchCompat enableItemTypeSwitch;
    private SwitchCompat displayToppingSwitch;
    private View toppingLine;
    private SwitchCompat tabDetailSwitch;
    private SwitchCompat tabOrderSwitch;
    private SwitchCompat tabReturnSwitch;
    private SwitchCompat tabCancelSwitch;
    private View configTabLayout;
    private EditText redTimeEdit;
    private EditText yellowTimeEdit;
    private View saveTimeButton;
    private RadioButton muteRadio;
    private RadioButton defaultRadio;
    private RadioButton soundLoopRadio;
    private RadioButton soundLoopOnOffRadio;
    /**
     * Set by the tab, filter and detail-layout toggles; while set, each refreshUi shows progress
     * and schedules refreshRunnable, which triggers a sync.
     */
    private boolean needsSave = false;
    /**
     * Active KDS devices from the last loadRemoteConfig reply; the KDS popup menu lists these
     * names and matches a picked title against them.
     */
    private ArrayList sourceList = new ArrayList<>();
    private SourceDao sourceRepository;
    /**
     * Set when a KDS view is picked from the popup, so that the next successful save restarts the
     * activity.
     */
    private boolean needsRestart = false;
    private View langLayout;
    private TextView changeLangText;
    private SimpleDraweeView langImage;

    private View.OnClickListener onSourceClick = v -> this.onSourcePickClick(v);
    private PopupMenu.OnMenuItemClickListener onSourceMenuItemClick = item -> this.onSourceMenuItemSelected(item);

    private CompoundButton.OnCheckedChangeListener onScreenModeChanged = (CompoundButton buttonView, boolean isChecked) -> this.onScreenModeChanged(buttonView, isChecked);

    /**
     * Posted with a 3-second delay by refreshUi; removeCallbacks there stops quick repeated
     * refreshes from queuing more than one run.
     */
    private Runnable refreshRunnable = () -> this.onRefreshRequested();

    /**
     * Turns the comma-separated applySources setting into source records from the local database.
     * An empty or missing setting passes an empty id array.
     */
    private ArrayList loadSelectedSources(){
        ArrayList selected = new ArrayList<SourceInfo>();
        String[] ids = {};
        if(!TextUtils.isEmpty(settings.getApplySources())) {
            // String.split drops trailing empty strings, so the trailing comma written by
            // updateSourceSummary leaves no empty id: "7,9," becomes ["7","9"].
            ids = settings.getApplySources().split(",");
        }
        ArrayList dbSource = sourceRepository.getSourcesByIds(ids);
        if(dbSource != null){
            selected.addAll(dbSource);
            // Also rewrites applySources from the records actually found, so ids missing from the
            // database drop out of the setting.
            updateSourceSummary(selected);
        }
        return selected;
    }

    /**
     * The flag shows the saved language, and a click switches to the other one.
     */
    private void initLanguageSection() {
        langLayout.setOnClickListener(this::onLanguageClick);
        // Only index 0 is checked; any other saved index shows the second flag.
        if (LanguageUtils.getSavedLanguageIndex() == 0) {
            langImage.setActualImageResource(R.drawable.ic_uk_flag);
        } else {
            langImage.setActualImageResource(R.drawable.ic_vi_flag);
        }
        changeLangText.setText(R.string.lang_next);
    }
    //endregion

    //region private method
    private void bindSwitches() {
        // General
        // Set the checked state before attaching the listener. The other way round, every screen
        // open would start the overlay flow or a save.
        configReturnSwitch.setChecked(settings.isConfigReturnItem());
        configReturnSwitch.setOnCheckedChangeListener(this::onConfigReturnToggled);
        dualScreenSwitch.setChecked(settings.isDualScreenEnabled());
        dualScreenSwitch.setOnCheckedChangeListener(this::onDualScreenToggled);

        // Detail view options
        tableHorizontalSwitch.setChecked(settings.isConfigDetailTableHorizontal());
        tableHorizontalSwitch.setOnCheckedChangeListener(this::onTableHorizontalToggled);
        itemInfoTableSwitch.setChecked(settings.isConfigDetailItemInfoTable());
        itemInfoTableSwitch.setOnCheckedChangeListener(this::onItemInfoTableToggled);
        // Visibility follows the table-info setting only as it is when the switches are bound.
        tableHorizontalSwitch.setVisibility(settings.isConfigDetailTableInfoItem() ? View.VISIBLE : View.GONE);

        // Table info details
        tableInfoSwitch.setChecked(settings.isConfigDetailTableInfoItem());
        tableInfoSwitch.setOnCheckedChangeListener(this::onTableInfoToggled);

        // Return item tab
        enableTabReturnItemSwitch.setChecked(settings.isTabFilterEnabled(5));
        // Tab index 5 is the return-item tab; indices 1 to 4 are used by the tab-visibility
        // switches below.
        enableTabReturnItemSwitch.setOnCheckedChangeListener(this::onTabReturnItemToggled);

        // Misc toggles
        displayToppingSwitch.setChecked(settings.isDisplayStaticsShowingTopping());
        displayToppingSwitch.setOnCheckedChangeListener(this::onDisplayToppingChanged);
        enableItemTypeSwitch.setChecked(settings.isEnableItemType());
        enableItemTypeSwitch.setOnCheckedChangeListener(this::onItemTypeChanged);

        // Tab visibility
        tabDetailSwitch.setChecked(settings.isTabFilterEnabled(1));
        tabDetailSwitch.setOnCheckedChangeListener(this::onTabDetailToggled);
        tabOrderSwitch.setChecked(settings.isTabFilterEnabled(2));
        tabOrderSwitch.setOnCheckedChangeListener(this::onTabOrderToggled);
        tabReturnSwitch.setChecked(settings.isTabFilterEnabled(3));
        tabReturnSwitch.setOnCheckedChangeListener(this::onTabReturnToggled);
        tabCancelSwitch.setChecked(settings.isTabFilterEnabled(4));
        tabCancelSwitch.setOnCheckedChangeListener(this::onTabCancelToggled);

        // Filters
        filterDetailSwitch.setChecked(settings.isSubTabDetailEnabled(1));
        filterDetailSwitch.setOnCheckedChangeListener(this::onFilterDetailToggled);
        filterTableSwitch.setChecked(settings.isSubTabDetailEnabled(2));
        filterTableSwitch.setOnCheckedChangeListener(this::onFilterTableToggled);
        filterItemSwitch.setChecked(settings.isSubTabDetailEnabled(3));
        filterItemSwitch.setOnCheckedChangeListener(this::onFilterItemToggled);
        filterItemTypeSwitch.setChecked(settings.isSubTabDetailEnabled(4));
        filterItemTypeSwitch.setOnCheckedChangeListener(this::onFilterItemTypeToggled);
        filterOverTimeSwitch.setChecked(settings.isSubTabDetailEnabled(5));
        filterOverTimeSwitch.setOnCheckedChangeListener(this::onFilterOverTimeToggled);

        // KDS source selection
        listKdsText.setText(settings.getKdsViewName());
        listKdsText.setOnClickListener(this::onListKdsClick);

        // Column selection
        radio3Button.setOnCheckedChangeListener(onScreenModeChanged);
        radio4Button.setOnCheckedChangeListener(onScreenModeChanged);
        radio5Button.setOnCheckedChangeListener(onScreenModeChanged);
        saveSaleConfigButton.setOnClickListener(this::onSaveSaleConfigClick);
        sourceNameText.setOnClickListener(onSourceClick);

        // Warning time config
        saveTimeButton.setOnClickListener(this::onSaveTimeClick);

        // Sound config
        muteRadio.setOnCheckedChangeListener(this::onSoundModeChanged);
        defaultRadio.setOnCheckedChangeListener(this::onSoundModeChanged);
        soundLoopRadio.setOnCheckedChangeListener(this::onSoundModeChanged);
        soundLoopOnOffRadio.setOnCheckedChangeListener(this::onSoundModeChanged);
    }

    /**
     * Refreshes the header, device-type visibility, time fields and radio selections from
     * settings, then refetches the KDS device list. It runs on view creation and again after each
     * successful save.
     */
    private void refreshUi() {
        if (needsSave) {
            showProgress(activity);
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 3000);
        }
        // On tablet layout the header icon is hidden and the header is restyled as a centred title
        // bar.
        headerText.setText(App.getInstance().getString2(R.string.device_config));
        if (App.getInstance().isTabletLayout()) {
            headerIcon.setVisibility(View.GONE);
            headerLayout.setBackgroundColor(getResources().getColor(R.color.bg_home_bar));
            headerText.setTextColor(getResources().getColor(R.color.white));
            headerText.setGravity(Gravity.CENTER);
        }
        DeviceInfo dataStore = App.getInstance().getDataStore();

        // Order-control devices get dual screen, item type and the source picker, and lose the
        // topping and tab options. Other devices show topping, and only KDS devices show the tab
        // configuration.
        if (dataStore.isOrderControlType()) {
            dualScreenSwitch.setVisibility(View.VISIBLE);
            enableItemTypeSwitch.setVisibility(View.VISIBLE);
            itemTypeView.setVisibility(View.VISIBLE);
            sourceLayout.setVisibility(View.VISIBLE);
            selectedSources = loadSelectedSources();
            enableTabReturnItemSwitch.setVisibility(View.GONE);
            displayToppingSwitch.setVisibility(View.GONE);
            toppingLine.setVisibility(View.GONE);
            configTabLayout.setVisibility(View.GONE);
        } else {
            toppingLine.setVisibility(View.VISIBLE);
            displayToppingSwitch.setVisibility(View.VISIBLE);
            sourceLayout.setVisibility(View.GONE);
            dualScreenSwitch.setVisibility(View.GONE);
            enableItemTypeSwitch.setVisibility(View.VISIBLE);
            itemTypeView.setVisibility(View.GONE);
            if (dataStore.isKdsType()) {
                enableTabReturnItemSwitch.setVisibility(View.VISIBLE);
                configTabLayout.setVisibility(View.VISIBLE);
            } else {
                enableTabReturnItemSwitch.setVisibility(View.GONE);
                configTabLayout.setVisibility(View.GONE);
            }
        }
        redTimeEdit.setText("" + settings.getTimeWarningRed());
        yellowTimeEdit.setText("" + settings.getTimeWarningYellow());

        // A stored column count outside 3 to 5 leaves all three radios unchecked.
        int numColum = settings.getColumnSale();
        if (numColum == 3) {
            // When this runs after a save, checking a radio that is already checked changes
            // nothing, so no listener fires and no further save follows.
            radio3Button.setChecked(true);
        } else if (numColum == 4) {
            radio4Button.setChecked(true);
        } else if (numColum == 5) {
            radio5Button.setChecked(true);
        }

        // The codes 0 to 3 match those written by onSoundModeChanged: mute, default, loop, loop
        // on/off.
        int soundConfig = settings.getSoundConfig();
        if (soundConfig == 0) {
            muteRadio.setChecked(true);
        } else if (soundConfig == 1) {
            defaultRadio.setChecked(true);
        } else if (soundConfig == 2) {
            soundLoopRadio.setChecked(true);
        } else if (soundConfig == 3) {
            soundLoopOnOffRadio.setChecked(true);
        }
        // Runs on every refresh, so the KDS popup list is refetched after each successful save.
        loadRemoteConfig();
    }
    //endregion

    //region private click
    private void onLanguageClick(View v) {
        // Switches between index 0 and 1 and restarts the activity so the new language is applied.
        int newIndex = LanguageUtils.getSavedLanguageIndex() == 0 ? 1 : 0;
        LanguageUtils.saveLanguageIndex(newIndex);
        activity.restartActivity();
    }

    private void onDisplayToppingChanged(CompoundButton buttonView, boolean value) {
        settings.setDisplayStaticsShowingTopping(value);
        saveSettings(settings);
    }

    private void onItemTypeChanged(CompoundButton buttonView, boolean value) {
        settings.setEnableItemType(value);
        saveSettings(settings);
    }

    /**
     * Tab indices here and in the handlers below match those used in bindSwitches: 1 detail, 2
     * order, 3 return, 4 cancel.
     */
    private void onTabDetailToggled(CompoundButton buttonView, boolean value) {
        settings.setTabFilterEnabled(value, 1);
        saveSettings(settings);
        needsSave = true;
    }

    private void onTabOrderToggled(CompoundButton buttonView, boolean value) {
        settings.setTabFilterEnabled(value, 2);
        saveSettings(settings);
        needsSave = true;
    }

    private void onTabReturnToggled(CompoundButton buttonView, boolean value) {
        settings.setTabFilterEnabled(value, 3);
        saveSettings(settings);
        needsSave = true;
    }

    private void onTabCancelToggled(CompoundButton buttonView, boolean value) {
        settings.setTabFilterEnabled(value, 4);
        saveSettings(settings);
        needsSave = true;
    }

    private void onFilterDetailToggled(CompoundButton buttonView, boolean value) {
        settings.setSubTabDetailEnabled(value, 1);
        saveSettings(settings);
        needsSave = true;
    }

    private void onFilterTableToggled(CompoundButton buttonView, boolean value) {
        settings.setSubTabDetailEnabled(value, 2);
        saveSettings(settings);
        needsSave = true;
    }

    private void onFilterItemToggled(CompoundButton buttonView, boolean value) {
        settings.setSubTabDetailEnabled(value, 3);
        saveSettings(settings);
        needsSave = true;
    }

    private void onFilterItemTypeToggled(CompoundButton buttonView, boolean value) {
        settings.setSubTabDetailEnabled(value, 4);
        saveSettings(settings);
        needsSave = true;
    }

    private void onFilterOverTimeToggled(CompoundButton buttonView, boolean value) {
        settings.setSubTabDetailEnabled(value, 5);
        saveSettings(settings);
        needsSave = true;
    }

    private void onListKdsClick(View v) {
        showSourceMenu();
    }

    /**
     * Fires for both the radio being unchecked and the one being checked; only the checked one
     * updates settings, so each change sets the count once.
     */
    private void onScreenModeChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            int id = buttonView.getId();
            if (id == R.id.radio_3) {
                settings.setColumnSale(3);
            } else if (id == R.id.radio_4) {
                settings.setColumnSale(4);
            } else if (id == R.id.radio_5) {
                settings.setColumnSale(5);
            }
        }
    }

    /**
     * Persists the column count chosen with the radios, together with any other unsaved change on
     * the shared settings.
     */
    private void onSaveSaleConfigClick(View v) {
        saveSettings(settings);
    }

    private void onSourcePickClick(View v) {
        openSourcePicker();
    }

    /**
     * Both fields are parsed before either setting changes, so one invalid field leaves both
     * warning times as they were.
     */
    private void onSaveTimeClick(View v) {
        String yellow = yellowTimeEdit.getText().toString();
        String red = redTimeEdit.getText().toString();
        int redTime;
        int yellowTime;
        try {
            redTime = Integer.parseInt(red);
            yellowTime = Integer.parseInt(yellow);
        } catch (NumberFormatException e) {
            // Empty or non-numeric input: keep the current values
            return;
        }
        settings.setTimeWarningRed(redTime);
        settings.setTimeWarningYellow(yellowTime);
        saveSettings(settings);
    }

    /**
     * Unchecked events and unknown ids return without saving; otherwise the chosen radio's code is
     * stored and saved at once.
     */
    private void onSoundModeChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            int id = buttonView.getId();
            if (id == R.id.mute) {
                settings.setSoundConfig(0);
            } else if (id == R.id.defaul) {
                settings.setSoundConfig(1);
            } else if (id == R.id.sound_loop) {
                settings.setSoundConfig(2);
            } else if (id == R.id.sound_loop_on_off) {
                settings.setSoundConfig(3);
            } else {
                return;
            }
            saveSettings(settings);
        }
    }

    private void onConfigReturnToggled(CompoundButton buttonView, boolean value) {
        settings.setConfigReturnItem(value);
        saveSettings(settings);
    }

    /**
     * Turning the switch on may only show the permission dialog; in that case the setting is saved
     * later in onActivityResult. Turning it off stops the remote video service first and then
     * saves the flag as false.
     */
    private void onDualScreenToggled(CompoundButton buttonView, boolean value) {
        if (value) {
            enableDualScreen();
        } else {
            RemoteVideoService.stop(activity);
            settings.setDualScreenEnabled(false);
            saveSettings(settings);
        }
    }

    private void onTableHorizontalToggled(CompoundButton buttonView, boolean value) {
        settings.setConfigDetailTableHorizontal(value);
        saveSettings(settings);
        needsSave = true;
    }

    private void onItemInfoTableToggled(CompoundButton buttonView, boolean value) {
        settings.setConfigDetailItemInfoTable(value);
        saveSettings(settings);
        needsSave = true;
    }

    private void onTableInfoToggled(CompoundButton buttonView, boolean value) {
        settings.setConfigDetailTableInfoItem(value);
        saveSettings(settings);
        needsSave = true;
    }

    private void onTabReturnItemToggled(CompoundButton buttonView, boolean value) {
        settings.setTabFilterEnabled(value, 5);
        saveSettings(settings);
        needsSave = true;
    }
    //endregion
    
    //region private method


    private void filterSourceList(ArrayList backendSources){
        if (this.sourceList != null) {
            this.sourceList.clear();
            Iterator iterator = backendSources.iterator();
                while(iterator.hasNext()) {
                    DeviceInfo item = (DeviceInfo)iterator.next();
                    if ((item.getActive() == 1) && DeviceInfo.typeKds.equals(item.getType()))
                    sourceList.add(item);
                }
        }
    }

    /**
     * Builds a label of "+ name" lines and an id list ending in a comma, then stores the ids in
     * applySources. With sources A (7) and B (9) the label is "+ A\n+ B" and the ids are "7,9,".
     * An empty selection clears both.
     */
    private void updateSourceSummary(ArrayList selected){
        String label = "";
        String ids = "";
        if(selected.size() > 0){
            Iterator iterator = selected.iterator();
            while(iterator.hasNext()) {
                SourceInfo s = (SourceInfo) iterator.next();
                label = label + "+ " + s.getSourceName() + "\n";
                ids = ids + s.getSourceId() + ",";
            }
            // Drops the final newline from the label.
            sourceNameText.setText(label.substring(0, label.length() - 1));
        } else {
            sourceNameText.setText("");
        }
        settings.setApplySources(ids);
    }


    /**
     * The OK button opens the system overlay-permission screen for this app's package. Its result
     * comes back to onActivityResult through overlayRequestCode.
     */
    private void showOverlayPermissionDialog() {
        new ConfirmDialog(activity) {
            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public String getMessage() {
                return App.getInstance().getString2(R.string.permission_alert);
            }

            @Override
            public void onCancelClicked() {
                dismiss();
            }

            @Override
            public void onOkClicked() {
                // This action string is the value of Settings.ACTION_MANAGE_OVERLAY_PERMISSION.
                Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                        Uri.parse("package:" + DeviceConfigFragment.this.activity.getPackageName()));
                DeviceConfigFragment.this.startActivityForResult(intent, overlayRequestCode);
                dismiss();
            }
        }.show();
    }

    /**
     * The first entry is the localized "none" and the rest are device names from sourceList. If
     * the device list has not loaded yet, only "none" is shown.
     */
    private void showSourceMenu() {
        PopupMenu listMenu = new PopupMenu(activity, listKdsText, Gravity.TOP);
        listMenu.getMenu().add(App.getInstance().getString2(R.string.none));
        for (DeviceInfo item : (ArrayList<DeviceInfo>) sourceList) {
            listMenu.getMenu().add(item.getDeviceName());
        }
        listMenu.setOnMenuItemClickListener(onSourceMenuItemClick);
        listMenu.show();
    }

    /**
     * onSourcesPicked receives the picked list; the dialog gets the current selection to start
     * from.
     */
    private void openSourcePicker() {
        AddSourceDialog.newInstance(selectedSources, this::onSourcesPicked).show(activity.getSupportFragmentManager(), TAG);
    }


    /**
     * Stores the shared settings as the device's extra data and sends the whole device record
     * through activateDevice. Each call shows progress, and onSaveSuccess or onSaveError hides it.
     */
    private void saveSettings(ViewConfig settings) {
        showProgress(activity);
        DeviceInfo dataStore = App.getInstance().getDataStore();
        dataStore.setExtraData(settings);
        final ApiRequest req = new ApiRequest();
        req.execute(App.getInstance().getApiService().activateDevice(dataStore), (resource) -> {
            onSaveSuccess(resource);
        }, (error) -> {
            onSaveError(error);
        });
    }

    /**
     * Requests all "KDS" devices for this device's store, brand and company. On success
     * onSourcesLoaded fills sourceList.
     */
    private void loadRemoteConfig() {
        showProgress(activity);
        final PosClientApi server = App.getInstance().getApiService();
        DeviceInfo dataStore = App.getInstance().getDataStore();
        String storeUid = dataStore.getStoreUid();
        String brandUid = dataStore.getBrandUid();
        String companyUid = dataStore.getCompanyUid();

        final ApiRequest req = new ApiRequest();
        req.execute(server.getDevicesByType("KDS", storeUid, brandUid, companyUid), (resource) -> {
            onSourcesLoaded(resource);
        }, (error) -> {
            onFetchError(error);
        });
    }
    //endregion

    public DeviceConfigFragment() {
    }

    //region Override method

    public static DeviceConfigFragment newInstance() {
        return new DeviceConfigFragment();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device_config;
    }

    /**
     * refreshUi must run before bindSwitches: checking the radios there with no listener attached
     * keeps view creation from starting saves.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshUi();
        bindSwitches();
        initLanguageSection();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED && requestCode == overlayRequestCode) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return;
            }
            // Without the permission, enableDualScreen shows the permission dialog again and the
            // flag is saved as false.
            if (!Settings.canDrawOverlays(activity)) {
                enableDualScreen();
                settings.setDualScreenEnabled(false);
                saveSettings(settings);
            } else {
                settings.setDualScreenEnabled(true);
                saveSettings(settings);
                RemoteVideoService.start(activity);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The settings object comes from the data store once per fragment creation; handlers
        // change it in place and send it back on each save.
        settings = App.getInstance().getDataStore().getExtraData();
        // Needs the activity reference to be set by the time onCreate runs.
        sourceRepository = SourceDao.getInstance(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view field is assigned here, before onViewCreated, because refreshUi and
        // bindSwitches use all of them.
        View view = super.onCreateView(inflater, container, savedInstanceState);

    headerIcon = view.findViewById(R.id.btn_icon1);
    headerText = view.findViewById(R.id.header_text);
    headerLayout = view.findViewById(R.id.headerLayout);
    configReturnSwitch = view.findViewById(R.id.config_return_item);
    enableTabReturnItemSwitch = view.findViewById(R.id.enable_tab_return_item);
    dualScreenSwitch = view.findViewById(R.id.enable_dual_screen);
    enableItemTypeSwitch = view.findViewById(R.id.enable_item_type);
    tableInfoSwitch = view.findViewById(R.id.config_detail_table_info_item);
    itemInfoTableSwitch = view.findViewById(R.id.config_detail_item_info_table);
    itemTypeView = view.findViewById(R.id.view_item_type);
    radio3Button = view.findViewById(R.id.radio_3);
    radio4Button = view.findViewById(R.id.radio_4);
    radio5Button = view.findViewById(R.id.radio_5);
    saveSaleConfigButton = view.findViewById(R.id.save_sale_config);
    sourceNameText = view.findViewById(R.id.source_name);
    sourceLayout = view.findViewById(R.id.layout_source);
    displayToppingSwitch = view.findViewById(R.id.display_topping);
    toppingLine = view.findViewById(R.id.line_topping);
    tabDetailSwitch = view.findViewById(R.id.enable_tab_detail);
    tabOrderSwitch = view.findViewById(R.id.enable_tab_order);
    tabReturnSwitch = view.findViewById(R.id.enable_tab_return);
    tabCancelSwitch = view.findViewById(R.id.enable_tab_cancel);
    configTabLayout = view.findViewById(R.id.layout_config_tab);
    redTimeEdit = view.findViewById(R.id.time_red);
    yellowTimeEdit = view.findViewById(R.id.time_yellow);
    saveTimeButton = view.findViewById(R.id.save_time);
    defaultRadio = view.findViewById(R.id.defaul);
    soundLoopRadio = view.findViewById(R.id.sound_loop);
    soundLoopOnOffRadio = view.findViewById(R.id.sound_loop_on_off);
        muteRadio = view.findViewById(R.id.mute);
        langLayout = view.findViewById(R.id.ln_lang);
        changeLangText = view.findViewById(R.id.change_lang);
        langImage = view.findViewById(R.id.img_lang);
    filterDetailSwitch = view.findViewById(R.id.enable_fillter_detail);
    filterTableSwitch = view.findViewById(R.id.enable_fillter_table);
    filterItemSwitch = view.findViewById(R.id.enable_fillter_item);
    filterItemTypeSwitch = view.findViewById(R.id.enable_fillter_item_type);
    filterOverTimeSwitch = view.findViewById(R.id.enable_fillter_over_time);
    listKdsText = view.findViewById(R.id.list_kds);
    tableHorizontalSwitch = view.findViewById(R.id.config_detail_table_horizontal);
        return view;
    }

    /**
     * Runs after the delay set in refreshUi: it hides that progress, starts the sync service and
     * broadcasts a tab refresh.
     */
    private void onRefreshRequested() {
        hideProgress();
        SynService.startSyncService(activity);
        SyncServiceLauncher.broadcastValue(BroadcastActions.SYNC_ACTION, "REFRESH_TAB");
    }

    /**
     * Matches the picked title against the localized "none" and then against device names. With no
     * match, the view name and IP are left unchanged; with several devices of the same name, the
     * last match wins. Either way the restart flag is set and settings are saved.
     */
    private boolean onSourceMenuItemSelected(MenuItem item) {
        listKdsText.setText(item.getTitle());
        if (App.getInstance().getString2(R.string.none).equals(item.getTitle())) {
            settings.setKdsViewName(App.getInstance().getString2(R.string.none));
            settings.setKdsIpLocal("");
        } else {
            for (DeviceInfo device : (ArrayList<DeviceInfo>) sourceList) {
                if (device.getDeviceName().equals(item.getTitle())) {
                    String ipLocal = device.getMyIpLocal();
                    // A multi-address value keeps only its first entry: "A,B" gives "A", and the
                    // stored view name becomes "Name (A)".
                    if (ipLocal.contains(",")) {
                        String[] parts = ipLocal.split(",");
                        ipLocal = parts[0];
                    }
                    settings.setKdsViewName(device.getDeviceName() + " (" + ipLocal + ")");
                    settings.setKdsIpLocal(ipLocal);
                }
            }
        }
        needsRestart = true;
        saveSettings(settings);
        // Returning false reports the menu click as not consumed.
        return false;
    }

    /**
     * After a successful save, refreshUi reloads selectedSources from the new applySources value.
     */
    private void onSourcesPicked(ArrayList selected) {
        updateSourceSummary(selected);
        saveSettings(settings);
    }

    /**
     * Runs for every successful save. It refreshes the screen, restarts the activity if a KDS view
     * was picked, stores the returned device data, reinitialises the data store, reloads config
     * and broadcasts a tab refresh and a reload.
     */
    private void onSaveSuccess(ItemResponse resource) {
        hideProgress();
        // The application context and strings let the reply land after the user has left the
        // screen; the screen itself is refreshed only while the fragment is still added.
        ToastUtil.show(App.getInstance(), App.getInstance().getString2(R.string.success));
        if (isAdded()) {
            refreshUi();
        }
        if (needsRestart) {
            activity.restartActivity();
        }
        resource.getData().save(App.getInstance());
        App.getInstance().initDataStore();
        AppUtils.reloadConfig(activity);
        AppUtils.sendBroadcast(BroadcastActions.CONFIG_ACTION, "REFRESH_TAB");
        AppUtils.sendBroadcast(BroadcastActions.RELOAD_ACTION, "");
    }

    /**
     * The server message is shown as is; "" + turns a null message into the text "null".
     */
    private void onSaveError(ApiException error) {
        hideProgress();
        ToastUtil.show(App.getInstance(), "" + error.getMessage());
    }

    /**
     * Replaces the popup's device list with the filtered reply.
     */
    private void onSourcesLoaded(RevisionItemResponse resource) {
        hideProgress();
        filterSourceList(resource.getData());
    }

    private void onFetchError(ApiException error) {
        hideProgress();
        // The localized network-error prefix is followed by the exception message.
        String msg = App.getInstance().getString2(R.string.error_network) + ": " + error.getMessage();
        ToastUtil.show(App.getInstance(), msg);
    }

    /**
     * With the overlay permission already granted, it saves the flag and starts the service at
     * once; without it, it only shows the permission dialog. Below Android M the method does
     * nothing.
     */
    public void enableDualScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean canUse = Settings.canDrawOverlays(activity);
            if (!canUse) {
                showOverlayPermissionDialog();
            } else {
                settings.setDualScreenEnabled(true);
                saveSettings(settings);
                RemoteVideoService.start(activity);
            }
        }
    }

    //endregion
}
