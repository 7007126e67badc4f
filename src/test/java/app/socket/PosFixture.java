/*
 * Test fixture that puts the app into a registered state pointed at a local POS server and runs
 * SynService under Robolectric. The constructor clears leftover static state first, then writes
 * the device code and the POS host and URL into preferences and reloads the data store. It also
 * hands idle to the POS, so that waiting on the POS keeps the app's main thread moving. Call
 * startApp only after pos.start; tearDown stops the POS and clears the static state again.
 */
package app.socket;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.restful.RetrofitClient;
import com.norrevik.fabikds.service.SynService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import app.model.config.DeviceInfo;
import pos.PosServer;

/**
 * A device registered to the POS stand-in at 127.0.0.1, with the app's SynService running (it
 * owns the SocketManager). While a test waits on the POS, the main looper is idled and the intents
 * the app starts SynService with are delivered to it.
 */
public class PosFixture {
    public final App app = (App) RuntimeEnvironment.getApplication();
    public final PosServer pos = new PosServer();
    /**
     * Null until startApp; idle delivers service intents only once it is set.
     */
    private ServiceController<SynService> service;

    public PosFixture() {
        try {
            // Runs first, so the data store and DAOs set up below are not left over from an
            // earlier test.
            forgetProcessState();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        DeviceInfo device = app.getDataStore();
        device.setDeviceCode("KDS-DEMO-01");
        // The POS host becomes the device's registered server IP, which is where the socket client
        // connects.
        device.getExtraData().setIpFromServerRegister(PosServer.HOST);
        device.saveToPreferences(app);
        app.getPreferences().putString("DEVICE_CODE", "KDS-DEMO-01");
        app.getPreferences().putString(RetrofitClient.KEY_LOCAL_API_URL, pos.getHttpUrl());
        // Called after both preference writes, so it sees the device code and both URLs.
        app.initDataStore();
        // The POS calls this while it waits, so main-looper work and service starts can proceed
        // during its waits.
        pos.setIdler(this::idle);
    }

    /** Starts SynService, which connects the socket to the device's host. */
    public void startApp() {
        // One create and one start command, as when the system starts the service once (flags 0,
        // startId 1).
        service = Robolectric.buildService(SynService.class).create().startCommand(0, 1);
        idle();
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Robolectric only records startService calls. Each SynService intent is fed back to the
        // live controller, and the loop repeats until none remain, since handling one intent can
        // start another.
        while (service != null && (intent = shadowOf(app).getNextStartedService()) != null) {
            if (SynService.class.getName().equals(intent.getComponent().getClassName())) {
                service.withIntent(intent).startCommand(0, 1);
            }
        }
        // Idles again for the work those start commands posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stops the POS and forgets the process-wide client and database handles. */
    public void tearDown() throws Exception {
        pos.stop();
        forgetProcessState();
    }

    /** Static state outlives a Robolectric test: the socket client and the database singletons. */
    private static void forgetProcessState() throws Exception {
        Field field = SocketManager.class.getDeclaredField("client");
        field.setAccessible(true);
        KdsSocketClient client = (KdsSocketClient) field.get(null);
        // Closed before the field is nulled, so the old socket does not stay open behind the next
        // test's client.
        if (client != null) client.close();
        field.set(null, null);
        // connectionState is static too, so it is reset to 0 along with the client.
        KdsSocketClient.connectionState = 0;
        for (String name : new String[]{"KdsDatabaseHelper", "OrderLogDao", "SaleDetailLog",
                "CancelSaleDao", "ReturnSaleDao", "DataLogDao", "SourceDao", "PrinterDao"}) {
            Class<?> type = Class.forName("app.database." + name);
            for (Field f : type.getDeclaredFields()) {
                // Clears only static, non-final, non-String object fields: singleton instances and
                // cached handles are dropped, while constants and primitives stay.
                if (Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()
                        && !Modifier.isFinal(f.getModifiers()) && f.getType() != String.class) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }
}
