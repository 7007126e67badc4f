package response;

import json.JsonKey;
import revision.RevisionEntry;

import java.util.ArrayList;

/**
 * Reply whose "data" field is a list of revision entries.
 */
public class RevisionEntryListResponse extends RestResponse {

    @JsonKey("data")
    private ArrayList<RevisionEntry> data;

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
