/*
 * Holds Promotion elements from the JSON "data" array; getData returns them as a raw ArrayList,
 * null when the key was absent.
 */
package response;

import com.google.gson.annotations.SerializedName;
import app.model.promotion.Promotion;

import java.util.ArrayList;

public class PromotionListResponse extends RestResponse {

    @SerializedName("data")
    private ArrayList<Promotion> data;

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
