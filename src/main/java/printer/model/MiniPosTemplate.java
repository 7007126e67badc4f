/*
 * Bill settings with a logo string that getMiniTemplate fills from the manager's logo.
 */
package printer.model;

import com.google.gson.annotations.SerializedName;

public class MiniPosTemplate extends BillExtraData {

    @SerializedName("logo")
    private String logo = "";

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
