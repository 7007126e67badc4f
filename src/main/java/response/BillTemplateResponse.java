/*
 * Gson maps the JSON "data" key to a BackgroundLogoManager next to the inherited error; getData
 * returns it as parsed and toString prints both.
 */
package response;

import com.google.gson.annotations.SerializedName;
import printer.model.BackgroundLogoManager;

public class BillTemplateResponse extends RestResponse {

    @SerializedName("data")
    private BackgroundLogoManager data;

    /**
     * @return the data
     */
    public BackgroundLogoManager getData() {
        isError();
        return data;
    }

    @Override
    public String toString() {

        return "RestDmBillTemplate [data=" + data + "] error " + getError();

    }
}
