/*
 * Checks that confirming a store id on the device info screen clears the device code locally and
 * on the cloud server. setUp resets singletons, starts a CloudServer and points the API URL at it,
 * sets the secure Android id, registers the device under code KDS001, saves the reply and rebuilds
 * the data store. The test opens CateActivity with TYPE 5, types the store id, clicks delete and
 * then the dialog's OK. It waits until DEVICE_CODE is empty and expects the server's lookup for
 * this device id to answer 404. tearDown stops the server.
 */
package com.norrevik.fabikds.fragment.login;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.norrevik.fabikds.Await;
import com.norrevik.fabikds.R;
import com.norrevik.fabikds.activities.CateActivity;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.restful.RetrofitClient;
import com.norrevik.fabikds.service.SynServiceTest;
import com.norrevik.fabikds.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.model.config.DeviceInfo;
import stub.cloud.CloudServer;

/** The store id typed on the device info screen unbinds the device code. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoFragmentTest {
    private CloudServer cloud;
    private App app;

    @Before
    public void setUp() throws Exception {
        SynServiceTest.resetSingletons();
        cloud = new CloudServer(0);
        cloud.start();
        app = (App) RuntimeEnvironment.getApplication();
        app.getPreferences().putString(RetrofitClient.KEY_API_URL, cloud.baseUrl());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        DeviceInfo device = new DeviceInfo();
        device.setDeviceId(AppUtils.getDeviceId(app));
        device.setDeviceCode("KDS001");
        // execute() runs the call synchronously, and Retrofit's body() is null on a non-success
        // reply, so a failed registration surfaces here as a NullPointerException.
        DeviceInfo bound = app.getApiService().registerDevice(device).execute().body().getData();
        bound.saveToPreferences(app);
        // The key the test later waits on to become empty.
        app.getPreferences().putString("DEVICE_CODE", "KDS001");
        app.initDataStore();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void storeIdConfirmedUnbindsTheDeviceCode() throws Exception {
        CateActivity screen = Robolectric.buildActivity(CateActivity.class,
                new Intent(app, CateActivity.class).putExtra("TYPE", 5)).setup().get();
        ((EditText) screen.findViewById(R.id.store_id)).setText("100");
        screen.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        // The default "x" means a missing key never ends the wait; only a value written as empty
        // does.
        Await.until(() -> "".equals(app.getPreferences().getString("DEVICE_CODE", "x")));
        // A 404 shows the cloud no longer holds this device id.
        assertEquals(404, app.getApiService().getDeviceInfo(AppUtils.getDeviceId(app)).execute().code());
    }
}
