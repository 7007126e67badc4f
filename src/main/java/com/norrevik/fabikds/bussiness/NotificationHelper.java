/*
 * Posts three kinds of status-bar notifications: a data message, a status alert with a looping or
 * single sound, and a printer notice. Each public send method first acquires and releases a wake
 * lock, then builds its notification and posts it under an id that decides which earlier
 * notification it replaces. On Android O and later the builders register the notification channel
 * before building. Sounds and the sound setting come from the App singleton, so App must be
 * initialised first.
 */
package com.norrevik.fabikds.bussiness;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.activities.NotificationActivity;
import com.norrevik.fabikds.activities.SplashActivity;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.model.NotificationMessage;
import com.norrevik.fabikds.util.AppUtils;
import com.norrevik.fabikds.util.Preferences;
import com.norrevik.fabikds.util.SyncServiceLauncher;

import app.model.config.ViewConfig;
import broadcast.BroadcastActions;

public class NotificationHelper {
    /**
     * Tag passed to PowerManager so this lock can be identified in system wake-lock reports.
     */
    private final static String WAKE_LOCK_TAG = "com.norrevik.fabikds.bussiness.a0";
    private Context context;
    private PowerManager.WakeLock wakeLock;
    private NotificationManager notificationManager;
    private AlarmManager alarmManager;
    private Preferences preferences;

