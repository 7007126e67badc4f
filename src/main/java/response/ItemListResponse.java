/*
 * Gson fills data with MenuItem2 elements from the JSON "data" array; toString prints the list and
 * the inherited error.
 */
package response;

import com.norrevik.fabikds.model.item.MenuItem2;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ItemListResponse extends RestResponse {

    @SerializedName("data")
    private ArrayList<MenuItem2> data;

    /**
     * @return the data
     */
    public ArrayList getData() {
        isError();
        // Returned as a raw ArrayList, so callers cast elements to MenuItem2; null when the JSON
        // had no data key.
        return data;
    }

    @Override
    public String toString() {

        return "RestAllDmItem [data=" + data + "] error " + getError();

    }
}
