/*
 * Keeps the logged-in staff member as Gson JSON, encrypted with AppUtils and stored under one
 * preferences key. load and fromJson always return an instance, an empty one when nothing valid is
 * stored, and isLoggedIn only checks that a token is present. clear, logout and onRequestError
 * remove the stored value and make App reload its configuration; logout then also broadcasts
 * ACTION_LOGOUT.
 */
package session;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.util.AppUtils;
import com.norrevik.fabikds.util.Preferences;

import java.io.Serializable;

import broadcast.BroadcastActions;

/**
 * The logged-in staff member, stored encrypted in preferences; logged in while a token is held.
 */
public class UserSession implements Serializable {
    private static final String KEY = "USER_SESSION";

    @SerializedName("user_id")
    private String userId;

    @SerializedName("username")
    private String username;

    @SerializedName("user_name")
    private String userName;

    @SerializedName("phone")
    private String phone;

    @SerializedName("password")
    private String password;

    @SerializedName("token")
    private String token;

    @SerializedName("login_type")
    private String loginType;

    /**
     * Defaults to 1, and Gson keeps this initializer through the implicit no-arg constructor, so a
     * stored session without this field still reports notifications as on.
     */
    @SerializedName("notify_new_order")
    private int notifyNewOrder = 1;

    public static UserSession fromJson(String encrypted) {
        UserSession session = null;
        // An empty value skips decryption; a failed decryption or parse is printed and also ends
        // in a new empty session, whose null token means logged out.
        if (!TextUtils.isEmpty(encrypted)) {
            try {
                session = new Gson().fromJson(AppUtils.decrypt(encrypted), UserSession.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return session != null ? session : new UserSession();
    }

    public static UserSession load() {
        return fromJson(App.getInstance().getPreferences().getString(KEY, ""));
    }

    public void saveToPreferences(Context context) {
        // The whole object, password and token included, is serialized and encrypted before it is
        // stored.
        new Preferences(context).putString(KEY, AppUtils.encrypt(new Gson().toJson(this)));
    }

    public void saveSession(Context context) {
        saveToPreferences(context);
    }

    /** Drops the stored session and reloads the app's copy. */
    public static void clear() {
        App.getInstance().getPreferences().remove(KEY);
        App.getInstance().initConfig();
    }

    public static void logout() {
        // Cleared first, so receivers of the broadcast that read the stored session already find
        // it removed.
        clear();
        App.getInstance().sendLocalBroadcast(new android.content.Intent(BroadcastActions.ACTION_LOGOUT));
    }

    public static void logout(Context context) {
        // The context is not used.
        logout();
    }

    /** A request refused for the session's token ends the session. */
    public static void onRequestError() {
        clear();
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(token);
    }

    public boolean isNotifyNewOrder() {
        return notifyNewOrder == 1;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUsername() {
        return username;
    }

    public String getPhone() {
        return phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }
}
