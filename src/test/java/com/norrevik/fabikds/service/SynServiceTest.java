/*
 * Runs SynService against a local CloudServer and checks the local database afterwards. setUp
 * clears the DAO singletons, starts the server on a free port, points RetrofitClient at it, fixes
 * ANDROID_ID, registers the device as KDS001 and stores the result in preferences. Each test then
 * creates the service, which starts a sync, and polls with Await until the database or preferences
 * show the result. Counts are read straight from the SQLite tables; the revision table says
 * whether each list has caught up with the server.
 */
package com.norrevik.fabikds.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.Settings;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.norrevik.fabikds.Await;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.fragment.kdsmaker.MakerScreensTest;
import com.norrevik.fabikds.model.TableRevision;
import com.norrevik.fabikds.model.sale.KdsOrder;
import com.norrevik.fabikds.restful.RetrofitClient;
import com.norrevik.fabikds.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.database.AreaDao;
import app.database.CancelSaleDao;
import app.database.CustomizationDao;
import app.database.DataLogDao;
import app.database.ItemDao;
import app.database.ItemTypeDao;
import app.database.KdsDatabaseHelper;
import app.database.OrderLogDao;
import app.database.PackageDao;
import app.database.PrinterDao;
import app.database.PromotionDao;
import app.database.ReturnSaleDao;
import app.database.RevisionDao;
import app.database.SaleDetailLog;
import app.database.SourceDao;
import app.database.TableDao;
import app.model.config.DeviceInfo;
import auth.LoginRequest;
import session.UserSession;
import storage.TrackingLogDb;
import stub.cloud.CloudServer;

/**
 * SynService against the cloud stand-in: heartbeat, revision diff and the tables it fills.
 */
@RunWith(RobolectricTestRunner.class)
public class SynServiceTest {
    /**
     * The eleven list requests as the CloudServer logs them, used to pick table reloads out of the
     * request log.
     */
    private static final String[] LIST_PATHS = {"GET v1/areas", "GET v1/tables", "GET v1/sources",
            "GET v1/customizations", "GET v1/item-types", "GET v1/items", "GET v1/packages",
            "GET v1/promotions", "GET v1/printers", "GET v1/bill-templates", "GET v1/store"};
    private CloudServer cloud;
    private App app;

