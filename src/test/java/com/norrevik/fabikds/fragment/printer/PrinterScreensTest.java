/*
 * Exercises the printer screens against a CloudServer and the local PrinterDao. setUp clears three
 * singletons and deletes saved printers, so each test starts with none. Two tests open the
 * add-printer screen (TYPE 4) through openWifiPrinterForm, fill in fields, press add and wait for
 * one saved printer, checking either the saved values or the defaults for empty fields. The third
 * submits a job to an unreachable printer, opens the queue screen (TYPE 3), and replays task 7
 * intents by hand through runPrinterServiceTasks, first to list the job and then to delete it.
 * Each cloud-backed test stops its server in a finally block.
 */
package com.norrevik.fabikds.fragment.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.Await;
import com.norrevik.fabikds.R;
import com.norrevik.fabikds.activities.CateActivity;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.restful.RetrofitClient;
import com.norrevik.fabikds.service.printer.PrinterManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;

import app.database.KdsDatabaseHelper;
import app.database.PrinterDao;
import printer.model.LabelInfo;
import printer.model.PrintJob;
import printer.model.PrinterDevice;
import stub.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class PrinterScreensTest {
    private App app;

    @Before
    public void setUp() throws Exception {
        // Clears each class's static instance field by reflection, so getInstance cannot return an
        // object left by an earlier test.
        for (Class<?> type : new Class<?>[]{KdsDatabaseHelper.class, PrinterDao.class, PrinterManager.class}) {
            Field f = type.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // the database file outlives a test: start without saved printers
        PrinterDao.getInstance(App.getInstance()).deleteAll();
        app = App.getInstance();
    }

    /** The add-printer screen, saving to the cloud stand-in, with Wifi chosen and its address filled in. */
    private CateActivity openWifiPrinterForm(CloudServer cloud) {
        // Written before the activity is built, so the form's save goes to this server.
        app.getPreferences().putString(RetrofitClient.KEY_API_URL, cloud.baseUrl());
        Intent intent = new Intent(app, CateActivity.class).putExtra("TYPE", 4);
        CateActivity activity = Robolectric.buildActivity(CateActivity.class, intent).setup().get();
        ((RadioButton) activity.findViewById(R.id.radio_wifi)).setChecked(true);
        ((EditText) activity.findViewById(R.id.ip_config)).setText("127.0.0.1");
        return activity;
    }

    /** A Wifi printer filled in on the add screen is saved to the cloud, then to DM_PRINTER. */
    @Test
    public void addWifiPrinterSavesToCloudThenLocally() throws Exception {
        CloudServer cloud = new CloudServer(0);
        cloud.start();
        try {
            CateActivity activity = openWifiPrinterForm(cloud);
            ((EditText) activity.findViewById(R.id.port_config)).setText("9100");
            ((EditText) activity.findViewById(R.id.sheet_number)).setText("2");
            ((EditText) activity.findViewById(R.id.row)).setText("5");
            ((EditText) activity.findViewById(R.id.time_delay)).setText("0");
            activity.findViewById(R.id.add_item).performClick();

            PrinterDao dao = PrinterDao.getInstance(app);
            // Polls until the local table holds exactly one printer.
            Await.until(() -> dao.getAll().size() == 1);
            // The server keeps a log of the requests it got, each as method and path.
            assertTrue(cloud.requests().contains("POST v1/printers"));
            PrinterDevice saved = (PrinterDevice) dao.getAll().get(0);
            assertEquals("Wifi127.0.0.1", saved.getConnectionKey());
            assertEquals(9100, saved.getPort());
            // The sheet number typed in the form is stored in the printer's LabelInfo extra data.
            assertEquals(2, saved.getExtraData().getSheetNumber());
        } finally {
            cloud.stop();
        }
    }

    /** A printer saved with the row and delay fields left empty keeps their defaults. */
    @Test
    public void emptyRowAndDelaySaveAsDefaults() throws Exception {
        CloudServer cloud = new CloudServer(0);
        cloud.start();
        try {
            CateActivity activity = openWifiPrinterForm(cloud);
            ((EditText) activity.findViewById(R.id.sheet_number)).setText("1");
            // Only the sheet number is filled in; port, row and delay stay empty.
            activity.findViewById(R.id.add_item).performClick();

            PrinterDao dao = PrinterDao.getInstance(app);
            Await.until(() -> dao.getAll().size() == 1);
            LabelInfo label = ((PrinterDevice) dao.getAll().get(0)).getExtraData();
            // The empty row field is stored as 0 feed-in delay, and the empty delay field as a 0
            // command delay.
            assertEquals(0, label.getTotalFeedInDelay());
            assertEquals(0, label.getTimeDelayCommand());
        } finally {
            cloud.stop();
        }
    }

    /**
     * A job stuck on an unreachable printer is listed on the queue screen (the
     * DATACOMMANDPRINTER broadcast), and its delete button removes it through SynService task 7.
     */
    @Test
    public void printQueueListsStuckJobAndDeleteRemovesIt() throws Exception {
        PrinterDevice unreachable = new PrinterDevice();
        unreachable.setTypeConnected("Wifi");
        unreachable.setIp("127.0.0.1");
        // Port 1 on the loopback address normally has no listener, so the job cannot be printed
        // and stays queued.
        unreachable.setPort(1);
        unreachable.setExtraData(new LabelInfo());
        PrintJob job = new PrintJob("PRINTER_TEST");
        job.setPrinter(unreachable);
        // Submitted before the queue screen exists; the listing comes from the replayed service
        // tasks.
        PrinterManager.getInstance(app).submitPrintRequest(job);

        Intent intent = new Intent(app, CateActivity.class).putExtra("TYPE", 3);
        CateActivity activity = Robolectric.buildActivity(CateActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.list_printing);
        // Replays the intents queued so far, now that the queue screen is set up.
        runPrinterServiceTasks();
        Await.until(() -> list.getAdapter().getItemCount() == 1);

        // Layout creates the view holder whose delete button is clicked next.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete).performClick();
        // The delete queues another task 7 intent, which has to be replayed for the row to go.
        runPrinterServiceTasks();
        Await.until(() -> list.getAdapter().getItemCount() == 0);
    }

    /** What SynService.onStartCommand does with task 7 (the service itself is not started here). */
    private void runPrinterServiceTasks() {
        // Collects every pending intent first and only then dispatches, so intents started during
        // dispatch wait for the next call instead of joining this pass.
        ArrayList<Intent> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(i);
        }
        for (Intent i : started) {
            // Intents with any other ACTION_SERVICE_SYN value, or with none (read as 0), are
            // dropped.
            if (i.getIntExtra("ACTION_SERVICE_SYN", 0) == 7) {
                // KEY_DATA carries a long, read with default 0 when absent.
                PrinterManager.getInstance(app).dispatchCommand(i.getLongExtra("KEY_DATA", 0L), false);
            }
        }
    }
}
