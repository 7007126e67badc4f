package printer.model;

import json.SerializedName;

/**
 * BillExtraData plus a logo string, empty by default.
 */
public class BillTemplate4 extends BillExtraData {

    @SerializedName("logo")
    private String logo = "";
}
