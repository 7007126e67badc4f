/*
 * Carries OrderSaleDetail elements from the JSON "data" array; unlike most sibling responses it
 * has a setter and getData performs no error check.
 */
package response;

import com.norrevik.fabikds.model.sale.OrderSaleDetail;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrderSaleDetailResponse extends RestResponse {

    @SerializedName("data")
    private ArrayList<OrderSaleDetail> data;

    /**
     * @return the data
     */
    public ArrayList getData() {
        return data;
    }

    /**
     * @param data the data to set
     */
    public void setData(ArrayList data) {
        // Takes a raw ArrayList and stores that same reference, so any element type is accepted
        // and later caller changes show through.
        this.data = data;
    }

    @Override
    public String toString() {

        return "DmOrderSaleDetail [data=" + data + "] error " + getError();

    }
}
