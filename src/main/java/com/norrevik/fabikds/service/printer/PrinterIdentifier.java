/*
 * Builds a readable label for a USB printer from its vendor and product ids, using two
 * fingerprints to tell apart models that share the same ids. deviceHash fingerprints the
 * serialized device and endpointHash fingerprints the endpoints of one interface. describePrinter
 * compares both against fixed hashes, and when neither matches it prints them in the label so a
 * new unit can be told apart later.
 */
package com.norrevik.fabikds.service.printer;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import com.norrevik.fabikds.app.App;

import org.json.JSONException;
import org.json.JSONObject;

public class PrinterIdentifier {


    /**
     * Fingerprints compared by describePrinter; the device hashes are tried before the endpoint
     * hashes, and a match on either one selects the model text.
     */
    private static String itp5DeviceHash = "201730931";
    private static String itp3300DeviceHash = "1353298738";
    private static String itp5EndpointHash = "-69317127";
    private static String itp3300EndpointHash = "-96723420";
    private static int internalPrinterProductId = 30016;
    private static int internalPrinterVendorId = 1155;

    public static String describePrinter(int productId, int vendorId, UsbDevice device) {
        if (vendorId == internalPrinterVendorId && productId == internalPrinterProductId) {
            return "Internal Printer";
        } else {
            // The trailing endpoint suffix binds only to the else-branch of this outer test, so
            // the 7358, 5455 and generic labels all end with the endpoint hash and a closing
            // parenthesis, while the 4070 branch builds its own. Every path past the first test
            // reads interface 0, so the device must expose at least one interface.
            return vendorId == 4070 && productId == 33054
                    ? (itp5DeviceHash.equals(deviceHash(device))
                    ? "iTP5 Printer/ iTP 3300 Printer (iTP5 Printer)"
                    : (itp3300DeviceHash.equals(deviceHash(device))
                    ? "iTP5 Printer/ iTP 3300 Printer (iTP 3300)"
                    : (itp5EndpointHash.equals(endpointHash(device.getInterface(0)))
                    ? "iTP5 Printer/ iTP 3300 Printer (iTP5 Printer)"
                    : (itp3300EndpointHash.equals(endpointHash(device.getInterface(0)))
                    ? "iTP5 Printer/ iTP 3300 Printer (iTP 3300)"
                    : "iTP5 Printer/ iTP 3300 Printer Id(" + deviceHash(device)
                    + " - EndPoint " + endpointHash(device.getInterface(0)) + "  )"))))
                    : (vendorId == 7358 && productId == 2
                    ? "iTP8 Printer Id(" + deviceHash(device)
                    : (vendorId == 5455 && productId == 5455
                    ? "iTP080 Printer Id(" + deviceHash(device)
                    : device.getProductName() + " - Name Port :[" + device.getDeviceName() + "] Id(" + deviceHash(device) + ") - " + device.getManufacturerName()))


                    + " - EndPoint " + endpointHash(device.getInterface(0)) + "  )";
        }

    }

    public static String endpointHash(UsbInterface usbInterface) {
        String hash = "";

        for (int i = 0; i < usbInterface.getEndpointCount(); ++i) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            // Each endpoint adds its address, max packet size, attributes and interval as digits
            // with no separator, and the whole string is then reduced with String.hashCode.
            hash = hash + endpoint.getAddress() + endpoint.getMaxPacketSize() + endpoint.getAttributes() + endpoint.getInterval();
        }

        hash = "" + hash.hashCode();
        return hash;
    }

    public static String deviceHash(UsbDevice usbDevice) {
        try {
            // The device is serialized with the app's Gson, then the name and endpoint fields are
            // dropped so the hash depends only on the remaining fields.
            JSONObject jsonObject = new JSONObject(App.getInstance().getGson().toJson(usbDevice));
            jsonObject.remove("mName");
            jsonObject.remove("mEndpoints");
            String jsonString = jsonObject.toString();
            return "" + jsonString.hashCode();
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON parse failure yields an empty string, which matches none of the fixed hashes
            // in describePrinter.
            return "";
        }
    }
}
