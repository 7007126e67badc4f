package response;

import com.norrevik.fabikds.model.pda.PdaInfo;
import json.JsonKey;

/**
 * Reply whose "data" field is a single PdaInfo object.
 */
public class PdaConfigResponse extends RestResponse {

    @JsonKey("data")
    private PdaInfo data;

    /**
     * @return the data
     */
    public PdaInfo getData() {
        return data;
    }

    @Override
    public String toString() {

        return "RestDmConfigPdaNet [data=" + data + "] error " + getError();

    }
}
