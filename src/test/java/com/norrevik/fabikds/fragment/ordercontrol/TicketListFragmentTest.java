/*
 * Drives the order-control board against a POS fixture that starts only after the board is up.
 * While no POS answers, the board must show its network error view. The test then starts the POS
 * and the app side and sends one extra order in state 2 with tran_id TRAN-READY. It expects three
 * tickets with the error hidden. After laying out the list it clicks the only visible Finish
 * button, checks that the POS receives DONE_ORDER_CONTROL for that ticket, and waits for the list
 * to drop to two.
 */
package com.norrevik.fabikds.fragment.ordercontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.norrevik.fabikds.R;
import com.norrevik.fabikds.activities.CateActivity;
import com.norrevik.fabikds.restful.RetrofitClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.socket.PosFixture;

/** The order-control board (in the home screen's pager) lists the POS's open tickets and Finish tells the POS. */
@RunWith(RobolectricTestRunner.class)
public class TicketListFragmentTest {
    private final PosFixture fixture = new PosFixture();
    private ActivityController<CateActivity> screen;

    @After
    public void tearDown() throws Exception {
        // The board's receiver lives in the process-wide LocalBroadcastManager until it is destroyed.
        if (screen != null) screen.pause().stop().destroy();
        fixture.tearDown();
    }

    private void waitFor(BooleanSupplier condition) {
        // 15 s deadline on the wall clock. Each failed check idles the fixture and tries again,
        // and the assertion fails the test once the time has passed; a condition already true
        // never idles.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            fixture.idle();
        }
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // RecyclerView creates view holders only during layout, so without measure and layout
        // findViewHolderForAdapterPosition returns null. The 4000-pixel height leaves room for the
        // cards the test reads.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    @Test
    public void boardRetriesUntilThePosAnswersAndFinishTellsThePos() throws Exception {
        // The POS is not started yet, so the board's first requests to this URL fail.
        fixture.app.getPreferences().putString(RetrofitClient.KEY_LOCAL_API_URL, fixture.pos.getHttpUrl());
        screen = Robolectric.buildActivity(CateActivity.class).setup();
        CateActivity activity = screen.get();
        // The order-control home screen puts the board in its pager.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content, HomeFragment.newInstance()).commitNow();
        // Lets pending main-thread work run before the fragment list is searched.
        fixture.idle();
        // get() throws NoSuchElementException if the pager has added no TicketListFragment.
        TicketListFragment board = (TicketListFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TicketListFragment).findFirst().get();
        View error = board.getView().findViewById(R.id.error_network);
        waitFor(() -> error.getVisibility() == View.VISIBLE);

        // The POS comes up with one order ready for pick-up besides the data file's two.
        fixture.pos.start();
        fixture.startApp();
        // Waits up to 10 s for the app's connection; false fails the test.
        assertTrue(fixture.pos.awaitClient(10000));
        JsonObject ready = fixture.pos.order(1);
        ready.addProperty("tran_id", "TRAN-READY");
        ready.addProperty("stt_order", 2);
        fixture.pos.sendOrder(ready);

        // Advances the main looper's clock by 3 s, running main-thread work posted with a delay up
        // to then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        RecyclerView list = board.getView().findViewById(R.id.list_item);
        // Three is the data file's two orders plus TRAN-READY.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, error.getVisibility());

        laidOut(list);
        View finish = null;
        // Keeps the last card whose Finish button is visible; if none is, finish stays null and
        // the next assertion fails.
        for (int i = 0; i < 3; i++) {
            View card = list.findViewHolderForAdapterPosition(i).itemView;
            if (card.findViewById(R.id.btn_finish).getVisibility() == View.VISIBLE) finish = card.findViewById(R.id.btn_finish);
        }
        assertNotNull(finish);
        finish.performClick();

        // Waits up to 10 s for that action from the app; a null result means none arrived.
        JsonObject done = fixture.pos.awaitAction("DONE_ORDER_CONTROL", 10000);
        assertNotNull(done);
        assertEquals("TRAN-READY", done.get("tran_id").getAsString());
        // The POS closes the ticket and the board reloads without it.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }
}
