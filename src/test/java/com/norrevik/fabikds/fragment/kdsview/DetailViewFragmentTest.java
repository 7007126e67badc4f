/*
 * Checks that the KDS View detail screen fills its item grid from a peer's REST server, here a
 * RestApi started in-process and reached on the loopback address. The test drops the DAO
 * singletons by reflection, stores one detail row through SaleDetailLog, starts the server and
 * points the view config at 127.0.0.1. It then adds DetailViewFragment to a CateActivity and polls
 * until the grid's adapter has an item. The After hook stops the server so a later test can start
 * its own.
 */
package com.norrevik.fabikds.fragment.kdsview;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.activities.CateActivity;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;
import com.norrevik.fabikds.model.sale.SaleDetail2;
import com.norrevik.fabikds.service.restapi.RestApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import app.database.SaleDetailLog;

/** The KDS View reads the cooking items of a KDS Dine device's REST server. */
@RunWith(RobolectricTestRunner.class)
public class DetailViewFragmentTest {
    private RestApi restApi;

    @After
    public void stopServer() {
        // restApi is still null when the test fails before creating it, so the stop is skipped
        // then.
        if (restApi != null) {
            restApi.stop();
        }
    }

    @Test
    public void itemsGridShowsThePeerDevicesCookingItems() throws Exception {
        // Nulls each class's static instance field by reflection, so no singleton left by an
        // earlier test in the same JVM is reused; a class without that field makes
        // getDeclaredField throw and fails the test.
        for (String dao : new String[]{"app.database.KdsDatabaseHelper", "app.database.SaleDetailLog",
                "app.database.DataLogDao", "app.database.OrderLogDao", "storage.TrackingLogDb"}) {
            Field f = Class.forName(dao).getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        SaleDetail2 data = new SaleDetail2();
        data.setItemName("Pho");
        data.setQuantity(3);
        data.setIdDetailOrder("D1");
        OrderSaleDetail d = new OrderSaleDetail();
        d.setIdDetailOrder("D1");
        d.setIdOrder("O1");
        d.setValueDetail("V1");
        d.setTranId("T1");
        d.setTableName("A1");
        d.setItemId("ITEM_D1");
        d.setName("Pho");
        d.setQuantity(3);
        d.setData(data);
        // The one row the grid is expected to show; its payload and the row share the id D1.
        SaleDetailLog.getInstance(App.getInstance()).insertDetail(d);
        restApi = new RestApi();
        restApi.start();
        // Written before the fragment is added, so the screen's requests go to the server just
        // started on this machine.
        App.getInstance().getDataStore().getViewConfig().setIpKdsView("127.0.0.1");

        CateActivity activity = Robolectric.buildActivity(CateActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.content, DetailViewFragment.newInstance()).commitNow();
        View root = activity.findViewById(R.id.content);
        RecyclerView items = root.findViewById(R.id.list_item);
        // The five replies arrive on OkHttp threads and are handed to the main looper.
        for (int i = 0; i < 100 && items.getAdapter().getItemCount() == 0; i++) {
            // At most 100 rounds of 50 ms, about 5 s in all. Each round idles the main looper so
            // results posted to it are applied, and the loop ends as soon as the adapter holds an
            // item.
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        // The single stored row must give exactly one grid entry, and the view with id
        // notifi_fillter1 must be shown.
        assertEquals(1, items.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, root.findViewById(R.id.notifi_fillter1).getVisibility());
    }
}
