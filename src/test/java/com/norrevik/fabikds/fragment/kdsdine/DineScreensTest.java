/*
 * Exercises the Dine screens under Robolectric, either on rows written straight to the local
 * database or on orders pushed by a POS fixture over its socket. Each test shows a fragment in a
 * fresh CateActivity, forces its RecyclerView through measure and layout so view holders exist,
 * taps a card and then its done button, and checks the database and the sync queue rows in
 * DataLogDao. setUp clears the DAO singletons first so each test opens a fresh database; tearDown
 * stops whichever POS server or fixture the test started.
 */
package com.norrevik.fabikds.fragment.kdsdine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.norrevik.fabikds.Await;
import com.norrevik.fabikds.R;
import com.norrevik.fabikds.activities.CateActivity;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.fragment.kdsmaker.MakerScreensTest;
import com.norrevik.fabikds.model.SyncRecord;
import com.norrevik.fabikds.model.sale.KdsOrder;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;
import com.norrevik.fabikds.model.sale.Sale;
import com.norrevik.fabikds.model.sale.SaleDetail2;
import com.norrevik.fabikds.restful.RetrofitClient;
import com.norrevik.fabikds.service.SynService;
import com.norrevik.fabikds.service.printer.PrinterManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.database.CancelSaleDao;
import app.database.DataLogDao;
import app.database.KdsDatabaseHelper;
import app.database.OrderLogDao;
import app.database.ReturnSaleDao;
import app.database.SaleDetailLog;
import app.socket.PosFixture;
import broadcast.BroadcastActions;
import pos.PosServer;
import printer.model.PrintJob;
import printer.model.PrinterDevice;

/**
 * Jobs 7-10: the Dine home's cooking board and done on a card, order history delete, a returned
 * item received, a cancel request accepted; the home's badges and printer messages.
 */
@RunWith(RobolectricTestRunner.class)
public class DineScreensTest {
    /**
     * Only set by tests that need the POS HTTP API; tearDown stops it when non-null.
     */
    private PosServer pos;
    /**
     * Only set by startPos; tearDown shuts down its server and app when non-null.
     */
    private PosFixture fixture;

    @Before
    public void setUp() throws Exception {
        // The DAOs are process-wide singletons holding the previous test's database handles.
        MakerScreensTest.resetSingletons(KdsDatabaseHelper.class, SaleDetailLog.class,
                DataLogDao.class, CancelSaleDao.class, OrderLogDao.class, ReturnSaleDao.class);
    }

    @After
    public void tearDown() throws Exception {
        if (pos != null) pos.stop();
        if (fixture != null) fixture.tearDown();
    }

    /** The app connected to the POS stand-in, which sends the orders of stubs/data/pos-orders.json. */
    private void startPos() throws Exception {
        fixture = new PosFixture();
        fixture.pos.start();
        fixture.startApp();
        // The app must open the socket and then send CONNECT_ACTION before orders can be pushed;
        // both waits fail with a message instead of hanging.
        assertTrue("app did not connect to the POS", fixture.pos.awaitClient(10000));
        assertNotNull(fixture.pos.awaitAction("CONNECT_ACTION", 5000));
    }

