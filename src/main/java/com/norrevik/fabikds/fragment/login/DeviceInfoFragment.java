/*
 * Shows the cached store name and the device code, id and name, and lets the user send a typed
 * store id to the server to update this device's record. onCreate reads the cached device and
 * store objects, onCreateView binds the views, and onViewCreated fills them and attaches the click
 * handlers, so the three steps must run in that order. A delete tap checks the store id, asks for
 * confirmation and sends the update. Once the update succeeds, the saved device code, the local
 * database and the user session are all cleared.
 */
package com.norrevik.fabikds.fragment.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.database.KdsDatabaseHelper;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.fragment.BaseFragment;
import com.norrevik.fabikds.restful.ApiException;
import com.norrevik.fabikds.restful.ApiRequest;
import com.norrevik.fabikds.util.ToastUtil;

import app.dialog.ConfirmDialog;

import app.model.config.DeviceInfo;

import session.UserSession;

import store.StoreInfo;

import response.ItemResponse;

/**
 * Màn hình hiển thị thông tin thiết bị và xoá mã thiết bị
 */
public class DeviceInfoFragment extends BaseFragment {

    /**
     * Cached device record read in onCreate; its store uid, company uid, code and id are copied
     * into each update request.
     */
    private DeviceInfo deviceInfo;
    /**
     * Cached store record, used only for the store name label.
     */
    private StoreInfo storeInfo;
    private TextView deviceCodeText;
    private TextView deviceIdText;
    private TextView deviceNameText;
    private ImageView backButton;
    private TextView headerText;
    private EditText storeIdEdit;
    private TextView deleteButton;
    private TextView storeNameText;

    public static DeviceInfoFragment newInstance() {
        return new DeviceInfoFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device_info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceInfo = App.getInstance().getDataStore();
        storeInfo = App.getInstance().getStorage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        deviceCodeText = view.findViewById(R.id.device_code);
        deviceIdText = view.findViewById(R.id.device_id);
        deviceNameText = view.findViewById(R.id.device_name);
        backButton = view.findViewById(R.id.btn_icon1);
        headerText = view.findViewById(R.id.header_text);
        storeIdEdit = view.findViewById(R.id.store_id);
        deleteButton = view.findViewById(R.id.delete);
        storeNameText = view.findViewById(R.id.store_name);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showDeviceInfo();
        bindClickListeners();
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this::onBackClicked);
        deleteButton.setOnClickListener(this::onDeleteClicked);
    }

    /**
     * Expects deviceInfo and storeInfo to be set by onCreate before the view is created; a null from
     * either getter throws here.
     */
    private void showDeviceInfo() {
        headerText.setText(getResources().getString(R.string.thong_tin_thiet_bi));
        storeNameText.setText(storeInfo.getStoreName());
        deviceCodeText.setText(deviceInfo.getDeviceCode());
        deviceIdText.setText(deviceInfo.getDeviceId());
        deviceNameText.setText(deviceInfo.getDeviceName());
    }

    /**
     * Runs after the update request succeeds, and the response body is not read. The saved device
     * code is overwritten, all local data is cleared, and then the session is logged out from the
     * hosting activity.
     */
    private void onDeviceDeleted(ItemResponse response) {
        App.getInstance().getPreferences().putString("DEVICE_CODE", "");
        KdsDatabaseHelper.clearAllData();
        UserSession.logout(activity);
    }

    /**
     * This is the failure path for the update: the stack trace is printed and the message is shown
     * as a toast. Nothing local is cleared, so the device keeps its current code and data.
     */
    private void onRequestError(ApiException error) {
        error.printStackTrace();
        ToastUtil.showToast(activity, error.getMessage());
    }

    /**
     * Builds a fresh DeviceInfo instead of editing the cached one and replaces only the store id
     * with the typed value. For example, typing 42 sends the cached uids, code and id with store
     * id 42. The result goes to onDeviceDeleted or onRequestError.
     */
    private void updateDeviceCode(String storeId) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setStoreUid(this.deviceInfo.getStoreUid());
        deviceInfo.setCompanyUid(this.deviceInfo.getCompanyUid());
        deviceInfo.setDeviceCode(this.deviceInfo.getDeviceCode());
        deviceInfo.setDeviceId(this.deviceInfo.getDeviceId());
        deviceInfo.setStoreId(storeId);

        new ApiRequest()
                .execute(App.getInstance().getApiService().updateDevice(deviceInfo),
                        this::onDeviceDeleted,
                        this::onRequestError);
    }

    private void onBackClicked(View view) {
        activity.onBackPressFinishHidenKey(view);
    }

    private void onDeleteClicked(View view) {
        // An empty field stops here with a toast that joins the store id label and the not-empty
        // text. Any non-empty text, including spaces, goes on to the confirm dialog.
        String storeId = storeIdEdit.getText().toString();
        if (TextUtils.isEmpty(storeId)) {
            ToastUtil.showToast(activity, App.getInstance().getString2(R.string.store_id) + " " + App.getInstance().getString2(R.string.not_empty));
            return;
        }
        showDeleteConfirm(storeId);

    }

    /**
     * The anonymous dialog captures storeId, so the value sent is the one present when Delete was
     * tapped, not any later edit. Cancel only dismisses the dialog.
     */
    private void showDeleteConfirm(String storeId) {
        ConfirmDialog confirm = new ConfirmDialog(activity) {
            @Override
            public String getTitle() {
                return App.getInstance().getString2(R.string.thongbao);
            }

            @Override
            public String getMessage() {
                return App.getInstance().getString2(R.string.mess_delete_device_code);
            }

            @Override
            public void onCancelClicked() {
                dismiss();
            }

            @Override
            public void onOkClicked() {
                updateDeviceCode(storeId);
                dismiss();
            }
        };
        confirm.setOkButtonText(R.string.btn_ok);
        confirm.show();

    }
}
