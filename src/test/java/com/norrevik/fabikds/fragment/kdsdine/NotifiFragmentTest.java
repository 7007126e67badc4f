/*
 * Connects the app to a POS fixture, opens the notification fragment and waits for the line list
 * the POS returns, then taps done on the first card and expects a KDS_ACTION_PDA action at the POS
 * and one card fewer. The four filter buttons are then clicked in turn to check the label and
 * adapter type each switches to. Waiting pumps fixture.idle in a loop until the condition holds or
 * ten seconds pass.
 */
package com.norrevik.fabikds.fragment.kdsdine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.activities.CateActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import app.adapter.GroupAdapter;
import app.adapter.ItemAdapter;
import app.adapter.OrderListAdapter;
import app.adapter.TableAdapter;
import app.socket.PosFixture;

/** The live list asked from the POS (KDS_RESPONSE); done on a card sends KDS_ACTION_PDA. */
@RunWith(RobolectricTestRunner.class)
public class NotifiFragmentTest {
    /**
     * Built with each test instance; tearDown closes it after every test.
     */
    private final PosFixture fixture = new PosFixture();

    @After
    public void tearDown() throws Exception {
        fixture.tearDown();
    }

    private RecyclerView laidOut(View root) {
        RecyclerView list = root.findViewById(R.id.list_return);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Gives up quietly after ten seconds; the assertion after each call reports the failure.
     */
    private void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            fixture.idle();
        }
    }

    @Test
    public void listsPosLinesAndDoneSendsAction() throws Exception {
        fixture.pos.start();
        fixture.startApp();
        assertTrue(fixture.pos.awaitClient(10000));

        CateActivity activity = Robolectric.buildActivity(CateActivity.class).setup().get();
        // An anonymous class with no bodies compiles only if every NotifiListener method has a
        // default.
        NotifiFragment fragment = NotifiFragment.newInstance(new NotifiFragment.NotifiListener() { });
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commitNow();
        RecyclerView list = laidOut(fragment.getView());
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        int lines = list.getAdapter().getItemCount();
        assertTrue(lines > 0);

        // Laid out again because the list was first measured while still empty, before the POS
        // lines arrived.
        laidOut(fragment.getView());
        View card = list.findViewHolderForAdapterPosition(0).itemView;
        card.performClick();
        card.findViewById(R.id.tra_do).performClick();

        assertNotNull(fixture.pos.awaitAction("KDS_ACTION_PDA", 10000));
        // The count is polled and then asserted, since waitFor itself never fails.
        waitFor(() -> list.getAdapter().getItemCount() == lines - 1);
        assertEquals(lines - 1, list.getAdapter().getItemCount());

        // The four buttons carry the names of the board's views they switch the list to.
        int[] buttons = {R.id.fillter1, R.id.fillter2, R.id.fillter3, R.id.fillter4};
        int[] names = {R.string.tab_detail, R.string.tab_table, R.string.tab_item, R.string.tab_item_type};
        Class<?>[] adapters = {OrderListAdapter.class, TableAdapter.class, ItemAdapter.class, GroupAdapter.class};
        // Index i pairs each button with its expected label and adapter class, so the three arrays
        // must keep the same length and order.
        for (int i = 0; i < buttons.length; i++) {
            TextView button = fragment.getView().findViewById(buttons[i]);
            button.performClick();
            assertEquals(activity.getString(names[i]), button.getText().toString());
            assertTrue(list.getAdapter().getClass().getName(), adapters[i].isInstance(list.getAdapter()));
        }
    }
}
