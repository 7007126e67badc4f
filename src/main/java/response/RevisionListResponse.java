/*
 * Holds TableRecord elements from the JSON "data" array; getData returns the raw list directly,
 * null if absent.
 */
package response;

import com.google.gson.annotations.SerializedName;
import model.TableRecord;

import java.util.ArrayList;

public class RevisionListResponse extends RestResponse {

    @SerializedName("data")
    private ArrayList<TableRecord> data;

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