    @Before
    public void setUp() throws Exception {
        // Must run before anything touches the database, or the DAOs keep handles from the
        // previous test.
        resetSingletons();
        // Port 0 lets the OS pick a free port; baseUrl() then reports the one it got.
        cloud = new CloudServer(0);
        cloud.start();
        app = (App) RuntimeEnvironment.getApplication();
        app.getPreferences().putString(RetrofitClient.KEY_API_URL, cloud.baseUrl());
        // Fixed before getDeviceId is called, so the registered device id is the same on every
        // run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Bind this device to code KDS001 the way RegisterDeviceActivity does.
        DeviceInfo device = new DeviceInfo();
        device.setDeviceId(AppUtils.getDeviceId(app));
        device.setDeviceCode("KDS001");
        // The server's reply is stored, not the request, so preferences hold what the server
        // bound.
        DeviceInfo bound = app.getApiService().registerDevice(device).execute().body().getData();
        bound.saveToPreferences(app);
        app.getPreferences().putString("DEVICE_CODE", bound.getDeviceCode());
        // Runs after the device code is saved, so the data store starts with a registered device.
        app.initDataStore();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void firstSyncFillsTheStoreTablesAndTheirRevisions() {
        Robolectric.buildService(SynService.class).create();
        // Waits until every one of the eleven tables reports its local revision equal to the
        // server's.
        Await.until(this::allCaughtUp);

        assertEquals(5, count("DM_ITEM"));
        assertEquals(3, count("DM_ITEM_TYPE"));
        assertEquals(2, count("DM_AREA"));
        assertEquals(3, count("DM_TABLE"));
        assertEquals(2, count("DM_SOURCE"));
        assertEquals(1, count("DM_CUSTOMIZATION"));
        assertEquals(1, count("DM_PACKAGE"));
        assertEquals(1, count("DM_PROMOTION"));
        // 7 is the item revision the CloudServer starts with.
        assertEquals(7, RevisionDao.getInstance(app).getRevision("item").getLocalRevision());
        assertEquals("Norrevik Pho 1", app.getStorage().getPosName());
    }

    @Test
    public void changedRevisionReloadsOnlyThatTable() {
        Robolectric.buildService(SynService.class).create();
        Await.until(this::allCaughtUp);
        JsonArray items = JsonParser.parseString("[{\"id\":\"9\",\"item_id\":\"BUN_CHA\",\"item_name\":\"Bun cha\","
                + "\"item_type_id\":\"IT_PHO\",\"active\":1}]").getAsJsonArray();
        // Swaps the server's items for one row; the test then waits for the item revision to reach
        // 8, one past the first sync's 7.
        cloud.replace("items", items);
        // Marks the request log here so that only the second sync's requests are checked.
        int mark = cloud.requests().size();

        Robolectric.buildService(SynService.class).create();
        Await.until(() -> RevisionDao.getInstance(app).getRevision("item").getLocalRevision() == 8);

        List<String> lists = new ArrayList<>();
        for (String r : cloud.requests().subList(mark, cloud.requests().size())) {
            // Exact matching keeps non-list requests such as heartbeats or revision checks out of
            // the list.
            for (String p : LIST_PATHS) if (p.equals(r)) lists.add(r);
        }
        assertEquals(List.of("GET v1/items"), lists);
        // The five items from the first sync are gone, so a reload replaces the table rather than
        // merging into it.
        assertEquals(1, count("DM_ITEM"));
    }

    @Test
    public void heartbeatForADeletedDeviceWipesIt() {
        KdsOrder order = new KdsOrder();
        order.setIdOrder("O-1");
        order.setTranId("T-1");
        order.setStatus("COOKING");
        order.setCreatedAt(System.currentTimeMillis());
        // Adds an order row, so the wipe has local data to remove.
        OrderLogDao.getInstance(app).insertOrder(order, new ArrayList<>());
        assertEquals(1, count("DM_ORDER_LOG"));
        cloud.removeDevice("KDS001");

        Robolectric.buildService(SynService.class).create();
        // Reading with default "x" means the test needs DEVICE_CODE to be set to "", not just
        // removed.
        Await.until(() -> "".equals(app.getPreferences().getString("DEVICE_CODE", "x")));

        Await.until(() -> count("DM_ORDER_LOG") == 0);
    }

    @Test
    public void staleTokenIsReplacedByAnAutoLoginWithTheStoredPassword() throws Exception {
        UserSession session = login("0901000001", "123456");
        String oldToken = session.getToken();
        // Makes the server reject the current token, so the next sync has to get a new one.
        cloud.expireTokens();

        Robolectric.buildService(SynService.class).create();
        // Waits for a logged-in session whose token differs from the one saved before expiry.
        Await.until(() -> UserSession.load().isLoggedIn() && !oldToken.equals(UserSession.load().getToken()));

        assertTrue(cloud.requests().contains("POST v1/auth/refresh-token"));
        // The password must survive the automatic login, or the next one would have nothing to
        // send.
        assertEquals("123456", UserSession.load().getPassword());
    }

    private UserSession login(String phone, String password) throws Exception {
        LoginRequest login = new LoginRequest();
        login.setPhone(phone);
        login.setPassword(password);
        UserSession session = app.getApiService().login(login).execute().body().getData();
        // The password goes on the session before it is saved, because the automatic login reads
        // it back from there.
        session.setPassword(password);
        session.saveToPreferences(app);
        // Runs after the session is saved, so the app config is built from the logged-in session.
        app.initConfig();
        return session;
    }

    private boolean allCaughtUp() {
        ArrayList revisions = RevisionDao.getInstance(app).getAllRevisions();
        // Fewer than eleven rows means some tables have not yet been recorded at all.
        if (revisions == null || revisions.size() < 11) return false;
        for (Object o : revisions) {
            TableRevision r = (TableRevision) o;
            if (r.getLocalRevision() != r.getServerRevision()) return false;
        }
        return true;
    }

    private int count(String table) {
        // The table names come only from this test's own constants, which are concatenated into
        // the query.
        try (Cursor c = KdsDatabaseHelper.getInstance(app).openReadable().rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** The DAOs keep process-wide handles on the previous test's database. */
    public static void resetSingletons() throws Exception {
        // Hands every DAO class, the database helper and TrackingLogDb to MakerScreensTest's
        // helper; a DAO left off this list keeps its old handle across tests.
        MakerScreensTest.resetSingletons(KdsDatabaseHelper.class, AreaDao.class, CancelSaleDao.class,
                CustomizationDao.class, DataLogDao.class, ItemDao.class, ItemTypeDao.class, OrderLogDao.class,
                PackageDao.class, PrinterDao.class, PromotionDao.class, ReturnSaleDao.class, RevisionDao.class,
                SaleDetailLog.class, SourceDao.class, TableDao.class, TrackingLogDb.class);
    }
}
