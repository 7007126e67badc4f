/*
 * Gson reads one TrackItem from the JSON "data" key; toString prints it with the inherited error.
 */
package response;

import com.google.gson.annotations.SerializedName;
import tracklog.TrackItem;

public class TrackingResponse extends RestResponse {

    @SerializedName("data")
    private TrackItem data;

    @Override
    public String toString() {

        return "DmWraptTracking [data=" + data + "] error " + getError();

    }
}
