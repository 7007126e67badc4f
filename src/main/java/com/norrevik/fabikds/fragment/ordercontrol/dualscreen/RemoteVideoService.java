/*
 * Runs as a foreground service that puts a RemoteVideoPresentation on each secondary display fit
 * for presentations. Every start command shows the notification, dismisses the presentations from
 * any earlier start, and opens new ones sized to each display's metrics, keeping them in a list.
 * onDestroy dismisses that list, so stopping the service removes the screens.
 */
package com.norrevik.fabikds.fragment.ordercontrol.dualscreen;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.activities.SplashActivity;
import com.norrevik.fabikds.util.AppLogger;
import com.norrevik.fabikds.util.AppUtils;

import java.util.ArrayList;

public class RemoteVideoService extends Service {

    private DisplayManager displayManager;

    /**
     * Every presentation shown by onStartCommand, held so they can be dismissed together.
     */
    private ArrayList dialogs = new ArrayList();

    /**
     * Android 8 and later require a notification channel, so one is created with importance none;
     * NotificationCompat ignores the channel id on older versions. The same notification id is
     * reused, so repeated starts update one notification.
     */
    private void showForegroundNotification() {

        Intent launchIntent = new Intent(this, SplashActivity.class);

        // Using the current time as the request code gives each start its own PendingIntent slot.
        // The int cast wraps the millisecond value. Android 12 and later need the immutable flag.
        PendingIntent pIntent = PendingIntent
                .getActivity(this, (int) System.currentTimeMillis(), launchIntent, AppUtils.getPendingFlags(PendingIntent.FLAG_UPDATE_CURRENT));

        // The channel id joins AppUtils.getPrefix with "dual screen". Creating a channel that
        // already exists does not duplicate it.
        String chanelName = AppUtils.getPrefix(this) + "dual screen";

        Notification notification;

        NotificationCompat.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(chanelName, "dual screen", NotificationManager.IMPORTANCE_NONE);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);

            builder = new NotificationCompat.Builder(this, chanelName);
        } else {
            builder = new NotificationCompat.Builder(this, chanelName);
        }

        notification = builder.setOngoing(true)

                .setSmallIcon(R.drawable.icon_service_dual)

                .setContentTitle(getString(R.string.screen_running))

                .setPriority(1)

                .setCategory("service")

                .setContentIntent(pIntent).build();

        // startForeground needs a non-zero id, and calling it again with the same id replaces the
        // shown notification.
        startForeground(3, notification);
    }

    /**
     * Each start runs onStartCommand again, which rebuilds the presentations.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RemoteVideoService.class);
        context.startService(intent);
    }

    public static void stop(Context context) {
        Intent intent = new Intent(context, RemoteVideoService.class);
        context.stopService(intent);
    }

    /**
     * A plain Binder exposing no methods. The service is driven through start and stop, not
     * through binding.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Obtained once here and reused on every start command.
        displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
    }

    /** Closes the presentations that this service opened. */
    private void dismissPresentations() {
        for (Object dialog : dialogs) {
            ((Dialog) dialog).dismiss();
        }
        dialogs.clear();
    }

    /**
     * The presentations are dismissed with the service, so none stays on a second screen.
     */
    @Override
    public void onDestroy() {
        dismissPresentations();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int arg1, int arg2) {

        showForegroundNotification();

        AppLogger.logDebug("RemoteVideoService", "Start service");
        // A repeated start replaces the presentations of the earlier one.
        dismissPresentations();

        Display[] displays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        String infoAll = "";

        for (Display display : displays) {
            int flags = display.getFlags();

            // A display is used only when the secure, protected-buffer and presentation flags are
            // all set. A display missing any one of them gets no presentation.
            if ((flags & Display.FLAG_SECURE) != 0 && (flags & Display.FLAG_SUPPORTS_PROTECTED_BUFFERS) != 0 && (flags & Display.FLAG_PRESENTATION) != 0) {
                DisplayMetrics mDisplayMetrics = new DisplayMetrics();
                display.getMetrics(mDisplayMetrics);
                int height = mDisplayMetrics.heightPixels;
                // The metrics give the current size in pixels, passed to the presentation as its
                // starting root size.
                int width = mDisplayMetrics.widthPixels;
                infoAll += display.getName() + " - " + display.getDisplayId() + " -flag  " + flags + " : " + width + " * " + height + " \n";

                Dialog dialog;

                // A service has no activity window, so the dialog needs an overlay window type.
                // TYPE_APPLICATION_OVERLAY is required from API 26, and TYPE_SYSTEM_ALERT is used
                // before that. From API 30 the window context is made for the type, so the
                // constructor takes it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    dialog = new RemoteVideoPresentation(this, display, width, height, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                } else {
                    dialog = new RemoteVideoPresentation(this, display, width, height);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                    } else {
                        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    }
                }
                // Each shown dialog is recorded so the next start or onDestroy can dismiss it.
                dialog.show();
                dialogs.add(dialog);
            }
        }

        // START_NOT_STICKY means the service is not recreated if the system kills it, so the
        // presentations come back only on another start call.
        return START_NOT_STICKY;
    }
}