    private void acknowledge(String idAction) {
        // awaitAck gives null when no acknowledgement arrives within 10 seconds, so the assertion
        // fails naming the action id.
        assertNotNull("no acknowledgement for " + idAction, fixture.pos.awaitAck(idAction, 10000));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Every text a card shows, one after another. */
    private static String texts(View view) {
        // Depth-first walk: a TextView yields its text plus a newline, a ViewGroup the texts of
        // its children in order, and any other view nothing.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /**
     * Builds one cooking line of order O1 and sale T1 at table A1 with two portions, stamped with
     * the current time; the nested SaleDetail2 carries the same id, name and quantity.
     */
    private static OrderSaleDetail detail(String id, String status) {
        SaleDetail2 data = new SaleDetail2();
        data.setItemName("Pho " + id);
        data.setQuantity(2);
        data.setIdDetailOrder(id);
        OrderSaleDetail d = new OrderSaleDetail();
        d.setIdDetailOrder(id);
        d.setIdOrder("O1");
        d.setTranId("T1");
        d.setTableName("A1");
        d.setItemId("ITEM_" + id);
        d.setName("Pho " + id);
        d.setQuantity(2);
        d.setStatus(status);
        d.setCreatedAt(System.currentTimeMillis());
        d.setTranDateSale(System.currentTimeMillis());
        d.setItemTypeId("TYPE");
        d.setItemTypeName("Soup");
        d.setData(data);
        return d;
    }

    private static CateActivity show(Fragment fragment) {
        CateActivity activity = Robolectric.buildActivity(CateActivity.class).setup().get();
        // commitNow attaches the fragment at once; idling the main looper then runs anything the
        // fragment posted to the main thread while starting.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static RecyclerView laidOut(View root, int id) {
        RecyclerView list = root.findViewById(id);
        // The list is measured and laid out by hand at 1080 by 1920 so its view holders are bound
        // and findViewHolderForAdapterPosition can return them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static boolean queued(ArrayList<SyncRecord> rows, String table, String text) {
        // A null list counts as nothing queued; otherwise a row matches when its table name is
        // exact and its data contains the text anywhere.
        if (rows == null) return false;
        for (SyncRecord row : rows) {
            if (table.equals(row.getTableName()) && row.getData().contains(text)) return true;
        }
        return false;
    }

    private static SaleDetailFragment cookingBoard(CateActivity activity) {
        // Searches only the activity's own fragment manager, not child managers, and returns null
        // when no SaleDetailFragment is there; callers assert on that.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SaleDetailFragment) return (SaleDetailFragment) f;
        }
        return null;
    }

    @Test
    public void homeShowsStoredOrderAndDoneQueuesTracking() throws Exception {
        // The Dine home loads the POS's config from its local HTTP API.
        pos = new PosServer();
        pos.start();
        // The home reads its config from this URL, so it must be set before the fragment is shown.
        App.getInstance().getPreferences().putString(RetrofitClient.KEY_LOCAL_API_URL, pos.getHttpUrl());
        SaleDetailLog log = SaleDetailLog.getInstance(App.getInstance());
        log.insertDetail(detail("D1", "COOKING"));

        // The home must add the cooking board to the activity's manager, where cookingBoard looks.
        SaleDetailFragment board = cookingBoard(show(DineHomeFragment.newInstance()));
        assertNotNull(board);
        RecyclerView cards = laidOut(board.getView(), R.id.list_item);
        assertEquals(1, cards.getAdapter().getItemCount());

        // Tap the card to reveal its bar, then the done button.
        View card = cards.findViewHolderForAdapterPosition(0).itemView;
        card.performClick();
        card.findViewById(R.id.tra_do).performClick();
        ShadowLooper.idleMainLooper();

        // The one done tap is checked in the local log, the sync queue and the adapter.
        assertEquals("DONE", log.findByDetailId("D1").getStatus());
        assertTrue(log.getCookingItems().isEmpty());
        ArrayList<SyncRecord> tracking = DataLogDao.getInstance(App.getInstance()).getPendingTracking();
        assertTrue(queued(tracking, "TRACK_ITEM", "D1"));
        assertEquals(0, cards.getAdapter().getItemCount());
    }

    @Test
    public void deletingHistoryOrderMarksItDone() {
        KdsOrder order = new KdsOrder();
        order.setIdOrder("O1");
        order.setTranId("T1");
        order.setStatus("COOKING");
        order.setCreatedAt(System.currentTimeMillis());
        order.setData(Sale.newInstance());
        ArrayList<OrderSaleDetail> lines = new ArrayList<>();
        lines.add(detail("D1", "COOKING"));
        OrderLogDao orders = OrderLogDao.getInstance(App.getInstance());
        // The order goes in with its single line, so the grid lists it as one card.
        orders.insertOrder(order, lines);

        boolean[] told = {false};
        // The flag shows the fragment reported the change back to its host.
        OrderFragment fragment = OrderFragment.newInstance(() -> told[0] = true);
        show(fragment);
        RecyclerView list = laidOut(fragment.getView(), R.id.list_order);
        assertEquals(1, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.xoa).performClick();

        assertEquals("DONE", orders.getOrderById("O1").getStatus());
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(told[0]);
    }

    @Test
    public void receivingReturnedItemDropsIt() {
        // Written straight into DM_RETURN_SALE through the same ContentValues mapping the DAO
        // uses, with status RETURN.
        KdsDatabaseHelper.getInstance(App.getInstance()).openWritable()
                .insert("DM_RETURN_SALE", null, ReturnSaleDao.toContentValues(detail("R1", "RETURN")));

        boolean[] told = {false};
        ReturnFragment fragment = ReturnFragment.newInstance(() -> told[0] = true);
        show(fragment);
        // The Returns, cancel and notification fragments all use the list id list_return.
        RecyclerView list = laidOut(fragment.getView(), R.id.list_return);
        assertEquals(1, list.getAdapter().getItemCount());

        View card = list.findViewHolderForAdapterPosition(0).itemView;
        card.performClick();
        card.findViewById(R.id.tra_do).performClick();

        assertTrue(ReturnSaleDao.getInstance(App.getInstance()).getAllReturns().isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(told[0]);
    }

    @Test
    public void acceptingCancelRequestQueuesResponse() {
        ArrayList<OrderSaleDetail> requests = new ArrayList<>();
        requests.add(detail("C1", "REQUEST"));
        CancelSaleDao cancels = CancelSaleDao.getInstance(App.getInstance());
        cancels.saveAll(requests);

        // A no-op listener; this test checks the DAO and the queue instead.
        CancelFragment fragment = CancelFragment.newInstance(() -> { });
        show(fragment);
        RecyclerView list = laidOut(fragment.getView(), R.id.list_return);
        assertEquals(1, list.getAdapter().getItemCount());

        View card = list.findViewHolderForAdapterPosition(0).itemView;
        card.performClick();
        card.findViewById(R.id.tra_do).performClick();

        // Accepting must take the request out of the requested count and queue a KDS_COMMAND row
        // whose data carries KDS_RESPONSE_DEL.
        assertEquals(0, cancels.countRequested());
        ArrayList<SyncRecord> commands = DataLogDao.getInstance(App.getInstance()).getCommands();
        assertTrue(queued(commands, "KDS_COMMAND", "KDS_RESPONSE_DEL"));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** Orders arriving together reload the board once each, one reload after the other. */
    @Test
    public void ordersArrivingTogetherFillTheBoardOnce() throws Exception {
        startPos();
        SaleDetailFragment board = cookingBoard(show(DineHomeFragment.newInstance()));
        View root = board.getView();
        int[] refreshes = {0};
        // Counts every REFRESH_ACTION broadcast from this point on, across both waves.
        LocalBroadcastManager.getInstance(fixture.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes[0]++;
            }
        }, new IntentFilter(BroadcastActions.REFRESH_ACTION));

        // The POS's two orders, then four: both twice again under new numbers. Each pair is 3
        // items of 3 types, 10 portions.
        int sent = 0;
        // Wave 1 sends order(0) and order(1); wave 2 sends each twice, so sent is 2 after wave 1
        // and 6 after wave 2. The suffixes W10, W11 and W20 to W23 keep every order_no and tran_id
        // distinct.
        for (int wave = 1; wave <= 2; wave++) {
            for (int i = 0; i < 2 * wave; i++) {
                JsonObject sale = fixture.pos.order(i % 2);
                sale.addProperty("order_no", "W" + wave + i);
                sale.addProperty("tran_id", "TRAN-W" + wave + i);
                acknowledge(fixture.pos.sendOrder(sale));
                sent++;
            }
            // Copied into an effectively final local for the lambda; the target is cumulative
            // because refreshes never resets.
            int orders = sent;
            Await.until(() -> refreshes[0] >= orders);
            // Each handled order asks the board to reload 500 ms later, so the reloads are due
            // together.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

            assertEquals(3, ((RecyclerView) root.findViewById(R.id.list_summary)).getAdapter().getItemCount());
            // Each pair adds 10 portions, so 2 orders give 10 and 6 orders give 30; the repeats
            // bring no new items, so the other two counts stay 3.
            assertEquals(String.valueOf(5 * orders), text(root, R.id.notifi_fillter3));
            assertEquals("3", text(root, R.id.notifi_fillter4));
        }
    }

    /** The summary strip is a full-width band of two rows above the detail cards. */
    @Test
    public void summaryStripIsABandAboveTheCards() {
        // Three cooking lines of three different items, each expected to make one summary tile.
        SaleDetailLog log = SaleDetailLog.getInstance(App.getInstance());
        for (String id : new String[]{"D1", "D2", "D3"}) log.insertDetail(detail(id, "COOKING"));

        SaleDetailFragment board = SaleDetailFragment.newInstance(null);
        show(board);
        View root = board.getView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1920, 1080);

        RecyclerView summary = root.findViewById(R.id.list_summary);
        // The card list's grandparent is the container whose top the summary must not pass.
        View cards = (View) root.findViewById(R.id.list_item).getParent().getParent();
        assertEquals(3, summary.getChildCount());
        assertEquals(1920, summary.getWidth());
        assertTrue(summary.getBottom() <= cards.getTop());
        // wrap_content: the band ends where its second row of tiles ends.
        int bottom = 0;
        for (int i = 0; i < summary.getChildCount(); i++) bottom = Math.max(bottom, summary.getChildAt(i).getBottom());
        assertEquals(bottom, summary.getHeight());
        // Tile 1 starts exactly where tile 0 ends, so the first two tiles sit one above the other.
        assertEquals(summary.getChildAt(0).getBottom(), summary.getChildAt(1).getTop());
    }

