/*
 * Carries the credentials and store context that Gson writes into the login and refresh request
 * bodies, each field under its own JSON key. A caller fills only the fields its request needs
 * through the setters, and the phone is the only field that can be read back.
 */
package auth;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of the staff login and token refresh requests. The login dialog sends a phone, the auto
 * login a username (type 1); the token refresh only the store and brand.
 */
public class LoginRequest implements Serializable {

    @SerializedName("username")
    private String username;

    @SerializedName("phone")
    private String phone;

    @SerializedName("password")
    private String password;

    @SerializedName("store_uid")
    private String storeUid;

    @SerializedName("brand_uid")
    private String brandUid;

    /**
     * If type is never set it stays 0, the int default, and Gson still writes it into the body.
     */
    @SerializedName("type")
    private int type;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setStoreUid(String storeUid) {
        this.storeUid = storeUid;
    }

    public void setBrandUid(String brandUid) {
        this.brandUid = brandUid;
    }

    public void setType(int type) {
        this.type = type;
    }
}
