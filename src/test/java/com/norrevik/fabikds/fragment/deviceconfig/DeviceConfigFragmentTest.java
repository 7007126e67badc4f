/*
 * Runs the device-config page against a stub cloud server and checks that a setting change is
 * sent, echoed back and saved. The shared helper starts the stub, registers the device on it and
 * points RetrofitClient at it. It then stores the matching device code and id locally and opens
 * the config page on a fresh activity. Each test taps sound_loop and polls preferences until the
 * store uid from the cloud's reply appears, because the reply lands asynchronously. The second
 * test leaves the page before that point, so saving must not depend on the fragment staying alive.
 */
package com.norrevik.fabikds.fragment.deviceconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;

import com.norrevik.fabikds.Await;
import com.norrevik.fabikds.R;
import com.norrevik.fabikds.activities.tablet.ManagementTabletActivity;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.restful.RetrofitClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.model.config.DeviceInfo;
import stub.cloud.CloudServer;

/** A display setting goes to the cloud through activateDevice and its reply is stored. */
@RunWith(RobolectricTestRunner.class)
public class DeviceConfigFragmentTest {
    private final CloudServer cloud = new CloudServer(0);

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /**
     * Order matters: the stub must be running and know KDS001 before the app's base URL points to
     * it. The device code and id are also saved before initDataStore and before the activity is
     * built, so the page works on a bound device.
     */
    private ManagementTabletActivity openConfigOfABoundDevice() throws Exception {
        cloud.start();
        // The cloud's record for KDS001 carries the same device_id that is stored locally at the
        // next steps.
        cloud.device("KDS001").addProperty("device_id", "android-1");
        App app = App.getInstance();
        app.getPreferences().putString(RetrofitClient.KEY_API_URL, cloud.baseUrl());
        DeviceInfo device = app.getDataStore();
        device.setDeviceCode("KDS001");
        device.setDeviceId("android-1");
        device.saveToPreferences(app);
        // Runs after saveToPreferences, so the in-memory data store is initialised from
        // preferences that already hold the code and id.
        app.initDataStore();

        ManagementTabletActivity activity = Robolectric.buildActivity(ManagementTabletActivity.class).setup().get();
        activity.showDeviceConfigFragment();
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity;
    }

    @Test
    public void soundModeChangeIsActivatedAndTheReturnedDeviceSaved() throws Exception {
        ManagementTabletActivity activity = openConfigOfABoundDevice();
        activity.findViewById(R.id.sound_loop).performClick();

        // The cloud keeps the new setting, and the device it sends back (with its store) is saved.
        Await.until(() -> "sto-001".equals(DeviceInfo.loadFromPreferences().getStoreUid()));
        // The cloud's own copy of the device must hold the new sound_config inside extra_data.
        assertEquals(2, cloud.device("KDS001").getAsJsonObject("extra_data").get("sound_config").getAsInt());
        assertEquals(2, DeviceInfo.loadFromPreferences().getExtraData().getSoundConfig());
        // Both the persisted copy and the app's in-memory data store must carry the same value, so
        // neither may be updated alone.
        assertEquals(2, App.getInstance().getDataStore().getExtraData().getSoundConfig());
    }

    /** The return-item switch shows the stored setting (on by default); a reply that comes after the user left is still saved. */
    @Test
    public void returnSwitchShowsTheStoredSettingAndASaveEndingAfterLeavingIsKept() throws Exception {
        ManagementTabletActivity activity = openConfigOfABoundDevice();
        assertTrue(((CompoundButton) activity.findViewById(R.id.config_return_item)).isChecked());

        activity.findViewById(R.id.sound_loop).performClick();
        // Switching to the info page right after the tap means the reply arrives after the config
        // fragment has gone; the save must still happen.
        activity.showInfoFragment();
        activity.getSupportFragmentManager().executePendingTransactions();

        Await.until(() -> "sto-001".equals(DeviceInfo.loadFromPreferences().getStoreUid()));
        assertEquals(2, DeviceInfo.loadFromPreferences().getExtraData().getSoundConfig());
    }
}