    /** Names keep their accents: a line the POS sends back shows on the Returns tab as the POS wrote it. */
    @Test
    public void returnedLineKeepsItsAccents() throws Exception {
        startPos();
        JsonObject sale = fixture.pos.order(0);
        JsonObject line = sale.getAsJsonArray("sale_detail").get(0).getAsJsonObject();
        // With quantity_done set on its first line, the order is expected to put that line on the
        // Returns tab.
        line.addProperty("quantity_done", 1);
        acknowledge(fixture.pos.sendOrder(sale));

        ReturnFragment fragment = ReturnFragment.newInstance(() -> { });
        show(fragment);
        RecyclerView list = laidOut(fragment.getView(), R.id.list_return);
        String shown = texts(list.findViewHolderForAdapterPosition(0).itemView);
        // The card text must hold the item name and note unchanged and the sale's tran_no after
        // the prefix HĐ.; each failure prints the whole card text.
        assertTrue(shown, shown.contains(line.get("item_name").getAsString()));
        assertTrue(shown, shown.contains(line.get("note").getAsString()));
        assertTrue(shown, shown.contains("HĐ." + sale.get("tran_no").getAsString()));
    }

    /** Badges follow the POS while another tab is open; the notification badge starts hidden. */
    @Test
    public void cancelRequestFromPosShowsOnHomeBadge() throws Exception {
        startPos();
        DineHomeFragment dine = DineHomeFragment.newInstance();
        show(dine);
        View home = dine.getView();
        TextView cancelBadge = home.findViewById(R.id.notifi_tab4);
        assertEquals(View.GONE, home.findViewById(R.id.notifi_tab5).getVisibility());
        assertEquals(View.GONE, cancelBadge.getVisibility());
        // Switching to tab 3 checks that the badge still updates while the home shows another tab.
        home.findViewById(R.id.tab3).performClick();
        ShadowLooper.idleMainLooper();

        // A PRINTER_REQUEST_DELETE print for the POS's second order is what the home counts as one
        // cancel request.
        acknowledge(fixture.pos.sendPrint("PRINTER_REQUEST_DELETE", fixture.pos.order(1)));

        Await.until(() -> cancelBadge.getVisibility() == View.VISIBLE);
        assertEquals("1", cancelBadge.getText().toString());
    }

