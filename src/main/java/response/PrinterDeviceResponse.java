/*
 * Gson reads one PrinterDevice from the JSON "data" key; toString prints it with the inherited
 * error.
 */
package response;

import com.google.gson.annotations.SerializedName;
import printer.model.PrinterDevice;

public class PrinterDeviceResponse extends RestResponse {

    @SerializedName("data")
    private PrinterDevice data;


    @Override
    public String toString() {

        return "RestDmPrinterDevice [data=" + data + "] error " + getError();

    }
}
