/*
 * Receives Firebase Cloud Messaging data messages, turns each data map into a NotificationMessage,
 * sends a local broadcast to in-app listeners and shows the notification. When the service is
 * created, it fetches the current registration token and stores it in preferences under
 * KEY_PUSH_TOKEN, the same key onNewToken writes when the token changes. It also subscribes to the
 * UP_GLOBAL topic unless the preference flag of that name is already true. Messages of type
 * NEW_ORDER are dropped when the user session has new-order notifications switched off.
 */
package com.norrevik.fabikds.service;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.bussiness.NotificationHelper;
import com.norrevik.fabikds.model.NotificationMessage;
import com.norrevik.fabikds.util.AppLogger;
import com.norrevik.fabikds.util.Preferences;

import session.UserSession;

import java.util.Map;

import broadcast.BroadcastActions;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
  /**
   * Initialised when the service instance is constructed, so the App singleton has to be available
   * by then.
   */
  private Preferences prefs = App.getInstance().getPreferences();

  @Override
  public void onCreate() {
    super.onCreate();

    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> onTokenReceived(task));
    // The flag defaults to false, so the subscription is requested on every creation until
    // something stores true under UP_GLOBAL.
    if (!prefs.getBoolean("UP_GLOBAL", false)) {
      FirebaseMessaging.getInstance().subscribeToTopic("UP_GLOBAL").addOnCompleteListener(task -> onGlobalTopicSubscribed(task));
    }
  }

  @Override
  public void onNewToken(String token) {
    AppLogger.logVerbose("MyFirebaseMsgService", "Refreshed token: " + token);
    App.getInstance().getPreferences().putString("KEY_PUSH_TOKEN", token);
    handleNewToken(token);
  }

  private void handleNewToken(String token) {}

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    // Any exception from building or showing the notification is caught and printed, so a
    // malformed payload does not escape the messaging callback.
    try {
      AppLogger.logVerbose("MyFirebaseMsgService", "Remote " + remoteMessage.getData());
      processPushMessage(remoteMessage.getData());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void processPushMessage(Map msg) {
    NotificationMessage notification = new NotificationMessage();
    fillPushMessage(notification, msg);
    AppLogger.logDebug("MyFirebaseMsgService", "PUSH ITEM  " + notification);
    UserSession session = App.getInstance().getAppConfig();

    // Only the NEW_ORDER type depends on the session setting; any other type, including a missing
    // type (null), goes on to the broadcast and the notification.
    if ("NEW_ORDER".equals(notification.getType())
        && !session.isNotifyNewOrder()) {
      return;
    }

    // send broadcast to app
    Intent intent = new Intent();
    // The intent has no extras, so it only signals that a push arrived.
    intent.setAction(BroadcastActions.ACTION_PUSH_MESSAGE);
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    NotificationHelper notificationHelper = new NotificationHelper(this);
    notificationHelper.sendDataNotification(notification);
  }

  private void fillPushMessage(NotificationMessage notification, Map msg) {
    // A missing key leaves that field null; a non-String value throws ClassCastException, which is
    // caught in onMessageReceived.
    notification.setTitle((String) msg.get("title"));
    notification.setType((String) msg.get("type"));
    notification.setMessage((String) msg.get("message"));
  }

  private static void onTokenReceived(Task task) {
    // On failure the previously stored token is left as it is.
    if (!task.isSuccessful()) {
      AppLogger.logWarning("MyFirebaseMsgService", "getInstanceId failed");
      return;
    }
    AppLogger.logVerbose("MyFirebaseMsgService", "Get Token");
    String newToken = (String) task.getResult();

    App.getInstance().getPreferences().putString("KEY_PUSH_TOKEN", newToken);
  }

  private static void onGlobalTopicSubscribed(Task task) {}
}