    /** A printer the print thread cannot reach is reported on the home as a toast and notification 1001. */
    @Test
    public void unreachablePrinterIsReportedOnHome() throws Exception {
        // Clears the PrinterManager singleton by reflection so getInstance later builds one bound
        // to this test's app.
        Field manager = PrinterManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        pos = new PosServer();
        pos.start();
        App app = App.getInstance();
        app.getPreferences().putString(RetrofitClient.KEY_LOCAL_API_URL, pos.getHttpUrl());
        show(DineHomeFragment.newInstance());
        PrinterDevice printer = new PrinterDevice();
        printer.setPrinterName("Bar printer");
        printer.setType("PRINT_HS");
        printer.setTypeConnected("Wifi");
        printer.setIp("127.0.0.1");
        // Binds a free loopback port and closes it straight away, so nothing listens there and the
        // print connection fails.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            printer.setPort(closed.getLocalPort());
        }

        SynService.startPrinterTest(app, printer);
        // The started service does not run by itself here; its intent is taken from the queue and
        // the PrintJob in KEY_DATA is submitted to the manager directly.
        Intent job = shadowOf(app).getNextStartedService();
        PrinterManager.getInstance(app).submitPrintRequest((PrintJob) job.getSerializableExtra("KEY_DATA"));
        try {
            // String.valueOf turns a missing toast into the text null, so the wait keeps polling
            // instead of throwing.
            Await.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Bar printer"));
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            assertNotNull(shadowOf(notifications).getNotification(1001));
        } finally {
            // In finally so this command reaches the manager even when the toast or notification
            // check fails.
            PrinterManager.getInstance(app).dispatchCommand(-10L, true);
        }
    }
}
