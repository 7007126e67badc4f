/*
 * Runs the customer-facing dual-screen service on a simulated external presentation display in
 * Robolectric. Each test first adds that display, then starts RemoteVideoService and finds its
 * presentation as the latest shown dialog. The first test broadcasts ticket lists under LOAD_DATA
 * and checks how the presentation splits them between its serving and preparing lists. The second
 * test checks that the foreground notification's intent is immutable, and that a second start or a
 * destroy hides the presentation shown before it.
 */
package com.norrevik.fabikds.fragment.ordercontrol.dualscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.model.sale.Sale;
import com.norrevik.fabikds.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import broadcast.BroadcastActions;

/** The dual-screen service shows the customer screen, which splits the board's tickets into preparing and serving. */
@RunWith(RobolectricTestRunner.class)
public class RemoteVideoPresentationTest {

    /**
     * Tickets are parsed with the app's own Gson, so the JSON uses the same snake_case field names
     * the app reads.
     */
    private static Sale sale(String json) {
        return (Sale) App.getInstance().getGson().fromJson(json, Sale.class);
    }

    /**
     * Must run before the service starts, so the service finds a display to present on.
     */
    private static void addSecondScreen() {
        Context context = App.getInstance();
        int id = ShadowDisplayManager.addDisplay("w1280dp-h720dp", Display.TYPE_EXTERNAL);
        Display display = ((DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(id);
        // FLAG_PRESENTATION is what places a display in the presentation category that
        // DisplayManager offers for presentations.
        shadowOf(display).setFlags(Display.FLAG_SECURE | Display.FLAG_SUPPORTS_PROTECTED_BUFFERS | Display.FLAG_PRESENTATION);
    }

    @Test
    public void serviceShowsTheBoardOnTheSecondScreenSplitByFinalState() {
        addSecondScreen();
        // The presentation is expected to be showing as soon as startCommand returns.
        Robolectric.buildService(RemoteVideoService.class).create().startCommand(0, 0);
        Dialog screen = ShadowDialog.getLatestDialog();
        assertTrue(screen instanceof RemoteVideoPresentation && screen.isShowing());
        RecyclerView serving = screen.findViewById(R.id.recycleServing);
        RecyclerView preparing = screen.findViewById(R.id.recyclePerparing);

        ArrayList<Sale> tickets = new ArrayList<>();
        // The two tickets differ only in stt_order (0 and 2), and the test expects each list to
        // take exactly one of them.
        tickets.add(sale("{\"tran_id\":\"T1\",\"table_name\":\"A1\",\"stt_order\":0}"));
        tickets.add(sale("{\"tran_id\":\"T2\",\"table_name\":\"A2\",\"stt_order\":2}"));
        AppUtils.broadcastValue(BroadcastActions.ACTION_ORDER_CONTROL_DATA, "LOAD_DATA", tickets);
        // Idling the main looper delivers the broadcast and lets both adapters update before they
        // are counted.
        ShadowLooper.idleMainLooper();
        assertEquals(1, serving.getAdapter().getItemCount());
        assertEquals(1, preparing.getAdapter().getItemCount());

        // An empty list must clear both lists, not leave the earlier tickets in place.
        AppUtils.broadcastValue(BroadcastActions.ACTION_ORDER_CONTROL_DATA, "LOAD_DATA", new ArrayList<Sale>());
        ShadowLooper.idleMainLooper();
        assertEquals(0, serving.getAdapter().getItemCount());
        assertEquals(0, preparing.getAdapter().getItemCount());
        screen.dismiss();
    }

    /** The service's notification is immutable (Android 12+); a restart or a stop closes its screens. */
    @Test
    public void restartAndStopCloseTheScreensOfTheEarlierStart() {
        addSecondScreen();
        ServiceController<RemoteVideoService> service = Robolectric.buildService(RemoteVideoService.class).create().startCommand(0, 0);
        // Reads the contentIntent of the service's last foreground notification and requires it to
        // be created immutable.
        assertTrue(shadowOf(shadowOf(service.get()).getLastForegroundNotification().contentIntent).isImmutable());
        Dialog first = ShadowDialog.getLatestDialog();

        // A second start must show a new presentation and hide the one from the first start.
        service.startCommand(0, 0);
        Dialog second = ShadowDialog.getLatestDialog();
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());

        // Destroying the service must also hide the presentation that is still showing.
        service.destroy();
        assertFalse(second.isShowing());
    }
}
