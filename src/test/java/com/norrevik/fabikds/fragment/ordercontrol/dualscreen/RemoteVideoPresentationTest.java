package com.norrevik.fabikds.fragment.ordercontrol.dualscreen;

import static org.junit.Assert.assertEquals;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import broadcast.BroadcastActions;

/** Job 17: the customer screen splits the board's tickets into preparing and serving. */
@RunWith(RobolectricTestRunner.class)
public class RemoteVideoPresentationTest {

    private static Sale sale(String json) {
        return (Sale) App.getInstance().getGson().fromJson(json, Sale.class);
    }

    @Test
    public void ticketsSplitByFinalStateAndAnEmptyBoardClearsBothLists() {
        Context context = App.getInstance();
        Display display = ((DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(Display.DEFAULT_DISPLAY);
        RemoteVideoPresentation screen = new RemoteVideoPresentation(context, display, 1280, 720);
        screen.show();
        RecyclerView serving = screen.findViewById(R.id.recycleServing);
        RecyclerView preparing = screen.findViewById(R.id.recyclePerparing);

        ArrayList<Sale> tickets = new ArrayList<>();
        tickets.add(sale("{\"tran_id\":\"T1\",\"table_name\":\"A1\",\"stt_order\":0}"));
        tickets.add(sale("{\"tran_id\":\"T2\",\"table_name\":\"A2\",\"stt_order\":2}"));
        AppUtils.broadcastValue(BroadcastActions.ACTION_ORDER_CONTROL_DATA, "LOAD_DATA", tickets);
        ShadowLooper.idleMainLooper();
        assertEquals(1, serving.getAdapter().getItemCount());
        assertEquals(1, preparing.getAdapter().getItemCount());

        AppUtils.broadcastValue(BroadcastActions.ACTION_ORDER_CONTROL_DATA, "LOAD_DATA", new ArrayList<Sale>());
        ShadowLooper.idleMainLooper();
        assertEquals(0, serving.getAdapter().getItemCount());
        assertEquals(0, preparing.getAdapter().getItemCount());
        screen.dismiss();
    }
}
