/*
 * Runs the app's RestApi server in-process under Robolectric and checks what a loopback client
 * sees. Each test clears the DAO singletons, starts the server and builds a KdsDineApi client. It
 * then seeds the detail log through cooking and reads or posts over HTTP, and the server is
 * stopped after every test.
 */
package com.norrevik.fabikds.service.restapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.model.pda.DmPdaWrapKds;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;
import com.norrevik.fabikds.model.sale.SaleDetail2;
import com.norrevik.fabikds.restful.KdsDineApi;
import com.norrevik.fabikds.restful.RetrofitClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.database.SaleDetailLog;
import response.OrderSaleDetailResponse;
import response.StringResponse;

/** The embedded REST server a KDS View reads, on port 8082, through the app's KdsDineApi. */
@RunWith(RobolectricTestRunner.class)
public class RestApiTest {
    /**
     * This loopback address serves both the raw /ping URL and the Retrofit client, and the ping
     * check expects the server to report this same address as the caller's IP.
     */
    private static final String HOST = "127.0.0.1";

    private RestApi restApi;
    private KdsDineApi api;

    @Before
    public void startServer() throws Exception {
        // The DAOs are process-wide singletons holding the previous test's database handles.
        for (String dao : new String[]{"app.database.KdsDatabaseHelper", "app.database.SaleDetailLog",
                "app.database.DataLogDao", "app.database.OrderLogDao", "storage.TrackingLogDb"}) {
            // getDeclaredField fails setup with NoSuchFieldException if a listed class has no
            // field named instance; set(null, null) then clears that static field, so the next
            // getInstance call builds a new object.
            Field f = Class.forName(dao).getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // A server an earlier test of this JVM started through SynService keeps port 8082; it runs
        // the same controllers on the same App, so the requests below hold either way.
        restApi = new RestApi();
        restApi.start();
        api = RetrofitClient.createRetrofitForHost(HOST).create(KdsDineApi.class);
    }

    @After
    public void stopServer() {
        // Stops the server after every test so that the next test's start can bind the port again.
        restApi.stop();
    }

    /**
     * Stores one cooking detail and returns it so a test can post it back: the id goes into the
     * detail and its nested SaleDetail2, the item id is built from it, and order, table and
     * quantity are fixed; cooking("D1") gives item ITEM_D1, order O1, table A1 and quantity 2.
     */
    private static OrderSaleDetail cooking(String id) {
        SaleDetail2 data = new SaleDetail2();
        data.setItemName("Pho");
        data.setQuantity(2);
        data.setIdDetailOrder(id);
        OrderSaleDetail d = new OrderSaleDetail();
        d.setIdDetailOrder(id);
        d.setIdOrder("O1");
        d.setValueDetail("V1");
        d.setTranId("T1");
        d.setTableName("A1");
        d.setItemId("ITEM_" + id);
        d.setName("Pho");
        d.setQuantity(2);
        d.setData(data);
        // Writes the detail into the log whose contents getDetailItems is expected to return.
        SaleDetailLog.getInstance(App.getInstance()).insertDetail(d);
        return d;
    }

    @Test
    public void pingAndDetailItemsAnswerOverHttp() throws Exception {
        cooking("D1");

        HttpURLConnection ping = (HttpURLConnection) new URL("http://" + HOST + ":8082/ping").openConnection();
        assertEquals(200, ping.getResponseCode());
        try (InputStream in = ping.getInputStream()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(text, text.contains("running OK") && text.contains("YourIp : 127.0.0.1"));
        }

        OrderSaleDetailResponse items = api.getDetailItems().execute().body();
        ArrayList data = items.getData();
        // One detail was inserted, so exactly one must come back; its quantity of 2 is compared as
        // 2.0 with zero tolerance.
        assertEquals(1, data.size());
        assertEquals("ITEM_D1", ((OrderSaleDetail) data.get(0)).getItemId());
        assertEquals(2.0, ((OrderSaleDetail) data.get(0)).getQuantity(), 0.0);
    }

    @Test
    public void doneActionMarksPostedDetailsDone() throws Exception {
        OrderSaleDetail done = cooking("D1");
        cooking("D2");
        DmPdaWrapKds wrap = new DmPdaWrapKds();
        // Only D1 is posted as done, and D2 stays in the log as the control case.
        wrap.getListOrderSaleDetails().add(done);

        StringResponse reply = api.submitDoneItems(wrap).execute().body();

        // The reply is expected to carry "1" for the single detail that was posted.
        assertEquals("1", reply.getData());
        ArrayList left = api.getDetailItems().execute().body().getData();
        // After the done action D1 is gone and D2 remains, which shows that only the posted detail
        // left the list.
        assertEquals(1, left.size());
        assertEquals("D2", ((OrderSaleDetail) left.get(0)).getIdDetailOrder());
    }
}
