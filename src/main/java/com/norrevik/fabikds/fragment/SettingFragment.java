/*
 * Presents the shop setup menu, where each entry asks the host ManagementTabletActivity to show
 * another screen. Views are found in onCreateView. Once the activity is created, refreshMenu sets
 * the header and entry visibility from the device type, and only then are clicks bound.
 */
package com.norrevik.fabikds.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.activities.tablet.ManagementTabletActivity;
import com.norrevik.fabikds.app.App;

import app.model.config.DeviceInfo;

public class SettingFragment extends BaseFragment {
    private ImageView iconButton;
    private TextView headerText;

    private View printerView;
    private View deviceConfigView;
    private View infoView;
    private View historySaleDetailView;
    private View lineSaleDetailView;

    /**
     * The same host as activity, cast once in onCreate to reach its show methods.
     */
    private ManagementTabletActivity managementActivity;

    private void bindClicks() {
        iconButton.setOnClickListener(this::onBackClicked);
        printerView.setOnClickListener(this::onPrinterClicked);
        deviceConfigView.setOnClickListener(this::onDeviceConfigClicked);
        infoView.setOnClickListener(this::onInfoClicked);
        // lineSaleDetailView gets no listener; only its visibility is managed.
        historySaleDetailView.setOnClickListener(this::onHistoryClicked);
    }

    private void refreshMenu() {
        headerText.setText(App.getInstance().getString2(R.string.shop_setup));
        // The device type comes from App's stored DeviceInfo, read on each call.
        DeviceInfo deviceInfo = App.getInstance().getDataStore();
        // Order control devices never get the printer entry; it is hidden here and never shown
        // again. Other devices show the printer screen as soon as the menu is built.
        if (deviceInfo.isOrderControlType()) {
            printerView.setVisibility(View.GONE);
        } else {
            managementActivity.showPrinterFragment();
        }
        // Maker-type devices show the history entry and its line view; other types hide both, so
        // the history click can only happen on maker devices.
        if (deviceInfo.isMakerType()) {
            historySaleDetailView.setVisibility(View.VISIBLE);
            lineSaleDetailView.setVisibility(View.VISIBLE);
        } else {
            historySaleDetailView.setVisibility(View.GONE);
            lineSaleDetailView.setVisibility(View.GONE);
        }
    }

    private void onBackClicked(View view) {
        this.activity.onBackPressed();
    }

    private void onPrinterClicked(View v) {
        managementActivity.showPrinterFragment();
    }

    private void onDeviceConfigClicked(View v) {
        managementActivity.showDeviceConfigFragment();
    }

    private void onInfoClicked(View v) {
        managementActivity.showInfoFragment();
    }

    private void onHistoryClicked(View v) {
        managementActivity.showKdsMakerFragment();
    }


    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so the views used by refreshMenu and bindClicks are already
        // found.
        super.onActivityCreated(savedInstanceState);
        refreshMenu();
        bindClicks();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity was set in BaseFragment.onAttach, which runs before onCreate; a host that is
        // not a ManagementTabletActivity makes this cast throw ClassCastException.
        this.managementActivity = (ManagementTabletActivity) this.activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        this.iconButton = rootView.findViewById(R.id.btn_icon1);
        this.headerText = rootView.findViewById(R.id.header_text);
        this.printerView = rootView.findViewById(R.id.printer);
        this.deviceConfigView = rootView.findViewById(R.id.device_config);
        this.infoView = rootView.findViewById(R.id.info);
        this.historySaleDetailView = rootView.findViewById(R.id.history_sale_detail);
        this.lineSaleDetailView = rootView.findViewById(R.id.line_sale_detail);

        return rootView;
    }
}
