/*
 * Bill settings with its own logo string, empty by default.
 */
package printer.model;

import com.google.gson.annotations.SerializedName;

public class BillTemplate4 extends BillExtraData {

    @SerializedName("logo")
    private String logo = "";
}
