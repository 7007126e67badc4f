/*
 * Wraps one DeviceInfo read from the JSON "data" key with the inherited error; getData checks
 * isError first, then returns the object, possibly null.
 */
package response;

import app.model.config.DeviceInfo;
import com.google.gson.annotations.SerializedName;
import session.UserSession;

public class ItemResponse extends RestResponse {

    @SerializedName("data")
    private DeviceInfo data;

    /**
     * @return the data
     */
    public DeviceInfo getData() {
        if(isError()){
            // Static call on UserSession, so the error is handled outside this response object.
            UserSession.onRequestError();
        }
        return data;
    }

    @Override
    public String toString() {

        return "RestDmItem [data=" + data + "] error " + getError();

    }
}
