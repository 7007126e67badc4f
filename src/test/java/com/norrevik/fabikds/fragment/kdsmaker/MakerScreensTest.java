/*
 * Exercises the kitchen maker screens in Robolectric: the detail board in its item and sale modes,
 * the pending-order grid, the done-item history, the home tabs and badge, and the board's dialogs
 * after recreation. Before each test, the DAO singletons are cleared by reflection so no database
 * handles carry over. The detail helper builds rows that all share order O1 and tran T1 unless a
 * test overrides them. Each screen is hosted in a fresh CateActivity by show. Lists are forced
 * through measure and layout by laidOut so their view holders exist before the tests tap them. The
 * badge test alone starts a POS stub fixture, which tearDown closes.
 */
package com.norrevik.fabikds.fragment.kdsmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norrevik.fabikds.Await;
import com.norrevik.fabikds.R;
import com.norrevik.fabikds.activities.CateActivity;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.bussiness.TwoTabController;
import com.norrevik.fabikds.fragment.dialog.ItemByTableDialog;
import com.norrevik.fabikds.fragment.dialog.ReturnItemDialog;
import com.norrevik.fabikds.fragment.dialog.ReturnQuantityDialog;
import com.norrevik.fabikds.fragment.dialog.TableDetailDialog;
import com.norrevik.fabikds.fragment.dialog.TimedItemsDialog;
import com.norrevik.fabikds.model.SyncRecord;
import com.norrevik.fabikds.model.sale.KdsOrder;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;
import com.norrevik.fabikds.model.sale.Sale;
import com.norrevik.fabikds.model.sale.SaleDetail2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Calendar;

import app.database.DataLogDao;
import app.database.KdsDatabaseHelper;
import app.database.OrderLogDao;
import app.database.SaleDetailLog;
import app.socket.PosFixture;

/** Jobs 12-14: the maker board, the pending-order grid and the done-item history. */
@RunWith(RobolectricTestRunner.class)
public class MakerScreensTest {
    /**
     * Only the badge test creates a fixture, so it stays null elsewhere and tearDown skips it.
     */
    private PosFixture fixture;

    @Before
    public void freshDatabase() throws Exception {
        // Runs before every test so each one starts without the previous test's static DAO and
        // helper instances.
        resetSingletons(KdsDatabaseHelper.class, OrderLogDao.class, SaleDetailLog.class, DataLogDao.class);
    }

    @After
    public void tearDown() throws Exception {
        if (fixture != null) fixture.tearDown();
    }

    /** The DAOs are process-wide singletons holding the previous test's database handles. */
    public static void resetSingletons(Class<?>... classes) throws Exception {
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Final fields cannot be reassigned and primitives cannot hold null, so only
                // static non-final reference fields are cleared; String fields are left as they
                // are.
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive() && f.getType() != String.class) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /**
     * Builds one sale-detail row for order O1 and tran T1, with a SaleDetail2 payload that carries
     * the same id, name and quantity. For example, detail("D1", "COOKING", 2) gives item id
     * ITEM_D1 and name "Pho D1". Both timestamps are the current time, so the row falls inside
     * today's range in the history test.
     */
    private static OrderSaleDetail detail(String id, String status, double quantity) {
        SaleDetail2 data = new SaleDetail2();
        data.setItemName("Pho " + id);
        data.setQuantity(quantity);
        data.setIdDetailOrder(id);
        OrderSaleDetail d = new OrderSaleDetail();
        d.setIdDetailOrder(id);
        d.setIdOrder("O1");
        d.setTranId("T1");
        d.setItemId("ITEM_" + id);
        d.setName("Pho " + id);
        d.setQuantity(quantity);
        d.setStatus(status);
        d.setCreatedAt(System.currentTimeMillis());
        d.setTranDateSale(System.currentTimeMillis());
        d.setItemTypeId("TYPE");
        d.setItemTypeName("Soup");
        d.setValueDetail("");
        d.setData(data);
        return d;
    }

