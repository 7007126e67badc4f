/*
 * Describes the sending device and the signed-in staff member, filled once from current app state
 * and written by Gson under snake_case keys.
 */
package client;

import com.google.gson.annotations.SerializedName;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.util.AppUtils;

import java.io.Serializable;

import session.UserSession;

/**
 * The device and staff member a DmPdaWrapKds payload comes from.
 */
public class UserClient implements Serializable {
    @SerializedName("device_code")
    private String deviceCode;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("user_name")
    private String userName;

    /**
     * Describes this device and the staff member logged in on it, if any.
     */
    public static UserClient create() {
        UserClient client = new UserClient();
        // The device code is always set, whether or not anyone is logged in.
        client.deviceCode = AppUtils.getDeviceCode();
        UserSession session = App.getInstance().getAppConfig();
        // With no session, userId and userName stay null, so the client still identifies the
        // device.
        if (session != null) {
            client.userId = session.getUserId();
            client.userName = session.getUserName();
        }
        return client;
    }
}
