/*
 * Device registration screen. On create it asks the server for info on this device's id, and if
 * the reply carries device info, that info is saved and the main screen opens without user input.
 * Otherwise the user types a device code, which is sent together with the device id. A successful
 * reply takes the same save-and-open path; a failure shows the error and leaves the user here.
 * Saving writes the device code and the brand, store and company ids to preferences, reloads the
 * app data store and opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.norrevik.fabikds.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.restful.ApiException;
import com.norrevik.fabikds.restful.ApiRequest;
import com.norrevik.fabikds.util.AppLogger;
import com.norrevik.fabikds.util.AppUtils;
import com.norrevik.fabikds.util.ToastUtil;

import app.model.config.DeviceInfo;
import response.ItemResponse;

public class RegisterDeviceActivity extends BaseActivity {
    private EditText deviceCodeInput;
    private TextView nextButton;

    /**
     * Shows no spinner. A failure is only printed through onLoadError, and the screen stays open
     * for manual entry.
     */
    private void loadDeviceInfo() {
        ApiRequest req = new ApiRequest();
        req.execute(App.getInstance().getApiService().getDeviceInfo(AppUtils.getDeviceId(this)),
                resp -> onDeviceInfoLoaded(resp),
                err -> onLoadError(err));
    }

    /**
     * Must run after setupDeviceCodeInput, which looks up nextButton; in the other order the field
     * is still null.
     */
    private void setupNextButton() {
        nextButton.setOnClickListener(v -> onNextClicked(v));
    }

    private void setupDeviceCodeInput() {
        AppLogger.logDebug(tag, "DeviceID: " + AppUtils.getDeviceId(RegisterDeviceActivity.this));

        deviceCodeInput = (EditText) findViewById(R.id.edt_device_code);
        nextButton = (TextView) findViewById(R.id.next);
        deviceCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled only while the field holds at least one character. Spaces
                // count, so " " enables it even though registerDevice turns it into an empty code.
                if (s.toString().length() > 0) {
                    nextButton.setBackgroundColor(getResources().getColor(R.color.O05EA5));
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setBackgroundColor(getResources().getColor(R.color.DCDCDC));
                    nextButton.setEnabled(false);
                }
            }
        });
    }

    private void onDeviceInfoLoaded(ItemResponse result) {
        DeviceInfo deviceInfo = result.getData();
        applyDeviceInfo(deviceInfo);
    }

    private static void onLoadError(ApiException err) {
        err.printStackTrace();
    }

    private void onNextClicked(View v) {
        registerDevice(deviceCodeInput.getText().toString());
    }

    private void onRegisterResponse(ItemResponse result) {
        DeviceInfo deviceInfo = result.getData();
        saveDeviceAndOpen(deviceInfo);
    }

    /**
     * Passing null makes saveDeviceAndOpen dismiss the spinner and return, so the user can edit
     * the code and retry.
     */
    private void onRegisterError(ApiException err) {
        err.printStackTrace();
        ToastUtil.show(this, err.getErrorMessage());
        saveDeviceAndOpen(null);
    }

    private void registerDevice(String code) {
        // Trims and then removes every space: " AB 12 " becomes "AB12".
        code = code.trim().replace(" ", "");
        showProgress(RegisterDeviceActivity.this);
        DeviceInfo deviceInfo = new DeviceInfo();
        String deviceId = AppUtils.getDeviceId(this);
        deviceInfo.setDeviceId(deviceId);
        deviceInfo.setDeviceCode(code);
        // New registrations are always sent with active set to 1.
        deviceInfo.setActive(1);

        ApiRequest req = new ApiRequest();
        req.execute(App.getInstance().getApiService().registerDevice(deviceInfo),
                resp -> onRegisterResponse(resp),
                err -> onRegisterError(err));
    }

    /**
     * Hides the spinner first, so both the success and the error path dismiss it; only a non-null
     * device is saved.
     */
    private void saveDeviceAndOpen(DeviceInfo deviceInfo) {
        hideProgress();
        if (deviceInfo == null) return;
        prefs.put("DEVICE_CODE", deviceInfo.getDeviceCode());
        prefs.put("KEY_BRAND", deviceInfo.getBrandId());
        prefs.put("KEY_STOREID", deviceInfo.getStoreId());
        prefs.put("KEY_COMPANY", deviceInfo.getCompanyId());
        deviceInfo.saveToPreferences(this);
        // Must follow the preference writes above so the reload sees the new ids before
        // MainActivity starts.
        App.getInstance().initDataStore();

        Intent intent = new Intent(RegisterDeviceActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();

        // finish only marks the activity to close, so this call still runs with this activity as
        // context.
        AppUtils.initialize(this);
    }

    /**
     * Same save steps as saveDeviceAndOpen but without hiding a spinner, since the startup lookup
     * never shows one. A null payload leaves the screen open for manual entry.
     */
    private void applyDeviceInfo(DeviceInfo deviceInfo) {
        if (deviceInfo == null) return;
        prefs.put("DEVICE_CODE", deviceInfo.getDeviceCode());
        prefs.put("KEY_BRAND", deviceInfo.getBrandId());
        prefs.put("KEY_STOREID", deviceInfo.getStoreId());
        prefs.put("KEY_COMPANY", deviceInfo.getCompanyId());
        deviceInfo.saveToPreferences(this);

        // Like the register path, this one reloads the data store from the new preferences
        // before opening the main screen.
        App.getInstance().initDataStore();

        Intent intent = new Intent(RegisterDeviceActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();

        AppUtils.initialize(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both the tablet and the phone layout must provide edt_device_code and next, which are
        // looked up right after.
        setContentView(App.getInstance().isTabletLayout() ? R.layout.activity_register_device : R.layout.activity_register_device_phone);

        setupDeviceCodeInput();
        setupNextButton();

        loadDeviceInfo();
    }

    @Override
    public void finish() {
        super.finish();
    }
}
