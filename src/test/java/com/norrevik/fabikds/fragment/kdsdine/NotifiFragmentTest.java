package com.norrevik.fabikds.fragment.kdsdine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.activities.CateActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import app.socket.PosFixture;

/** Job 11: the live list asked from the POS (KDS_RESPONSE); done on a card sends KDS_ACTION_PDA. */
@RunWith(RobolectricTestRunner.class)
public class NotifiFragmentTest {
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
        NotifiFragment fragment = NotifiFragment.newInstance(new NotifiFragment.NotifiListener() { });
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commitNow();
        RecyclerView list = laidOut(fragment.getView());
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        int lines = list.getAdapter().getItemCount();
        assertTrue(lines > 0);

        laidOut(fragment.getView());
        View card = list.findViewHolderForAdapterPosition(0).itemView;
        card.performClick();
        card.findViewById(R.id.tra_do).performClick();

        assertNotNull(fixture.pos.awaitAction("KDS_ACTION_PDA", 10000));
        waitFor(() -> list.getAdapter().getItemCount() == lines - 1);
        assertEquals(lines - 1, list.getAdapter().getItemCount());
    }
}