    /**
     * Every call builds a new CateActivity. commitNow attaches the fragment synchronously, and
     * idling the main looper then runs whatever the fragment posted while starting.
     */
    private static <T extends Fragment> T show(T fragment) {
        CateActivity activity = Robolectric.buildActivity(CateActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    /**
     * Robolectric draws nothing on its own, so a RecyclerView binds no holders until it is
     * measured and laid out. Forcing an exact 1080×1920 pass makes
     * findViewHolderForAdapterPosition return the visible rows instead of null.
     */
    private static RecyclerView laidOut(View root, int id) {
        RecyclerView list = root.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void boardShowsStoredItemAndDoneMarksItDone() {
        SaleDetailLog log = SaleDetailLog.getInstance(App.getInstance());
        log.insertDetail(detail("D1", "COOKING", 2));

        // The board's callback is not checked here, so an empty lambda is passed.
        DetailKdsMakerFragment board = show(DetailKdsMakerFragment.newInstance(() -> { }));
        RecyclerView list = laidOut(board.getView(), R.id.list_item);
        assertEquals(1, list.getAdapter().getItemCount());

        // Tap the card, then its done button.
        View card = list.findViewHolderForAdapterPosition(0).itemView;
        card.performClick();
        card.findViewById(R.id.tra_do).performClick();

        // Finishing the only cooking row must empty the stored cooking set and the adapter as well
        // as changing the row's status.
        assertTrue(log.getCookingItems().isEmpty());
        assertEquals("DONE", log.findByDetailId("D1").getStatus());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** By item with table rows: the card shows no "Hủy"/"Trả đồ" row that the code never wires. */
    @Test
    public void itemCardWithTableRowsShowsNoDeadButtons() {
        SaleDetailLog.getInstance(App.getInstance()).insertDetail(detail("D1", "COOKING", 2));

        DetailKdsMakerFragment board = show(DetailKdsMakerFragment.newInstance(() -> { }));
        // fillter3 switches the board to its by-item cards, where table rows are shown by default.
        board.getView().findViewById(R.id.fillter3).performClick();
        View card = laidOut(board.getView(), R.id.list_item).findViewHolderForAdapterPosition(0).itemView;

        // One detail was stored, so the card's table container holds exactly one row.
        assertEquals(1, ((ViewGroup) card.findViewById(R.id.table)).getChildCount());
        assertEquals(View.GONE, card.findViewById(R.id.layout_tra_do).getVisibility());
    }

    /** The sale cards: "Trả đồ" on a card finishes its sale and opens no dialog. */
    @Test
    public void saleCardDoneFinishesTheSale() {
        SaleDetailLog log = SaleDetailLog.getInstance(App.getInstance());
        log.insertDetail(detail("D1", "COOKING", 1));
        log.insertDetail(detail("D2", "COOKING", 2));

        DetailKdsMakerFragment board = show(DetailKdsMakerFragment.newInstance(() -> { }));
        // fillter2 switches to sale cards; both rows share tran T1, so they form a single card.
        board.getView().findViewById(R.id.fillter2).performClick();
        RecyclerView sales = laidOut(board.getView(), R.id.list_item_by_table);
        assertEquals(1, sales.getAdapter().getItemCount());
        // The card's own button, not the ones of the item rows inside it.
        ViewGroup card = (ViewGroup) sales.findViewHolderForAdapterPosition(0).itemView;
        // Only direct children are searched, because the item rows nested in the card carry views
        // with the same trado id.
        for (int i = 0; i < card.getChildCount(); i++) {
            if (card.getChildAt(i).getId() == R.id.trado) card.getChildAt(i).performClick();
        }
        ShadowLooper.idleMainLooper();

        assertEquals("DONE", log.findByDetailId("D1").getStatus());
        assertEquals("DONE", log.findByDetailId("D2").getStatus());
        // No dialog may appear under the board's tag after the card-level done.
        assertNull(board.getParentFragmentManager().findFragmentByTag("DetailKdsMakerFragment"));
    }

    /**
     * Without table rows on the cards: a tap on a sale card opens its dialog, and a tap on
     * an item's summary card finishes every row it sums, each tracked with its sale.
     */
    @Test
    public void cardTapsWithoutTableRows() {
        // This changes the app's shared view config, so every later step in this test runs without
        // table rows.
        App.getInstance().getDataStore().getViewConfig().setConfigDetailTableInfoItem(false);
        SaleDetailLog log = SaleDetailLog.getInstance(App.getInstance());
        OrderSaleDetail first = detail("D1", "COOKING", 1);
        OrderSaleDetail second = detail("D2", "COOKING", 2);
        // Both rows get the same item id but different trans. That gives two sale cards (T1 and
        // T2) yet a single item summary card covering quantities 1 and 2.
        first.setItemId("ITEM_TEA");
        second.setItemId("ITEM_TEA");
        second.setTranId("T2");
        log.insertDetail(first);
        log.insertDetail(second);

        DetailKdsMakerFragment board = show(DetailKdsMakerFragment.newInstance(() -> { }));
        board.getView().findViewById(R.id.fillter2).performClick();
        View saleCard = laidOut(board.getView(), R.id.list_item_by_table).findViewHolderForAdapterPosition(0).itemView;
        // A finger on the card's "Trả đồ", which this mode leaves to the card.
        View trado = saleCard.findViewById(R.id.trado);
        // Sending raw down and up events to the card, instead of calling performClick on trado,
        // lets the card's own touch handling decide what a tap on that spot does.
        long now = SystemClock.uptimeMillis();
        float x = trado.getLeft() + trado.getWidth() / 2f, y = trado.getTop() + trado.getHeight() / 2f;
        saleCard.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        saleCard.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(board.getParentFragmentManager().findFragmentByTag("DetailKdsMakerFragment") instanceof ItemByTableDialog);
        // D1 still cooking shows the tap opened the dialog and did not finish the sale.
        assertEquals("COOKING", log.findByDetailId("D1").getStatus());

        board.getView().findViewById(R.id.fillter3).performClick();
        RecyclerView items = laidOut(board.getView(), R.id.list_item);
        // Both rows share ITEM_TEA, so the item view sums them into one card.
        assertEquals(1, items.getAdapter().getItemCount());
        View itemCard = items.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.GONE, itemCard.findViewById(R.id.layout_tra_do).getVisibility());
        itemCard.performClick();

        assertEquals("DONE", log.findByDetailId("D1").getStatus());
        assertEquals("DONE", log.findByDetailId("D2").getStatus());
        ArrayList<SyncRecord> tracking = DataLogDao.getInstance(App.getInstance()).getPendingTracking();
        // One tracking record per finished row is expected. Their order is not fixed, so each tran
        // id is looked for in either record, and both payloads are printed as the failure message.
        assertEquals(2, tracking.size());
        assertTrue(tracking.get(0).getData() + tracking.get(1).getData(),
                tracking.get(0).getData().contains("\"T1\"") || tracking.get(1).getData().contains("\"T1\""));
        assertTrue(tracking.get(0).getData() + tracking.get(1).getData(),
                tracking.get(0).getData().contains("\"T2\"") || tracking.get(1).getData().contains("\"T2\""));
    }

    /** The board's dialogs, rebuilt by the system (rotation, process restore) without what their caller handed in, close. */
    @Test
    public void dialogsRebuiltByTheSystemClose() {
        OrderSaleDetail line = detail("D1", "COOKING", 1);
        ActivityController<CateActivity> screen = Robolectric.buildActivity(CateActivity.class).setup();
        // Every dialog gets null for its last argument, standing for what a caller would hand in;
        // after recreation the system rebuilds them without it.
        DialogFragment[] dialogs = {ItemByTableDialog.newInstance(new Sale(), true, null),
                ReturnItemDialog.newInstance(line, null), ReturnQuantityDialog.newInstance(line.getData(), null),
                TableDetailDialog.newInstance(line, true, null), TimedItemsDialog.newInstance(line, true, null)};
        for (DialogFragment dialog : dialogs) {
            dialog.show(screen.get().getSupportFragmentManager(), "dialog");
            ShadowLooper.idleMainLooper();

            // Recreation replaces the activity, so screen.get() below returns the new one, and the
            // next dialog is shown on that new instance.
            screen.recreate();
            ShadowLooper.idleMainLooper();
            assertNull(dialog.getClass().getSimpleName(), screen.get().getSupportFragmentManager().findFragmentByTag("dialog"));
        }
    }

    /** The home's two tabs can be wired to a pager that already shows its second page. */
    @Test
    public void tabsTakeOverAPagerOnItsSecondPage() {
        HomeType3Fragment home = show(HomeType3Fragment.newInstance());
        ViewPager pager = home.getView().findViewById(R.id.pager_home);
        // Moving the pager to page 1 first proves that the controller's constructor puts it back
        // on page 0.
        pager.setCurrentItem(1);

        new TwoTabController(home.getView(), pager, home.getActivity());
        assertEquals(0, pager.getCurrentItem());
    }

    /** The home's badges follow new orders from the POS. */
    @Test
    public void newOrderShowsOnHomeBadge() throws Exception {
        fixture = new PosFixture();
        fixture.pos.start();
        fixture.startApp();
        // Waits up to ten seconds for the app to connect to the POS stub, then for its
        // CONNECT_ACTION, before any order is sent.
        assertTrue(fixture.pos.awaitClient(10000));
        assertNotNull(fixture.pos.awaitAction("CONNECT_ACTION", 5000));
        HomeType3Fragment home = show(HomeType3Fragment.newInstance());
        TextView cooking = home.getView().findViewById(R.id.notifi_tab1);
        // The cooking badge starts hidden because no order has arrived yet.
        assertEquals(View.GONE, cooking.getVisibility());

        // The POS must receive an acknowledgement for its order before the badge is polled.
        assertNotNull(fixture.pos.awaitAck(fixture.pos.sendOrder(0), 10000));

        Await.until(() -> cooking.getVisibility() == View.VISIBLE);
        // The POS's first order: 2 + 5 portions.
        assertEquals("7", cooking.getText().toString());
    }

    @Test
    public void waitPickupMarksPendingOrderDone() {
        // Builds one cooking order O1 with a single line D1, stored through OrderLogDao together
        // with its detail rows.
        Sale sale = Sale.newInstance();
        sale.setTranId("T1");
        sale.setTableName("A1");
        sale.getSaleDetails().add(detail("D1", "COOKING", 1).getData());
        KdsOrder order = new KdsOrder();
        order.setIdOrder("O1");
        order.setTranId("T1");
        order.setStatus("COOKING");
        order.setCreatedAt(System.currentTimeMillis());
        order.setData(sale);
        ArrayList<OrderSaleDetail> lines = new ArrayList<>();
        lines.add(detail("D1", "COOKING", 1));
        OrderLogDao orders = OrderLogDao.getInstance(App.getInstance());
        orders.insertOrder(order, lines);

        // An array lets the lambda record that the grid's callback ran.
        boolean[] told = {false};
        OrderFragment grid = show(OrderFragment.newInstance(() -> told[0] = true));
        RecyclerView list = laidOut(grid.getView(), R.id.list_order);
        assertEquals(1, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_wait_pickup).performClick();

        assertEquals("DONE", orders.getOrderById("O1").getStatus());
        // With no pending orders left, the DAO returns null rather than an empty list.
        assertNull(orders.getPendingOrders());
        assertEquals(0, list.getAdapter().getItemCount());
        // Marking the order done must also notify the grid's callback.
        assertTrue(told[0]);
    }

    @Test
    public void historyListsTodaysDoneItemsWithTotal() throws Exception {
        SaleDetailLog log = SaleDetailLog.getInstance(App.getInstance());
        log.insertDetail(detail("D1", "DONE", 2));
        log.insertDetail(detail("D2", "DONE", 3));
        // Only DONE rows count: 2 + 3 gives the total of 5, and the cooking row's 4 is left out.
        log.insertDetail(detail("D3", "COOKING", 4));

        SaleDetailDoneFragment history = show(SaleDetailDoneFragment.newInstance());
        // What the date-range menu hands back for "today".
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        Calendar end = Calendar.getInstance();
        end.set(Calendar.HOUR_OF_DAY, 23);
        // onDateSelected is private, so it is reached by reflection with the same label and range
        // a menu pick would pass.
        Method picked = SaleDetailDoneFragment.class.getDeclaredMethod("onDateSelected", String.class, Calendar.class, Calendar.class);
        picked.setAccessible(true);
        picked.invoke(history, "today", start, end);

        RecyclerView list = laidOut(history.getView(), R.id.list_item);
        assertEquals(2, list.getAdapter().getItemCount());
        TextView quantity = history.getView().findViewById(R.id.quantity);
        assertTrue(quantity.getText().toString(), quantity.getText().toString().endsWith(": 5"));

        // A day with nothing done empties the list and the total.
        start.add(Calendar.DATE, -1);
        end.add(Calendar.DATE, -1);
        picked.invoke(history, "yesterday", start, end);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(quantity.getText().toString(), quantity.getText().toString().endsWith(": 0"));
    }
}
