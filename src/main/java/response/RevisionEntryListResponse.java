/*
 * Holds TableRevision elements from the JSON "data" array; getData returns the raw list, leaving
 * element casts to callers.
 */
package response;

import com.google.gson.annotations.SerializedName;
import com.norrevik.fabikds.model.TableRevision;

import java.util.ArrayList;

public class RevisionEntryListResponse extends RestResponse {

    @SerializedName("data")
    private ArrayList<TableRevision> data;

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