    public NotificationHelper(Context context) {
        this.context = context;
        this.preferences = new Preferences(context);
        this.notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.alarmManager = (AlarmManager)this.context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * The message type's hash is used as the id, so a new message of the same type replaces the
     * one still shown, while messages of other types stack.
     */
    private void showDataNotification(NotificationMessage data) {
        acquireWakeLock(context);
        releaseWakeLock();
        notificationManager.notify(data.getType().hashCode(), buildDataNotification(data));
        App.getInstance().getPrinterManager().playSound(R.raw.sound_03_cuckooc_clock);
    }

    private Notification buildAlertNotification(String title, String text) {
        Intent intent = new Intent(this.context, SplashActivity.class);
        // The request code is the low 32 bits of the current time, so each PendingIntent is
        // distinct and FLAG_UPDATE_CURRENT does not overwrite the intent of one built earlier.
        PendingIntent pi = PendingIntent.getActivity(this.context, (int) System.currentTimeMillis(), intent, AppUtils.getPendingFlags(PendingIntent.FLAG_UPDATE_CURRENT));

        String channelId = AppUtils.getChannelId(context);
        String channelName = context.getString(R.string.print);

        Notification notification;
        // NotificationChannel exists only from Android O, so the channel is created only in this
        // branch; both branches then build the same notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // An existing channel keeps the importance it was created with.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            // The vibrate pattern alternates wait and vibrate times in milliseconds: wait 1 s,
            // vibrate 1 s, pause 1 s, vibrate 1 s, pause 1 s; on O and later the channel's
            // settings govern vibration instead. setTimeoutAfter removes the notification after
            // 30000 ms on O and later, and setAutoCancel clears it when tapped.
            notification = new NotificationCompat.Builder(context, channelId)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.icon_notification)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setPriority(4)
                    .setCategory("alarm")
                    .setContentIntent(pi)
                    .setTimeoutAfter(30000)
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle())
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                    .build();
        } else {
            notification = new NotificationCompat.Builder(context, channelId)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.icon_notification)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setPriority(4)
                    .setCategory("alarm")
                    .setContentIntent(pi)
                    .setTimeoutAfter(30000)
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle())
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                    .build();
        }
        return notification;
    }

    private Notification buildPrinterNotification(String title, String text) {
        Intent intent = new Intent();
        PendingIntent pi = PendingIntent.getActivity(this.context, (int) System.currentTimeMillis(), intent, AppUtils.getPendingFlags(PendingIntent.FLAG_UPDATE_CURRENT));

        String channelId = AppUtils.getChannelId(context);
        String channelName = context.getString(R.string.print);

        Notification notification;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            // Same settings as the alert notification except for the printer icon.
            notification = new NotificationCompat.Builder(context, channelId)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.icon_printer)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setPriority(4)
                    .setCategory("alarm")
                    .setContentIntent(pi)
                    .setTimeoutAfter(30000)
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle())
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                    .build();
        } else {
            notification = new NotificationCompat.Builder(context, channelId)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.icon_printer)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setPriority(4)
                    .setCategory("alarm")
                    .setContentIntent(pi)
                    .setTimeoutAfter(30000)
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle())
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                    .build();
        }

        return notification;
    }

    private Notification buildDataNotification(NotificationMessage data) {
        Intent intent = new Intent(this.context, NotificationActivity.class);
        // The whole message travels as an extra under KEY_DATA, so the activity opened by a tap
        // receives it.
        intent.putExtra("KEY_DATA", data);
        PendingIntent pi = PendingIntent.getActivity(this.context, (int) System.currentTimeMillis(), intent, AppUtils.getPendingFlags(PendingIntent.FLAG_UPDATE_CURRENT));

        String channelId = AppUtils.getChannelId(context);
        // Names the channel from default_notification_channel_id, whereas the alert and printer
        // builders use the print string.
        String channelName = context.getString(R.string.default_notification_channel_id);

        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            // Unlike the alert, this notification has no timeout, and it shows the message as its
            // title and the title as ticker text.
            notification = new NotificationCompat.Builder(context, channelId)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.icon_notification)
                    .setTicker(data.getTitle())
                    .setContentTitle(data.getMessage())
                    .setPriority(3)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setContentIntent(pi)
                    .setAutoCancel(true)
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                    .build();

        } else {
            notification = new NotificationCompat.Builder(context, channelId)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.icon_notification)
                    .setTicker(data.getTitle())
                    .setContentTitle(data.getMessage())
                    .setPriority(3)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setContentIntent(pi)
                    .setAutoCancel(true)
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                    .build();
        }
        return notification;
    }

    private void postDataNotification(NotificationMessage data) {
        showDataNotification(data);
    }

    /**
     * Releases any lock still held before taking a new one, so repeated calls keep at most one
     * lock from this helper.
     */
    public void acquireWakeLock(Context context) {
        if (wakeLock!= null) {
            wakeLock.release();
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock= pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, WAKE_LOCK_TAG);
        wakeLock.acquire();
    }

    /**
     * When no lock is held it only clears the field, so it can be called without a matching
     * acquire.
     */
    public void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
        }

        wakeLock = null;
    }

    /**
     * Takes the same id that was used when posting: the type hash for data, the text hash for
     * alerts, or 1001 for printer notices.
     */
    public void cancelNotification(int id) {
        notificationManager.cancel(id);
    }

    public void sendDataNotification(NotificationMessage data) {
        postDataNotification(data);

    }

    public void sendStatusNotification(String title, String text) {
        // The wake lock is taken and let go before the sound plays and the notification is posted.
        acquireWakeLock(context);
        releaseWakeLock();
        SoundPlayer player = App.getInstance().getPrinterManager();
        // Reads the sound setting from the App's data store, which initServices loads at startup.
        ViewConfig viewConfig = App.getInstance().getDataStore().getExtraData();
        // Sound settings 2 and 3 both loop the hotline sound and broadcast HOTLINE_ACTION with an
        // empty value; any other value plays the sound once and sends no broadcast.
        if (viewConfig.getSoundConfig() == 3 || viewConfig.getSoundConfig() == 2) {
            player.playHotlineLoop();
            SyncServiceLauncher.broadcastValue(BroadcastActions.HOTLINE_ACTION, "");
        } else {
            player.playHotline();
        }
        // Keyed by the text's hash, so two alerts with identical text share one slot and the newer
        // replaces the older.
        notificationManager.notify(text.hashCode(), buildAlertNotification(title, text));
    }

    public void sendPrinterNotification(String title, String text) {
        acquireWakeLock(context);
        releaseWakeLock();
        // A fixed id keeps at most one printer notification on screen, and each call replaces the
        // last.
        notificationManager.notify(1001, buildPrinterNotification(title, text));
    }
}
