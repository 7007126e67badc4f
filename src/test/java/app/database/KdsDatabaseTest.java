/*
 * Runs the order, sale-detail, return, cancel-request and data-log DAOs against one real SQLite
 * database under Robolectric. Each test starts from fresh singletons, builds orders and lines with
 * the line and order helpers, writes them through the DAOs and reads them back. The checks cover
 * which table each status lands in, row order, inclusive date ranges, partial completion, the
 * command queue, retention cleanup, clearing and the schema upgrade.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrevik.fabikds.model.SyncRecord;
import com.norrevik.fabikds.model.sale.KdsOrder;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;
import com.norrevik.fabikds.model.sale.SaleDetail2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;

import tracklog.TrackItem;

/**
 * The DAOs on a real KdsDatabaseHelper (file Fabiv3.kds in the test's app data dir).
 */
@RunWith(RobolectricTestRunner.class)
public class KdsDatabaseTest {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private android.content.Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The helper and the DAOs keep process-wide handles; each test gets a fresh database.
        for (Class<?> type : Arrays.asList(KdsDatabaseHelper.class, OrderLogDao.class,
                SaleDetailLog.class, CancelSaleDao.class, ReturnSaleDao.class, DataLogDao.class)) {
            for (Field f : type.getDeclaredFields()) {
                // Setting these to null drops each cached instance and database handle, so the
                // next getInstance builds a new one; String fields are skipped, which leaves the
                // name constants untouched.
                if (Modifier.isStatic(f.getModifiers()) && f.getType() != String.class) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /**
     * Derives the linked ids from the arguments: idOrder "O-" + tranId, idSaleDetail "SD_" + id
     * and tableId "TB-" + table. The item id also serves as the name, created time and sale date
     * share at, and the nested SaleDetail2 repeats item, quantity and status.
     */
    private static OrderSaleDetail line(String id, String tranId, String table, String itemId,
                                        String typeId, double qty, String status, long at) {
        OrderSaleDetail d = new OrderSaleDetail();
        d.setIdOrder("O-" + tranId);
        d.setIdDetailOrder(id);
        d.setIdSaleDetail("SD_" + id);
        d.setTranId(tranId);
        d.setTableName(table);
        d.setTableId("TB-" + table);
        d.setItemId(itemId);
        d.setName(itemId);
        d.setItemTypeId(typeId);
        d.setQuantity(qty);
        d.setStatus(status);
        d.setCreatedAt(at);
        d.setTranDateSale(at);
        SaleDetail2 data = new SaleDetail2();
        data.setItemId(itemId);
        data.setQuantity(qty);
        data.setStatus(status);
        d.setData(data);
        return d;
    }

    private static KdsOrder order(String tranId, String status, long at) {
        // "O-" + tranId equals the idOrder of lines built with the same tranId, which ties them to
        // this order.
        KdsOrder order = new KdsOrder();
        order.setIdOrder("O-" + tranId);
        order.setTranId(tranId);
        order.setTableId("TB-" + tranId);
        order.setStatus(status);
        order.setCreatedAt(at);
        return order;
    }

    private static ArrayList<String> ids(ArrayList list) {
        ArrayList<String> ids = new ArrayList<>();
        for (Object o : list) ids.add(((OrderSaleDetail) o).getIdDetailOrder());
        return ids;
    }

    /**
     * Counts every row of the table; the cursor is closed by hand because this helper uses no
     * try-with-resources.
     */
    private int count(String table) {
        Cursor c = KdsDatabaseHelper.getInstance(app).openReadable()
                .rawQuery("SELECT COUNT(*) FROM " + table, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void orderIsReadBackAsCookingItemsByTableAndByType() {
        long now = System.currentTimeMillis();
        // A1 carries transaction T2 and table B05 although it is inserted under order T1, so there
        // are two transactions and two types to sort by.
        ArrayList<OrderSaleDetail> lines = new ArrayList<>(Arrays.asList(
                line("A1", "T2", "B05", "PHO", "T-NOODLE", 2, "COOKING", now - 3000),
                line("A2", "T1", "B01", "TRA", "T-DRINK", 1, "COOKING", now - 2000),
                line("A3", "T1", "B01", "PHO", "T-NOODLE", 1, "RETURN", now - 1000)));
        assertTrue(OrderLogDao.getInstance(app).insertOrder(order("T1", "COOKING", now), lines) > 0);

        SaleDetailLog log = SaleDetailLog.getInstance(app);
        // Cooking items come oldest first, A1 at now-3000 before A2; grouped by transaction, T1
        // comes before T2, and grouped by type, T-DRINK before T-NOODLE.
        assertEquals(Arrays.asList("A1", "A2"), ids(log.getCookingItems()));
        assertEquals(Arrays.asList("A2", "A1"), ids(log.getCookingItemsByTranId()));
        assertEquals(Arrays.asList("A2", "A1"), ids(log.getCookingItemsByType()));
        // The table name and the nested data's item id must survive the write and read.
        OrderSaleDetail first = (OrderSaleDetail) log.getCookingItems().get(0);
        assertEquals("B05", first.getTableName());
        assertEquals("PHO", first.getData().getItemId());
        // the RETURN line goes to DM_RETURN_SALE, not to the cooking board
        assertEquals(Arrays.asList("A3"), ids(ReturnSaleDao.getInstance(app).getAllReturns()));
        // One order was inserted, and it is still pending.
        assertEquals(1, OrderLogDao.getInstance(app).getPendingOrders().size());
    }

    @Test
    public void doneBetweenDatesKeepsOnlyDoneRowsInsideTheInclusiveRange() {
        long now = System.currentTimeMillis();
        SaleDetailLog log = SaleDetailLog.getInstance(app);
        // D1 is two days old, D2 exactly one day old and D3 new; only D1 and D2 are marked done.
        log.insertDetail(line("D1", "T1", "B01", "PHO", "T", 1, "COOKING", now - 2 * DAY));
        log.insertDetail(line("D2", "T1", "B01", "PHO", "T", 1, "COOKING", now - DAY));
        log.insertDetail(line("D3", "T1", "B01", "TRA", "T", 1, "COOKING", now));
        log.markDetailDone(log.findByDetailId("D1"));
        log.markDetailDone(log.findByDetailId("D2"));

        // D2 lies exactly on the lower bound and is kept, so the bound is inclusive; widening to
        // two days brings D1 back, with the newer row first.
        assertEquals(Arrays.asList("D2"), ids(log.getDoneBetween(now - DAY, now)));
        assertEquals(Arrays.asList("D2", "D1"), ids(log.getDoneBetween(now - 2 * DAY, now)));
        // D3 was never marked done, so it is the only cooking item left.
        assertEquals(Arrays.asList("D3"), ids(log.getCookingItems()));
    }

    /** A line done in part keeps its done part when the POS cancels the rest; a line done in full is DONE whole. */
    @Test
    public void partlyDoneLineKeepsItsDonePartWhenThePosCancelsTheRest() {
        long now = System.currentTimeMillis();
        SaleDetailLog log = SaleDetailLog.getInstance(app);
        OrderLogDao orders = OrderLogDao.getInstance(app);
        orders.insertOrder(order("T1", "COOKING", now), new ArrayList<>(Arrays.asList(
                line("P1", "T1", "B01", "PHO", "T", 3, "COOKING", now - 2000),
                line("P2", "T1", "B01", "TRA", "T", 1, "COOKING", now - 1000))));
        // P1 now has 1 of 3 done, leaving 2 open; P2 has 1 of 1 done.
        log.consumeById("P1", 1);
        log.consumeById("P2", 1);
        // Quantity -2 under P1's sale detail id cancels exactly P1's two open units.
        OrderSaleDetail cancel = line("P3", "T1", "B01", "PHO", "T", -2, "COOKING", now);
        cancel.setIdSaleDetail("SD_P1");

        assertTrue(orders.insertOrder(order("T1-2", "COOKING", now), new ArrayList<>(Arrays.asList(cancel))) > 0);

        // Both lines now count as done, P2 (created later) first, and nothing is left cooking: the
        // cancel removed P1's open part and kept its done part.
        assertEquals(Arrays.asList("P2", "P1"), ids(log.getDoneBetween(now - DAY, now)));
        assertTrue(log.getCookingItems().isEmpty());
    }

    @Test
    public void cancelRequestsListOnlyRequestStateAndAnswerQueuesACommand() {
        long now = System.currentTimeMillis();
        CancelSaleDao cancels = CancelSaleDao.getInstance(app);
        cancels.saveAll(new ArrayList<>(Arrays.asList(
                line("C1", "T1", "B01", "PHO", "T", 1, "REQUEST", now),
                line("C2", "T1", "B01", "TRA", "T", 1, "ACCEPT", now))));
        // Only REQUEST rows are listed; C2, already ACCEPT, is left out.
        ArrayList<OrderSaleDetail> requested = cancels.getRequestedSales();
        assertEquals(Arrays.asList("C1"), ids(requested));
        assertEquals(1, cancels.countRequested());

        // Answering the request takes it out of the count and queues one command.
        cancels.updateStatus(requested.get(0), "ACCEPT");

        assertEquals(0, cancels.countRequested());
        ArrayList<SyncRecord> commands = DataLogDao.getInstance(app).getCommands();
        assertEquals(1, commands.size());
        assertTrue(commands.get(0).getData().contains("KDS_RESPONSE_DEL"));
    }

    @Test
    public void dataLogQueueKeepsInsertOrderAndRemovesById() {
        DataLogDao dao = DataLogDao.getInstance(app);
        long now = System.currentTimeMillis();
        dao.insertResponseDelete(line("Q1", "T1", "B01", "PHO", "T", 1, "ACCEPT", now));
        dao.insertDoneSale(line("Q2", "T1", "B01", "TRA", "T", 1, "DONE", now));
        // Track items go to their own queue, which is why only two commands are listed and one
        // pending tracking row.
        dao.insertTrackItem(new TrackItem());

        ArrayList<SyncRecord> commands = dao.getCommands();
        assertEquals(2, commands.size());
        // Commands come back in the order they were inserted.
        assertTrue(commands.get(0).getData().contains("KDS_RESPONSE_DEL"));
        assertTrue(commands.get(1).getData().contains("KDS_DONE_SALE_DETAIL"));
        assertEquals(1, dao.getPendingTracking().size());

        // Removing by id deletes only that command and leaves the other.
        dao.deleteById(commands.get(0).getId());
        commands = dao.getCommands();
        assertEquals(1, commands.size());
        assertTrue(commands.get(0).getData().contains("KDS_DONE_SALE_DETAIL"));
    }

    @Test
    public void retentionCleanupDropsRowsOlderThanTwoDays() {
        long now = System.currentTimeMillis();
        // Three days back, beyond the two-day window of each cleanup.
        long old = now - 3 * DAY;
        OrderLogDao orders = OrderLogDao.getInstance(app);
        orders.insertOrder(order("OLD", "COOKING", old), new ArrayList<>(Arrays.asList(
                line("R1", "OLD", "B01", "PHO", "T", 1, "COOKING", old),
                line("R2", "OLD", "B01", "PHO", "T", 1, "RETURN", old))));
        orders.insertOrder(order("NEW", "COOKING", now), new ArrayList<>(Arrays.asList(
                line("R3", "NEW", "B01", "PHO", "T", 1, "COOKING", now),
                line("R4", "NEW", "B01", "PHO", "T", 1, "RETURN", now))));
        CancelSaleDao.getInstance(app).saveAll(new ArrayList<>(Arrays.asList(
                line("R5", "OLD", "B01", "PHO", "T", 1, "REQUEST", old),
                line("R6", "NEW", "B01", "PHO", "T", 1, "REQUEST", now))));

        // SynService's daily checks
        orders.deleteOldLogs();
        // Each table has its own cleanup, so all four run before anything is checked.
        SaleDetailLog.getInstance(app).deleteOldLogs();
        ReturnSaleDao.getInstance(app).deleteExpired();
        CancelSaleDao.getInstance(app).deleteOlderThanTwoDays();

        // Only the NEW rows remain in each table.
        assertNull(orders.getOrderById("O-OLD"));
        assertEquals("NEW", orders.getOrderById("O-NEW").getTranId());
        assertEquals(Arrays.asList("R3"), ids(SaleDetailLog.getInstance(app).getCookingItems()));
        assertEquals(Arrays.asList("R4"), ids(ReturnSaleDao.getInstance(app).getAllReturns()));
        assertEquals(Arrays.asList("R6"), ids(CancelSaleDao.getInstance(app).getRequestedSales()));
    }

    @Test
    public void clearAllDataEmptiesEveryTable() {
        long now = System.currentTimeMillis();
        OrderLogDao.getInstance(app).insertOrder(order("T1", "COOKING", now), new ArrayList<>(Arrays.asList(
                line("X1", "T1", "B01", "PHO", "T", 1, "COOKING", now),
                line("X2", "T1", "B01", "PHO", "T", 1, "RETURN", now))));
        CancelSaleDao.getInstance(app).saveAll(new ArrayList<>(Arrays.asList(
                line("X3", "T1", "B01", "PHO", "T", 1, "REQUEST", now))));
        DataLogDao.getInstance(app).insertTrackItem(new TrackItem());
        SQLiteDatabase db = KdsDatabaseHelper.getInstance(app).openWritable();
        String[] tables = {"DM_SALE_DETAIL_LOG", "DM_ORDER_LOG", "DM_RETURN_SALE",
                "DM_REQ_CANCEL_SALE_DETAIL", "DM_DATA_LOG", "DM_PRINTER", "DM_SOURCE", "DM_REVISION",
                "DM_TABLE", "DM_AREA", "DM_ITEM", "DM_ITEM_TYPE", "DM_PACKAGE", "DM_CUSTOMIZATION",
                "DM_PROMOTION"};
        for (String table : tables) {
            // An empty table gets one default-values row, so a zero count afterwards shows
            // clearAllData removed rows there, not that the table was already empty.
            if (count(table) == 0) db.execSQL("INSERT INTO " + table + " DEFAULT VALUES");
        }

        KdsDatabaseHelper.clearAllData();

        for (String table : tables) {
            // The table name is the failure message, so a failing assert names the table that
            // still has rows.
            assertEquals(table, 0, count(table));
        }
    }

    @Test
    public void upgradeFromVersionTwoAddsEachNewColumnOnce() {
        // Opens the helper's file directly to build the old schema: DM_SALE_DETAIL_LOG without an
        // item type column, stamped as version 2.
        SQLiteDatabase old = app.openOrCreateDatabase("Fabiv3.kds", 0, null);
        old.execSQL("CREATE TABLE DM_SALE_DETAIL_LOG (TRAN_ID_DETAIL TEXT, ID_DETAIL_ORDER TEXT UNIQUE,"
                + "VAULE_DETAIL TEXT, IDORDER TEXT, TRAN_ID TEXT, ITEM_ID TEXT, NAME TEXT, QUANTITY DOUBLE,"
                + "STATUS TEXT, DATA TEXT, TRANNO TEXT, TRAN_NUMBER TEXT, TABLE_NAME TEXT, TABLEID TEXT,"
                + "EMP_NAME TEXT, SOURCEID TEXT, DEVI_CODE TEXT, TIMECALLORDER LONG, CREATED_AT LONG)");
        old.setVersion(2);
        // Closed so the helper opens the file itself, sees version 2 and runs its upgrade.
        old.close();

        SaleDetailLog log = SaleDetailLog.getInstance(app);
        log.insertDetail(line("U1", "T1", "B01", "PHO", "T-NOODLE", 1, "COOKING", System.currentTimeMillis()));

        // Version 5 and the item type id read back show that the upgrade ran and added the column
        // the insert needs.
        assertEquals(5, KdsDatabaseHelper.getInstance(app).openReadable().getVersion());
        assertEquals("T-NOODLE", log.findByDetailId("U1").getItemTypeId());
    }
}
