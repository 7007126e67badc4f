/*
 * Two tests of the out-of-stock screen and the item data behind it. The first saves one active
 * item, sets the socket client's static connectionState, opens CateActivity with TYPE 6 and clicks
 * the item card's switch. It then drains the started-service intents for a KEY_DATA payload naming
 * CHANGE_STATUS_ITEM, ITEM_1 and OUT_OF_STOCK, and checks the toast. The second stores three
 * packages whose date ranges cover, precede and follow now, and expects ItemDao.getAllItems to
 * list only the current one. Each test first resets the singletons it uses through
 * MakerScreensTest.
 */
package com.norrevik.fabikds.fragment.outofstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.activities.CateActivity;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.fragment.kdsmaker.MakerScreensTest;
import com.norrevik.fabikds.model.item.MenuItem2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.database.ItemDao;
import app.database.ItemTypeDao;
import app.database.KdsDatabaseHelper;
import app.database.PackageDao;
import app.model.promotion.Promotion;
import app.socket.KdsSocketClient;

/** Switching an item off sends CHANGE_STATUS_ITEM to the POS over the socket service and says so. */
@RunWith(RobolectricTestRunner.class)
public class OutOfStockFoodFragmentTest {

    @Test
    public void switchOffSendsChangeStatusItem() throws Exception {
        MakerScreensTest.resetSingletons(KdsDatabaseHelper.class, ItemDao.class, ItemTypeDao.class);
        MenuItem2 item = new MenuItem2();
        item.setItemId("ITEM_1");
        item.setItemName("Pho bo");
        item.setItemTypeId("TYPE_1");
        item.setActive(1);
        ArrayList<MenuItem2> items = new ArrayList<>();
        items.add(item);
        ItemDao.getInstance(App.getInstance()).saveAll(items);
        // A static field, so the value stays set for later tests in the same JVM unless something
        // resets it.
        KdsSocketClient.connectionState = 2;

        Intent intent = new Intent(App.getInstance(), CateActivity.class).putExtra("TYPE", 6);
        CateActivity activity = Robolectric.buildActivity(CateActivity.class, intent).setup().get();
        // Lets the screen's posted loading finish before the grid is laid out.
        ShadowLooper.idleMainLooper();
        RecyclerView grid = activity.findViewById(R.id.recycler);
        // Layout is what creates the view holders that findViewHolderForAdapterPosition looks up.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);

        // Position 0 is the type header; the item card follows. Its switch starts on (in stock).
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.state_out_of_stock).performClick();

        boolean sent = false;
        Intent started;
        // Each getNextStartedService call removes one intent, so the loop drains them all; the |=
        // keeps a match found in an earlier intent.
        while ((started = shadowOf(App.getInstance()).getNextStartedService()) != null) {
            String data = started.getStringExtra("KEY_DATA");
            // Plain substring checks on the raw payload, with no parsing, so the three words may
            // appear in any order.
            sent |= data != null && data.contains("CHANGE_STATUS_ITEM") && data.contains("ITEM_1") && data.contains("OUT_OF_STOCK");
        }
        assertTrue(sent);
        // The toast text must equal the app's out_of_stock string as returned by getString2.
        assertEquals(App.getInstance().getString2(R.string.out_of_stock), ShadowToast.getTextOfLatestToast());
    }

    /** A package on sale now is listed with the items; one whose dates have passed or not yet come is not. */
    @Test
    public void onlyPackagesOnSaleNowAreListed() throws Exception {
        MakerScreensTest.resetSingletons(KdsDatabaseHelper.class, ItemDao.class, PackageDao.class);
        // Read once so all three ranges share one reference point.
        long now = System.currentTimeMillis();
        ArrayList<Promotion> packages = new ArrayList<>();
        for (String id : new String[]{"COMBO_NOW", "COMBO_OLD", "COMBO_NEXT"}) {
            Promotion pack = new Promotion();
            pack.setId(id);
            pack.setPackageId(id);
            pack.setPackageName(id);
            pack.setActive(1);
            // With a day of 86,400,000 ms: COMBO_NOW runs from a day ago to a day ahead, COMBO_OLD
            // from a day ago to a minute ago, and COMBO_NEXT from a minute ahead to a day ahead.
            pack.setFromDate(id.equals("COMBO_NEXT") ? now + 60_000L : now - 86_400_000L);
            pack.setToDate(id.equals("COMBO_OLD") ? now - 60_000L : now + 86_400_000L);
            packages.add(pack);
        }
        // Stored as packages but read back through ItemDao; no items are saved in this test, so
        // only packages can be listed.
        PackageDao.getInstance(App.getInstance()).insertAll(packages);

        ArrayList<String> listed = new ArrayList<>();
        // Each entry is cast to MenuItem2, so an entry of another type throws ClassCastException.
        for (Object item : ItemDao.getInstance(App.getInstance()).getAllItems()) listed.add(((MenuItem2) item).getItemId());
        // List equality checks both the single element and that nothing else is listed.
        assertEquals(java.util.Collections.singletonList("COMBO_NOW"), listed);
    }
}
