/*
 * Runs the staff login dialog against a local cloud server in three cases: a correct password, a
 * password the server refuses while an encrypted cached session still holds it, and a server
 * failure with a valid cached session. The cache lives in preferences under SESSION_PREFIX plus
 * the phone number, and UserSession.load shows the outcome. Each case builds its own host activity
 * and fills the dialog through signIn.
 */
package com.norrevik.fabikds.fragment.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.widget.EditText;

import com.norrevik.fabikds.Await;
import com.norrevik.fabikds.R;
import com.norrevik.fabikds.activities.tablet.ManagementTabletActivity;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.restful.RetrofitClient;
import com.norrevik.fabikds.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import broadcast.BroadcastActions;
import session.UserSession;
import stub.cloud.CloudServer;

/** Staff login against the cloud, and the cached copy used when the cloud is away. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {
    private static final String PHONE = "0901000001";
    private CloudServer cloud;
    private App app;
    /**
     * One-slot array so the login callback lambda can hand the token back; it stays null until the
     * callback runs.
     */
    private final String[] token = new String[1];

    @Before
    public void setUp() throws Exception {
        cloud = new CloudServer(0);
        cloud.start();
        app = (App) RuntimeEnvironment.getApplication();
        // Points the app's API at this test's server before any dialog is built.
        app.getPreferences().putString(RetrofitClient.KEY_API_URL, cloud.baseUrl());
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void rightPasswordLogsInAndKeepsAnOfflineCopy() {
        signIn("123456");
        Await.until(() -> token[0] != null);

        assertEquals(token[0], UserSession.load().getToken());
        // A successful login must also leave a non-empty cached copy for offline use.
        assertFalse(app.getPreferences().getString(BroadcastActions.SESSION_PREFIX + PHONE, "").isEmpty());
    }

    @Test
    public void passwordRefusedByTheCloudIsNotAcceptedFromTheOfflineCopy() {
        // A copy cached with the password the cloud no longer takes.
        app.getPreferences().putString(BroadcastActions.SESSION_PREFIX + PHONE,
                AppUtils.encrypt("{\"phone\":\"" + PHONE + "\",\"password\":\"old-pass\",\"token\":\"t\"}"));
        signIn("old-pass");
        Await.until(() -> ShadowToast.getLatestToast() != null);

        // The default x tells a missing key from one overwritten with an empty string; the refused
        // password must leave the empty string.
        assertEquals("", app.getPreferences().getString(BroadcastActions.SESSION_PREFIX + PHONE, "x"));
        assertFalse(UserSession.load().isLoggedIn());
    }

    @Test
    public void cloudAwayLogsInFromTheOfflineCopy() {
        app.getPreferences().putString(BroadcastActions.SESSION_PREFIX + PHONE,
                AppUtils.encrypt("{\"phone\":\"" + PHONE + "\",\"password\":\"123456\",\"token\":\"t\"}"));
        // Makes the next single request fail with 503, so the dialog has to fall back on the
        // cached copy.
        cloud.failNext(503, 1);
        signIn("123456");
        Await.until(() -> UserSession.load().isLoggedIn());

        assertEquals("t", UserSession.load().getToken());
    }

    private void signIn(String password) {
        ManagementTabletActivity host = Robolectric.buildActivity(ManagementTabletActivity.class).setup().get();
        // The callback stores the issued token in the array that Await.until watches.
        LoginDialog.newInstance(t -> token[0] = t).show(host.getSupportFragmentManager(), "login");
        host.getSupportFragmentManager().executePendingTransactions();
        Dialog dialog = ((LoginDialog) host.getSupportFragmentManager().findFragmentByTag("login")).getDialog();
        assertNotNull(dialog);
        ((EditText) dialog.findViewById(R.id.phone)).setText(PHONE);
        ((EditText) dialog.findViewById(R.id.pass)).setText(password);
        dialog.findViewById(R.id.sign_in).performClick();
    }
}
