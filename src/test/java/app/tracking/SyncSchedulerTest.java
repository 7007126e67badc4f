/*
 * Robolectric test of how queued tracking records are uploaded by SyncScheduler to a local cloud
 * server. setUp resets the app's singletons, starts the cloud server and points the app's API URL
 * at it. The test queues an order record and a status record, then makes the server fail twice
 * with 503. It checks that the second upload waits out a back-off and that both records stay
 * queued. A second sync then runs until the queue is empty, and the test checks what each record
 * delivered.
 */
package app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.norrevik.fabikds.Await;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.model.sale.Sale;
import com.norrevik.fabikds.model.sale.SaleDetail2;
import com.norrevik.fabikds.restful.RetrofitClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.database.DataLogDao;
import com.norrevik.fabikds.service.SynServiceTest;
import i3.HubUpdate;
import stub.cloud.CloudServer;

/**
 * Completion records queued in DM_DATA_LOG and their upload to the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncSchedulerTest {
    private CloudServer cloud;
    private App app;

    @Before
    public void setUp() throws Exception {
        SynServiceTest.resetSingletons();
        cloud = new CloudServer(0);
        cloud.start();
        app = (App) RuntimeEnvironment.getApplication();
        app.getPreferences().putString(RetrofitClient.KEY_API_URL, cloud.baseUrl());
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void queuedRecordsAreKeptAfterAServerErrorAndRemovedOnceUploaded() {
        Sale sale = Sale.newInstance();
        sale.setTranId("T-42");
        sale.setTableName("05");
        SaleDetail2 line = new SaleDetail2();
        line.setItemId("PHO_BO");
        line.setItemName("Pho bo");
        line.setQuantity(2);
        sale.getSaleDetails().add(line);
        KdsStatusSender.trackOrder(sale);
        HubUpdate update = new HubUpdate();
        update.setDeviceCode("OC001");
        update.setOrderId("T-42");
        update.setStatus("WAIT_PICK_UP");
        KdsStatusSender.saveTrackRecord(update);
        DataLogDao log = DataLogDao.getInstance(app);
        // trackOrder and saveTrackRecord each queue one row.
        assertEquals(2, log.getPendingTracking().size());

        // The next two requests get 503, so both records fail during the first sync.
        cloud.failNext(503, 2);
        SyncScheduler scheduler = new SyncScheduler();
        scheduler.startSync();
        // Waits until the first request has reached the server and a delayed task, the back-off,
        // is posted on the main looper.
        Await.until(() -> cloud.requests().size() == 1
                && !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
        // The next record waits out the back-off (one second per failure so far).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        // At 900 ms the 1 s delay has not elapsed, so only one request so far.
        assertEquals(1, cloud.requests().size());
        // The next 100 ms completes the 1 s delay, so the second record is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Await.until(() -> cloud.requests().size() == 2);
        // Both uploads failed, so neither record was removed.
        assertEquals(2, log.getPendingTracking().size());

        scheduler.startSync();
        // Each pass advances the clock 1 s so that any back-off delay elapses, and the loop ends
        // once the queue reads null.
        Await.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // An empty queue is reported as null, not as an empty list.
            return log.getPendingTracking() == null;
        });
        assertNull(log.getPendingTracking());
        JsonObject track = cloud.trackingReceived().get(0);
        // The order record arrives as tracking type 2, with the bill id in its data.
        assertEquals(2, track.get("type").getAsInt());
        assertEquals("T-42", track.getAsJsonObject("data").get("tran_id").getAsString());
        assertEquals("WAIT_PICK_UP", cloud.hubUpdatesReceived().get(0).get("status").getAsString());
    }
}
