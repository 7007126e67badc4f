/*
 * Short-lived screen that turns a notification payload from the KEY_DATA extra into one navigation
 * step and then finishes. On create it first touches the printer manager in modes 0 and 1 and
 * loads the login session, then dispatches on the message type.
 */
package com.norrevik.fabikds.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.service.printer.PrinterManager;
import com.norrevik.fabikds.model.NotificationMessage;
import com.norrevik.fabikds.util.AppUtils;

import app.model.config.ViewConfig;
import session.UserSession;

public class NotificationActivity extends AppCompatActivity {
    /**
     * Set in onCreate before handleNotification runs, because the NEW_ORDER branch reads it.
     */
    private UserSession userSession;

    /**
     * Every branch, including the null one, ends in finish, so this screen never stays visible.
     */
    private void handleNotification(NotificationMessage notificationMessage) {
        if (notificationMessage == null) {
            finish();
            return;
        }

        Intent intent = new Intent(this, SplashActivity.class);
        // The default intent targets SplashActivity and is only started for unmatched types.
        // NEW_URL instead opens WebViewActivity with the URL under KEY_DATA.
        switch (notificationMessage.getType()) {
            case "NEW_URL":
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("KEY_DATA", notificationMessage.getUrl());
                startActivity(intent);
                break;
            case "NEW_ORDER":
                // When logged out, a NEW_ORDER opens nothing and the screen just finishes.
                if (userSession.isLoggedIn()) {
                    intent = AppUtils.getMainIntent(this);
                    intent.putExtra("TYPE", "NEW_ORDER");
                    startActivity(intent);
                }
                break;
            case "UPDATE":
                if (notificationMessage.hasUrl()) {
                    AppUtils.openUpdateUrl(this, notificationMessage.getUrl());
                } else {
                    AppUtils.openAppStore(this);
                }
                break;
            default:
                startActivity(intent);
                break;
        }

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewConfig config = App.getInstance().getDataStore().getExtraData();
        if (config.getMode() == 1 || config.getMode() == 0) {

            // Called for its side effect; the returned instance is not kept.
            PrinterManager.getInstance(App.getInstance());
        }

        NotificationMessage notificationMessage = (NotificationMessage) getIntent().getSerializableExtra("KEY_DATA");

        userSession = App.getInstance().getAppConfig();
        handleNotification(notificationMessage);

    }
}
