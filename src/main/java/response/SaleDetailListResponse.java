/*
 * Holds Sale elements from the JSON "data" array; getData calls UserSession.onRequestError when
 * isError is true, then returns the raw list.
 */
package response;

import com.norrevik.fabikds.model.sale.Sale;
import com.google.gson.annotations.SerializedName;
import session.UserSession;

import java.util.ArrayList;

public class SaleDetailListResponse extends RestResponse {

    @SerializedName("data")
    private ArrayList<Sale> data;

    /**
     * @return the data
     */
    public ArrayList getData() {
        if(isError()){
            UserSession.onRequestError();
        }
        return data;
    }

    @Override
    public String toString() {

        return "RestAllDmSaleDetail [data=" + data + "] error " + getError();

    }
}
