/*
 * Checks the management tablet's info page in Robolectric. The first test seeds the store JSON in
 * preferences, opens the page, and checks three things: the shown name, the service intent sent by
 * the sync button, and the activity intent sent by the cancel button. The second test follows the
 * report button to the chooser it starts, and checks that the wrapped share intent points at a
 * readable content URI. Each test builds its own ManagementTabletActivity and must run pending
 * fragment transactions before it looks up views.
 */
package com.norrevik.fabikds.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.activities.CateActivity;
import com.norrevik.fabikds.activities.tablet.ManagementTabletActivity;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.service.SynService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;

/** The info page shows the stored store; sync now starts a full sync (task 1); cancel opens unbinding. */
@RunWith(RobolectricTestRunner.class)
public class InfoFragmentTest {

    @Test
    public void showsStoreAndOffersSyncAndDeviceCancel() {
        App app = App.getInstance();
        // The store JSON is written before initStorage runs, so the page opened below reads it;
        // its store_name is what name_res must show.
        app.getPreferences().putString("STORE_INFO", "{\"store_name\":\"Norrevik Pho 1\",\"phone\":\"0241234567\"}");
        app.initStorage();
        ActivityController<ManagementTabletActivity> screen = Robolectric.buildActivity(ManagementTabletActivity.class).setup();
        ManagementTabletActivity activity = screen.get();
        activity.showInfoFragment();
        // Runs whatever transaction showInfoFragment left pending, so the fragment's views are
        // attached before findViewById looks for them.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals("Norrevik Pho 1", ((TextView) activity.findViewById(R.id.name_res)).getText().toString());

        // Drains every service start queued during setup, so the next one read after the click can
        // only come from btn_syn.
        while (shadowOf(app).getNextStartedService() != null) { }
        activity.findViewById(R.id.btn_syn).performClick();
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(SynService.class.getName(), sync.getComponent().getClassName());
        assertEquals(1, sync.getIntExtra("ACTION_SERVICE_SYN", 0));

        activity.findViewById(R.id.btn_huy_device).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CateActivity.class.getName(), next.getComponent().getClassName());
        // The test requires exactly TYPE 5 in the intent that opens CateActivity; an absent extra
        // would read back as the default 0 and fail.
        assertEquals(5, next.getIntExtra("TYPE", 0));
        // Takes the activity through its remaining lifecycle so nothing it started outlives the
        // test.
        screen.pause().stop().destroy();
    }

    /** Report shares a screenshot of the page through the app's file provider, with a read grant. */
    @Test
    public void reportSharesTheScreenshotAsContent() throws Exception {
        ManagementTabletActivity activity = Robolectric.buildActivity(ManagementTabletActivity.class).setup().get();
        activity.showInfoFragment();
        activity.getSupportFragmentManager().executePendingTransactions();

        activity.findViewById(R.id.btn_report).performClick();
        // The started activity is a chooser; the share intent itself travels inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri screenshot = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", screenshot.getScheme());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the activity's content resolver shows that the provider serves real
        // bytes for the URI, not just a well-formed address; try-with-resources closes the stream.
        try (InputStream in = activity.getContentResolver().openInputStream(screenshot)) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }
}
