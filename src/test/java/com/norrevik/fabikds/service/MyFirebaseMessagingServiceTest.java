/*
 * Initializes Firebase by hand and registers a local receiver for the push action. It then feeds a
 * data message straight into the service's onMessageReceived and checks for both the broadcast and
 * the posted notification. The notification is looked up under the hashCode of the message type,
 * "UPDATE", which ties the test to the id the service posts under.
 */
package com.norrevik.fabikds.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.norrevik.fabikds.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import broadcast.BroadcastActions;

/** Firebase starts from the manifest; the push service is created, asks for its token and turns a data message into a broadcast and a notification. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void dataMessageIsBroadcastAndNotified() {
        App app = App.getInstance();
        // Android runs the manifest's providers when the process starts; Robolectric leaves it to the test.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // A one-element array, because the anonymous receiver can only capture effectively final
        // locals and still has to report back.
        boolean[] heard = new boolean[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard[0] = true;
            }
        }, new IntentFilter(BroadcastActions.ACTION_PUSH_MESSAGE));

        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("100000000000@fcm.googleapis.com")
                .addData("type", "UPDATE").addData("title", "Cap nhat").addData("message", "Ban moi").build());
        // LocalBroadcastManager delivers through a main-thread handler, so the queued broadcast
        // only arrives once the main looper is idled.
        ShadowLooper.idleMainLooper();

        assertTrue(heard[0]);
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification("UPDATE".hashCode());
        // The expected title is the "message" value ("Ban moi"), not the "title" value ("Cap
        // nhat").
        assertEquals("Ban moi", shown.extras.getString(Notification.EXTRA_TITLE));
    }
}
