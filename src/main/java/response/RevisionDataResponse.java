/*
 * Holds Area elements from the JSON "data" array; getData returns the raw list without any error
 * check.
 */
package response;

import com.google.gson.annotations.SerializedName;
import area.Area;

import java.util.ArrayList;

public class RevisionDataResponse extends RestResponse {

    @SerializedName("data")
    private ArrayList<Area> data;

    /**
     * @return the data
     */
    public ArrayList getData() {
        return data;
    }

    @Override
    public String toString() {

        return "DmRevision [data=" + data + "] error " + getError();

    }
}
