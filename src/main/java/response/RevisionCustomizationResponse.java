package response;

import com.norrevik.fabikds.model.customization.CustomizationGroup;
import json.JsonKey;

import java.util.ArrayList;

/**
 * Reply whose "data" field is a list of customization groups.
 */
public class RevisionCustomizationResponse extends RestResponse {

    @JsonKey("data")
    private ArrayList<CustomizationGroup> data;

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
