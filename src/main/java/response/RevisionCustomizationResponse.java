/*
 * Holds DmWrapCustomize elements from the JSON "data" array; getData returns the raw list, so
 * callers cast each element.
 */
package response;

import com.norrevik.fabikds.model.customization.DmWrapCustomize;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RevisionCustomizationResponse extends RestResponse {

    @SerializedName("data")
    private ArrayList<DmWrapCustomize> data;

    /**
     * @return the data
     */
    public ArrayList getData() {
        isError();

        return data;
    }

    @Override
    public String toString() {

        return "DmRevision [data=" + data + "] error " + getError();

    }
}
