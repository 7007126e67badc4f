/*
 * A JUnit-run walkthrough of the app's launch. It starts local cloud and POS servers, points the
 * app at them, then moves from each activity to the next by taking the intent the previous one
 * started. The start helper builds an activity from whatever intent the app produced, and shot
 * renders its window to a fixed-size PNG. Both servers are stopped in finally, so a failure
 * partway through still shuts them down.
 */
package com.norrevik.fabikds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.restful.RetrofitClient;
import com.norrevik.fabikds.service.SynService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import pos.PosServer;
import stub.cloud.CloudServer;

/**
 * Starts the app as Android would: the cloud and POS stand-ins on 127.0.0.1, the launcher activity
 * of the manifest, registration with a device code (-Dcode=..., default KDS001), then the main
 * screen, which receives an order from the POS. Writes a PNG of each screen to target/screens/.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class StartApp {

    @Test
    public void start() throws Exception {
        CloudServer cloud = new CloudServer(0);
        cloud.start();
        PosServer pos = new PosServer();
        pos.start();
        try {
            App app = (App) RuntimeEnvironment.getApplication();
            // Both URLs are set before launching, so the first activity already reads them.
            app.getPreferences().putString(RetrofitClient.KEY_API_URL, cloud.baseUrl());
            app.getPreferences().putString(RetrofitClient.KEY_LOCAL_API_URL, pos.getHttpUrl());

            // The manifest's launcher intent, so the flow begins at whichever activity the
            // manifest declares.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity splash = start(launch);
            shot(splash, "1-splash");
            // 1.5 s lets the splash's delayed step run and start the next activity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

            // The next screen's class is taken from the intent the splash started, not assumed.
            Activity register = start(shadowOf(splash).getNextStartedActivity());
            shot(register, "2-register");
            ((EditText) register.findViewById(R.id.edt_device_code)).setText(System.getProperty("code", "KDS001"));
            register.findViewById(R.id.next).performClick();
            // Registration is answered on another thread, so Await keeps idling until the activity
            // finishes itself.
            Await.until(register::isFinishing);

            Activity main = start(shadowOf(register).getNextStartedActivity());
            shot(main, "3-main");

            // Robolectric records started services without running them: run SynService as Android would.
            ServiceController<SynService> sync = Robolectric.buildService(SynService.class).create();
            // Same delivery loop as PosFixture.idle: recorded SynService intents are run on the
            // live controller until none remain.
            Runnable deliver = () -> {
                shadowOf(Looper.getMainLooper()).idle();
                Intent started;
                while ((started = shadowOf(app).getNextStartedService()) != null) {
                    if (SynService.class.getName().equals(started.getComponent().getClassName())) {
                        sync.withIntent(started).startCommand(0, 1);
                    }
                }
            };
            // The POS runs this while it waits, so the app's connection can actually be made.
            pos.setIdler(deliver);
            deliver.run();
            // The POS is given the device code that registration stored.
            pos.setDeviceCode(app.getDataStore().getDeviceCode());
            // Orders are sent only if the app connected; otherwise the last shot shows the main
            // screen without them.
            if (pos.awaitClient(10000)) {
                pos.awaitAck(pos.sendOrder(0), 10000);
                pos.awaitAck(pos.sendOrder(1), 10000);
            }
            // One second for the UI to show the received orders before the final shot.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            shot(main, "4-main-with-order");
        } finally {
            pos.stop();
            cloud.stop();
        }
    }

    /**
     * Loads the class named in the intent and runs it through setup (create, start, resume,
     * visible).
     */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void shot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        // Matches the w1280dp-h800dp qualifier in the class's Config.
        int width = 1280;
        int height = 800;
        // The decor view is measured and laid out by hand to an exact size, so the image does not
        // depend on the Robolectric window.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        // Real pixels are drawn only because of GraphicsMode NATIVE on the class.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
