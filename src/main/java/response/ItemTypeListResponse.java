/*
 * Gson fills data with DmItemType elements from the JSON "data" array.
 */
package response;

import com.norrevik.fabikds.model.item.DmItemType;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ItemTypeListResponse extends RestResponse {

    @SerializedName("data")
    private ArrayList<DmItemType> data;

    /**
     * @return the data
     */
    public ArrayList getData() {
        isError();
        // Raw ArrayList return type, so callers cast elements to DmItemType; null if the key was
        // absent.
        return data;
    }

    @Override
    public String toString() {

        return "RestAllDmItem [data=" + data + "] error " + getError();

    }
}
