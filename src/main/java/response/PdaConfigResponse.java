/*
 * Gson reads one PdaInfo from the JSON "data" key; getData returns it directly without consulting
 * isError.
 */
package response;

import com.norrevik.fabikds.model.pda.PdaInfo;
import com.google.gson.annotations.SerializedName;

public class PdaConfigResponse extends RestResponse {

    @SerializedName("data")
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
