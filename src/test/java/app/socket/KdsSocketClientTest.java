/*
 * Robolectric tests that drive the app's socket client from a local POS server and check what each
 * print job leaves in the app's database tables. Each test gets a fresh PosFixture. setUp starts
 * the POS and the app's sync service, then waits for the socket to connect and announce itself, so
 * every test begins with a live connection. A test pushes a job with sendOrder or sendPrint, waits
 * through acknowledge for a reply with code 200, and then reads the result through the DAO
 * singletons. tearDown stops the POS and clears the static state, so the next test starts with
 * empty tables.
 */
package app.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;
import com.norrevik.fabikds.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.database.CancelSaleDao;
import app.database.OrderLogDao;
import app.database.ReturnSaleDao;
import app.database.SaleDetailLog;
import pos.PosServer;

@RunWith(RobolectricTestRunner.class)
public class KdsSocketClientTest {
    /**
     * Rebuilt before every test; pos is the same object as fixture.pos, kept as a shorthand.
     */
    private PosFixture fixture;
    private PosServer pos;

    @Before
    public void setUp() throws Exception {
        fixture = new PosFixture();
        pos = fixture.pos;
        // The POS must be listening before startApp, because starting SynService is what opens the
        // socket; 10 s covers the service start and the handshake.
        pos.start();
        fixture.startApp();
        assertTrue("app did not connect to the POS", pos.awaitClient(10000));
        // The connect message is awaited as well, so no test sends a job before the app has
        // announced itself.
        assertNotNull(pos.awaitAction("CONNECT_ACTION", 5000));
    }

    @After
    public void tearDown() throws Exception {
        fixture.tearDown();
    }

    /**
     * Waits up to 10 s for the app's reply to the job with this id, fails the test if none came or
     * if its code is not 200, and returns the reply so a caller can inspect its data.
     */
    private JsonObject acknowledge(String idAction) {
        JsonObject ack = pos.awaitAck(idAction, 10000);
        assertNotNull("no acknowledgement for " + idAction, ack);
        assertEquals(200, ack.get("code").getAsInt());
        return ack;
    }

    /**
     * Read fresh from the SaleDetailLog singleton on every call, so each assertion sees the
     * current cooking list.
     */
    private ArrayList<OrderSaleDetail> cooking() {
        return SaleDetailLog.getInstance(fixture.app).getCookingItems();
    }

    /** PRINT_ORDER: order, lines and the returned part of a line are stored and notified, then acknowledged. */
    @Test
    public void printOrderLandsInTablesAndIsAcknowledged() {
        JsonObject sale = pos.order(0);
        // 1 of the 2 "Phở bò" came back: a RETURN line plus a CANCEL line instead of a cooking one
        sale.getAsJsonArray("sale_detail").get(0).getAsJsonObject().addProperty("quantity_done", 1);

        // sendOrder returns the job id, which acknowledge then waits on.
        JsonObject ack = acknowledge(pos.sendOrder(sale));

        // The reply's data is itself a JSON string holding the job the app answered, so it is
        // parsed a second time to check the action.
        JsonObject job = JsonParser.parseString(ack.get("data").getAsString()).getAsJsonObject();
        assertEquals("PRINT_ORDER", job.get("action").getAsString());
        assertEquals(1, OrderLogDao.getInstance(fixture.app).getPendingOrders().size());
        ArrayList<OrderSaleDetail> lines = cooking();
        // Only TRA_DA is left cooking, because the first detail is covered entirely by its return
        // and cancel lines.
        assertEquals(1, lines.size());
        assertEquals("TRA_DA", lines.get(0).getItemId());
        String title = lines.get(0).getTableName();
        // Only the start (table name) and the end (bill number) of the title are fixed, so the
        // middle is not checked.
        assertTrue(title, title.startsWith("B05 - H") && title.endsWith(".1001"));
        ArrayList returns = ReturnSaleDao.getInstance(fixture.app).getAllReturns();
        assertEquals(1, returns.size());
        // 1.0 is the quantity_done set above, the returned part, not the line's full 2.
        assertEquals(1.0, ((OrderSaleDetail) returns.get(0)).getQuantity(), 0);
        // The new-order notification's channel lets it show.
        NotificationManager notifications = fixture.app.getSystemService(NotificationManager.class);
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT,
                notifications.getNotificationChannel(AppUtils.getChannelId(fixture.app)).getImportance());
    }

    /** A client that the app closes, as when the POS host changes, does not reconnect on its own. */
    @Test
    public void closedClientStaysClosed() throws Exception {
        // The client is held in a private static field of SocketManager, so it is reached by
        // reflection.
        Field field = SocketManager.class.getDeclaredField("client");
        field.setAccessible(true);
        ((KdsSocketClient) field.get(null)).closeBlocking();

        // Runs 5 s of main-looper time, so any reconnect the client had posted would already have
        // fired.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        // False here means no new connection arrived within 3 s.
        assertFalse(pos.awaitClient(3000));
    }

    @Test
    public void cancelRequestLandsAsRequest() {
        // order(1) is sent as a delete-request job; its line must land in the cancel table with
        // status REQUEST.
        acknowledge(pos.sendPrint("PRINTER_REQUEST_DELETE", pos.order(1)));

        ArrayList<OrderSaleDetail> requests = CancelSaleDao.getInstance(fixture.app).getRequestedSales();
        assertEquals(1, requests.size());
        assertEquals("COM_GA", requests.get(0).getItemId());
        assertEquals("REQUEST", requests.get(0).getStatus());
    }

    @Test
    public void tableSwitchMovesTheCookingLines() {
        // The order has to be cooking before the switch, or there would be no lines to move.
        acknowledge(pos.sendOrder(0));
        JsonObject moved = pos.order(0);
        moved.addProperty("table_id", "TB-09");
        moved.addProperty("table_name", "B09");

        acknowledge(pos.sendPrint("PRINTER_SWITCH_TABLE", moved));

        for (OrderSaleDetail line : cooking()) {
            assertEquals("B09", line.getTableName());
            assertEquals("TB-09", line.getTableId());
        }
        // Checked after the loop because an empty list would pass the loop with no checks; 2 lines
        // shows the lines were moved, not dropped.
        assertEquals(2, cooking().size());
    }

    @Test
    public void splitOrderMovesItsLinesToTheNewBill() {
        acknowledge(pos.sendOrder(0));
        JsonObject split = pos.order(0);
        split.addProperty("tran_id", "TRAN-1003");
        split.addProperty("tran_no", "1003");
        // Removing the second detail leaves only the first in the split, so only PHO_BO should
        // move to TRAN-1003.
        split.getAsJsonArray("sale_detail").remove(1);

        acknowledge(pos.sendPrint("SPLIT_ORDER", split));

        // Lines outside the split keep their original bill, TRAN-1001.
        for (OrderSaleDetail line : cooking()) {
            assertEquals("PHO_BO".equals(line.getItemId()) ? "TRAN-1003" : "TRAN-1001", line.getTranId());
        }
    }
}
