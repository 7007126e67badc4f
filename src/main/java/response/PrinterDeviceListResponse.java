/*
 * Holds PrinterDevice elements from the JSON "data" array; getData notifies UserSession when
 * isError reports true, then returns the raw list.
 */
package response;

import com.google.gson.annotations.SerializedName;
import printer.model.PrinterDevice;
import session.UserSession;

import java.util.ArrayList;

public class PrinterDeviceListResponse extends RestResponse {

    @SerializedName("data")
    private ArrayList<PrinterDevice> data;

    /**
     * @return the data
     */
    public ArrayList getData() {
        if(isError()){
            // Only reachable if isError is overridden, since the base version returns false.
            UserSession.onRequestError();
        }
        return data;
    }


    @Override
    public String toString() {

        return "RestDmPrinterDevice [data=" + data + "] error " + getError();

    }
}
