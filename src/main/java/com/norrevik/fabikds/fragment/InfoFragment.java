/*
 * Shows store details, device identity, local IP, OS and app version, data-update time and push
 * status, and offers update, sync, device-cancel and screenshot error-report actions. onAttach
 * loads the store info and onCreateView looks up the views. onViewCreated then registers a local
 * broadcast receiver, fills the texts through updateInfo and binds the click handlers. Because
 * updateInfo rewrites the whole screen, the first display and each UPDATE_INFO broadcast take the
 * same path.
 */
package com.norrevik.fabikds.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.activities.CateActivity;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.service.restapi.RestApi;
import com.norrevik.fabikds.util.AppLogger;
import com.norrevik.fabikds.util.AppUpdater;
import com.norrevik.fabikds.util.AppUtils;
import com.norrevik.fabikds.util.DateTimeUtils;
import com.norrevik.fabikds.util.NetworkUtils;
import com.norrevik.fabikds.util.ToastUtil;

import app.model.config.DeviceInfo;
import store.StoreInfo;
import broadcast.BroadcastActions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class InfoFragment extends BaseFragment {

    private ImageView iconButton;
    private TextView headerText;
    private View headerLayout;

    private StoreInfo storeInfo;
    private TextView nameText;
    private TextView addressText;
    private TextView phoneText;
    private TextView versionText;
    private TextView modelText;
    private TextView timeUpdateText;
    private TextView osVersionText;
    private TextView deviceIdText;
    private TextView pushIdText;
    private TextView deviceNameText;

    private View updateButton;
    private View syncButton;
    private View cancelDeviceButton;
    private TextView reportButton;
    private View rootView;
    private TextView ipLocalText;

    /**
     * Captures the whole window, not only v, because it moves to the root view first; the drawing
     * cache is on only for the capture.
     */
    public static Bitmap captureScreen(View v) {
        v = v.getRootView();
        v.setDrawingCacheEnabled(true);
        Bitmap screenshot = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);

        return screenshot;
    }

    /**
     * Needs the views found in onCreateView; it also runs on each UPDATE_INFO broadcast while the
     * receiver is registered.
     */
    private void updateInfo() {
        headerText.setText(App.getInstance().getString2(R.string.store_info));
        // Tablet layouts get a colored, centered header; phone layouts keep the layout's own
        // styling.
        if (App.getInstance().isTabletLayout()) {
            headerLayout.setBackgroundColor(getResources().getColor(R.color.bg_home_bar));
            headerText.setTextColor(getResources().getColor(R.color.white));
            headerText.setGravity(Gravity.CENTER);
        }

        // These listeners are set again on each refresh; setOnClickListener replaces the previous
        // one, so repeats do not stack.
        iconButton.setOnClickListener(this::onBackClicked);
        cancelDeviceButton.setOnClickListener(this::onCateClicked);
        nameText.setText(storeInfo.getName());
        String address = App.getInstance().getString2(R.string.dia_chi) + ": " + storeInfo.getAddress();

        addressText.setText(address);
        phoneText.setText(storeInfo.getPhone());
        DeviceInfo deviceInfo = App.getInstance().getDataStore();
        deviceNameText.setText("Deivce Name: " + deviceInfo.getDeviceName());
        String deviceId = "Device code: " + AppUtils.getDeviceCode() + " - Type: " + deviceInfo.getType();
        deviceIdText.setText(deviceId);
        ipLocalText.setText("Ip local: " + NetworkUtils.getIpAddresses(true));

        osVersionText.setText(getOsInfo());
        String timeUpdate = this.prefs.getString("TIME_UPDATE_DATA", "");
        timeUpdateText.setText(App.getInstance().getString2(R.string.cap_nhap_du_lieu) + " " + DateTimeUtils.reformatDateTime(this.activity, timeUpdate));
        // Only an empty or missing KEY_PUSH_TOKEN counts as not connected; any stored token shows
        // the connected text.
        if ("".equals(this.prefs.getString("KEY_PUSH_TOKEN", ""))) {
            pushIdText.setText(App.getInstance().getString2(R.string.push_gcm) + " " + App.getInstance().getString2(R.string.gcm_not_connect));
        } else {
            pushIdText.setText(App.getInstance().getString2(R.string.push_gcm) + " " + App.getInstance().getString2(R.string.gcm_connect));
        }

        // If the package lookup fails, the stack trace is printed and versionText keeps whatever
        // it showed before.
        try {

            String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;

            // RestApi.status is read at the moment of the refresh, so a change shows only after
            // the next updateInfo call.
            String buildVersion = App.getInstance().getString2(R.string.version) + ": " + version + " " + getBuildType() + " - RestServer Running " + RestApi.status;
            versionText.setText(buildVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Kept so the same instance can be unregistered in onDestroyView.
     */
    private InfoBroadcast infoReceiver;

    /**
     * A new receiver object is made on each call and kept in infoReceiver for
     * unregisterInfoReceiver.
     */
    private void registerInfoReceiver() {
        infoReceiver = new InfoBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.UPDATE_INFO);
        LocalBroadcastManager.getInstance(this.activity).registerReceiver(infoReceiver, filter);
    }

    /**
     * Binds the three action buttons once per view; the back and cancel-device listeners are set
     * inside updateInfo instead.
     */
    private void bindClicks() {
        updateButton.setOnClickListener(this::onUpdateClicked);
        syncButton.setOnClickListener(this::onSyncClicked);
        reportButton.setOnClickListener(this::onReportClicked);
    }

    private void onBackClicked(View v) {
        activity.onBackPressed();
    }

    private void onCateClicked(View v) {
        CateActivity.startLogin(activity);
    }

    private void onUpdateClicked(View v) {
        AppUpdater.checkForUpdate(activity);
    }

    private void onSyncClicked(View v) {
        ToastUtil.showToast(this.activity, R.string.syncing);
        AppUtils.syncData(this.activity);
    }

    private void onReportClicked(View v) {
        sendErrorReport();
    }

    public static InfoFragment newInstance() {
        return new InfoFragment();
    }

    private void sendErrorReport() {
        try {
            // Spaces and colons in the current date-time become underscores, so a value such as A
            // B:C yields Err_pos_mobileA_B_C.png.
            String filename = "Err_pos_mobile" + DateTimeUtils.currentDateTime().replace(" ", "_").replace(":", "_") + ".png";
            // rootView here is the field holding the R.id.root view, though captureScreen widens
            // it to the window root.
            Bitmap bitmap = captureScreen(rootView);
            File shareFile = saveScreenshot(bitmap, filename);
            // A content URI with a read grant: a file URI in an intent throws from Android 7 on.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", shareFile);
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("image/*");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, App.getInstance().getString2(R.string.btn_bao_loi) + " " + App.getInstance().getString2(R.string.app_name));
            sharingIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"reports@mail.example"});
            sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // A failure while capturing, saving, building the URI or starting the chooser is
            // caught and only printed, so the user sees no error.
            startActivity(Intent.createChooser(sharingIntent, "Send Mail"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterInfoReceiver() {
        AppLogger.logDebug(tag, "UNRegister broad cast");
        LocalBroadcastManager.getInstance(this.activity).unregisterReceiver(infoReceiver);
    }

    /**
     * The receiver stays registered from onViewCreated until onDestroyView, so broadcasts stop
     * calling updateInfo once the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterInfoReceiver();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_info;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The receiver is registered before the first updateInfo, so an UPDATE_INFO broadcast from
        // here on also redraws the screen.
        registerInfoReceiver();
        updateInfo();
        bindClicks();
        AppUtils.initialize(this.activity);
    }

    public String getOsInfo() {
        String osVersion = android.os.Build.VERSION.RELEASE;
        return "Android OS : " + Build.VERSION.SDK_INT + " (" + osVersion + ")";
    }

    public String getBuildType() {
        return "Release";
    }


    /**
     * Writes a PNG into a Screenshots folder in the app's external files, which needs no storage
     * permission; the quality value 85 has no effect on PNG. The file is returned even when writing failed.
     */
    public File saveScreenshot(Bitmap b, String filename) {
        OutputStream outputStream = null;
        // Screenshots go under the app's external files folder, which is created on first use.
        String dirPath = activity.getExternalFilesDir(null).getAbsolutePath() + "/Screenshots";

        File dir = new File(dirPath);
        if (!dir.exists())
            dir.mkdirs();
        File file = new File(dirPath, filename);
        try {
            outputStream = new FileOutputStream(file);
            b.compress(Bitmap.CompressFormat.PNG, 85, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return file;
    }

    /**
     * Inner, non-static so onReceive can call updateInfo on this fragment's views; it is
     * registered only through LocalBroadcastManager for UPDATE_INFO.
     */
    public class InfoBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateInfo();
        }
    }

    // =========================================================================
    // === Override methods

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // super.onAttach runs first because it sets activity, prefs and the business objects that
        // later steps read.
        this.storeInfo = App.getInstance().getStorage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates fragment_info via getLayoutId; this local rootView is the
        // inflated layout, while the field of the same name gets its R.id.root child.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        this.iconButton = rootView.findViewById(R.id.btn_icon1);
        this.headerText = rootView.findViewById(R.id.header_text);
        this.headerLayout = rootView.findViewById(R.id.headerLayout);
        this.nameText = rootView.findViewById(R.id.name_res);
        this.addressText = rootView.findViewById(R.id.address);
        this.phoneText = rootView.findViewById(R.id.phone);
        this.versionText = rootView.findViewById(R.id.version);
        this.modelText = rootView.findViewById(R.id.model);
        this.timeUpdateText = rootView.findViewById(R.id.time_update);
        this.osVersionText = rootView.findViewById(R.id.osversion);
        this.deviceIdText = rootView.findViewById(R.id.deviceid);
        this.pushIdText = rootView.findViewById(R.id.push_id);
        this.cancelDeviceButton = rootView.findViewById(R.id.btn_huy_device);
        this.reportButton = rootView.findViewById(R.id.btn_report);
        this.rootView = rootView.findViewById(R.id.root);
        this.updateButton = rootView.findViewById(R.id.btn_update);
        this.syncButton = rootView.findViewById(R.id.btn_syn);
        this.deviceNameText = rootView.findViewById(R.id.device_name);
        this.ipLocalText = rootView.findViewById(R.id.myiplocal);


        // On tablets the back icon is hidden; on phones it stays visible and updateInfo wires it
        // to onBackPressed.
        if (App.getInstance().isTabletLayout()) {
            iconButton.setVisibility(View.GONE);
        } else {
            iconButton.setVisibility(View.VISIBLE);
        }

        return rootView;
    }
}
