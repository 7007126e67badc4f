package response;

import json.JsonKey;
import printer.model.BackgroundLogoManager;

/**
 * Reply whose "data" field is a single BackgroundLogoManager.
 */
public class BillTemplateResponse extends RestResponse {

    @JsonKey("data")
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
