package response;

import json.JsonKey;
import tracking.TrackItem;

/**
 * Reply with a tracking item as "data", exposed only through toString.
 */
public class TrackingResponse extends RestResponse {

    @JsonKey("data")
    private TrackItem data;

    @Override
    public String toString() {

        return "DmWraptTracking [data=" + data + "] error " + getError();

    }
}
