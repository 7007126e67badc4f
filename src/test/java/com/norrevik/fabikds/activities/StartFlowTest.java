/*
 * Robolectric tests of the start screens against a local cloud server. They cover the
 * splash-to-main path for a device that is already stored, and the registration screen with a
 * known and an unknown device code. setUp starts the server and points the app's API URL at it;
 * tearDown stops it. The registration tests type a code, click next and then wait with Await,
 * because the server's answer arrives on another thread.
 */
package com.norrevik.fabikds.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.norrevik.fabikds.Await;
import com.norrevik.fabikds.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.bussiness.AppUpdateChecker;
import com.norrevik.fabikds.fragment.kdsdine.DineHomeFragment;
import com.norrevik.fabikds.restful.RetrofitClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.model.config.DeviceInfo;
import stub.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    private CloudServer cloud;
    private App app;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudServer(0);
        cloud.start();
        app = (App) RuntimeEnvironment.getApplication();
        app.getPreferences().putString(RetrofitClient.KEY_API_URL, cloud.baseUrl());
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** Jobs 1 and 35: the splash fetches the remote config; main opens the Dine home and asks for a newer version. */
    @Test
    public void storedDeviceGoesFromSplashToTheDineHomeAndAsksForANewerVersion() {
        // The device is written both as saved DeviceInfo and under DEVICE_CODE, so the splash goes
        // straight to main.
        DeviceInfo device = new DeviceInfo();
        device.setDeviceCode("KDS001");
        device.saveToPreferences(app);
        app.getPreferences().put("DEVICE_CODE", "KDS001");
        app.initDataStore();
        // Publishes a remote version of 99.0, above the app's own, so main shows the update
        // prompt.
        FirebaseRemoteConfig.publish(AppUpdateChecker.VERSION_KEY, "99.0");
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // 1.5 s lets the splash's delayed step start the next activity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.content);
            assertTrue(home instanceof DineHomeFragment);
            // The latest dialog is taken to be the update prompt and is identified by its positive
            // button text.
            AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(update.isShowing());
            assertEquals(main.getString(R.string.btn_capnhap), update.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        } finally {
            // The remote value persists across tests, so it is cleared and activated again in
            // finally, or the prompt would appear in later tests.
            FirebaseRemoteConfig.publish(AppUpdateChecker.VERSION_KEY, "");
            FirebaseRemoteConfig.getInstance().fetchAndActivate();
        }
    }

    @Test
    public void goodCodeRegistersStoresTheDeviceAndOpensMain() {
        RegisterDeviceActivity register = Robolectric.buildActivity(RegisterDeviceActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.edt_device_code)).setText(" KDS 001 ");
        register.findViewById(R.id.next).performClick();
        // Finishing the activity marks a successful registration.
        Await.until(register::isFinishing);

        // The spaces in " KDS 001 " are stripped, so KDS001 is what gets stored.
        assertEquals("KDS001", app.getPreferences().getString("DEVICE_CODE", ""));
        DeviceInfo stored = DeviceInfo.loadFromPreferences();
        assertEquals("KDS001", stored.getDeviceCode());
        // sto-001 comes from the cloud server's reply for KDS001.
        assertEquals("sto-001", stored.getStoreUid());
        assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownCodeShowsTheErrorAndStays() {
        RegisterDeviceActivity register = Robolectric.buildActivity(RegisterDeviceActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.edt_device_code)).setText("NOPE");
        register.findViewById(R.id.next).performClick();
        // A failed code finishes nothing, so the wait ends on the error toast instead.
        Await.until(() -> ShadowToast.getLatestToast() != null);

        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
        assertFalse(register.isFinishing());
        // Neither an activity was started nor a device code saved.
        assertNull(shadowOf(register).getNextStartedActivity());
        assertEquals("", app.getPreferences().getString("DEVICE_CODE", ""));
    }
}
