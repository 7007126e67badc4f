/*
 * Holds DeviceInfo elements from the JSON "data" array; getData calls UserSession.onRequestError
 * when isError is true, then returns the list.
 */
package response;

import app.model.config.DeviceInfo;
import com.google.gson.annotations.SerializedName;
import session.UserSession;

import java.util.ArrayList;

public class RevisionItemResponse extends RestResponse {

    @SerializedName("data")
    private ArrayList<DeviceInfo> data;

    /**
     * @return the data
     */
    public ArrayList getData() {
        if(isError()){
            UserSession.onRequestError();
        }
        return data;
    }

    @Override
    public String toString() {

        return "DmRevision [data=" + data + "] error " + getError();

    }
}
