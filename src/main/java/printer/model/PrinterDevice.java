/*
 * Describes one configured printer as a serializable record bound to JSON keys: how it is reached
 * (USB ids, IP and port, or another connection type), what it prints, and optional label settings
 * held in extraData. The connection type string drives getConnectionKey and the device predicates,
 * and several getters read through extraData. The extra data can be set directly or parsed from
 * JSON with the application's shared Gson instance.
 */
package printer.model;

import android.text.TextUtils;

import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.util.IdGenerator;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PrinterDevice implements Serializable {
    /**
     * Each new instance starts with a freshly generated id until setPrinterDeviceId replaces it.
     */
    @SerializedName("printer_device_id")
    private String printerDeviceId = IdGenerator.generatePrinterName();
    @SerializedName("ip")
    private String ip;
    @SerializedName("printer_name")
    private String printerName;
    /**
     * The port defaults to 9100 and is not part of getConnectionKey, which keys network devices by
     * IP alone.
     */
    @SerializedName("port")
    private int port = 9100;
    /**
     * The type defaults to PRINT_HS; setType also turns printOrder on when the type is
     * PRINT_LABLE.
     */
    @SerializedName("type")
    private String type = "PRINT_HS";
    @SerializedName("print_order")
    private boolean printOrder = false;
    @SerializedName("product_id")
    private int productId;
    @SerializedName("vendor_id")
    private int vendorId;
    /**
     * The connection type starts as Usb and is matched case-sensitively against Usb, Wifi, KDS,
     * B06MINI and Sunmi by the methods below.
     */
    @SerializedName("type_printer")
    private String typeConnected = "Usb";
    @SerializedName("extra_data")
    private LabelInfo extraData;
    @SerializedName("device_code")
    private String deviceCode;

    public void setExtraData(LabelInfo extraData) {
        this.extraData = extraData;
    }

    /**
     * If parsing throws, the exception is printed and swallowed. The earlier extraData value stays
     * in place because the assignment never runs.
     */
    public void setExtraDataFromJson(String json) {
        try {
            this.extraData = App.getInstance().getGson().fromJson(json,LabelInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public LabelInfo getExtraData() {
        return extraData;
    }

    /**
     * This getter and the next two require extraData to be set; unlike getExtraWidth and
     * getDelayMillis, they have no null check.
     */
    public int getExtraNumber() {
        return extraData.getHightQuality();
    }

    public String getExtraAddress(){
        return extraData.getEndpointId();
    }

    public String getExtraCode(){
        return extraData.getIdentifyPrinter();
    }

    public String getExtraJson(){
        return App.getInstance().getGson().toJson(extraData);
    }

    /**
     * Returns the rotatePaper value from extraData, or 0 when none is set.
     */
    public int getExtraWidth(){
        if (extraData==null) return 0;
        return extraData.getRotatePaper();
    }

    /**
     * For example, vendorId 5455 and productId 5455 over Usb return 500. The same ids with
     * typeConnected Wifi skip that branch and read screenWidth from extraData.
     */
    public int getDelayMillis() {
        // USB devices reporting vendor and product id 5455 always get a fixed 500-dot paper
        // width, whatever extraData says.
        if (isSpecialIds(vendorId, productId) && "Usb".equals(typeConnected)) {
            return 500;
        }
        // With no extra data this is 0, and the driver falls back to its default width.
        if (extraData==null) return 0;
        return extraData.getScreenWidth();
    }

    public static boolean isSpecialIds(int vendorId, int productId) {
        // Both ids must equal 5455; a match on only one of them returns false.
        return vendorId == 5455 && productId == 5455;
    }

    public String getPrinterDeviceId() {
        return printerDeviceId;
    }

    public String getIp() {
        return ip;
    }

    public String getPrinterName() {
        return printerName;
    }

    public int getPort() {
        return port;
    }

    public String getType() {
        return type;
    }

    public boolean isPrintOrderEnabled() {
        return printOrder;
    }

    /**
     * Encodes printOrder as 1 or 0; setPrintOrderFlag reverses the mapping.
     */
    public int getPrintOrderFlag() {
        return printOrder ? 1 : 0;
    }

    public void setPrinterDeviceId(String printerDeviceId) {
        this.printerDeviceId = printerDeviceId;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setPrintOrder(boolean printOrder) {
        this.printOrder = printOrder;
    }

    public void setPrintOrderFlag(int flag) {
        // Only exactly 1 means true; 0, 2 or -1 all clear printOrder.
        this.printOrder = flag == 1;
    }

    public void setType(String type) {
        this.type = type;
        // Choosing the label type forces printOrder on. Any other type leaves printOrder as it
        // was, so switching away from PRINT_LABLE does not clear it.
        if ("PRINT_LABLE".equals(type)) {
            this.printOrder = true;
        }
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setTypeConnected(String typeConnected) {
        this.typeConnected = typeConnected;
    }

    public void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }

    public String getConnectionKey() {
        // A USB key joins the product id, vendor id, extra code and extra address; for example
        // productId 20, vendorId 30, code "P1" and address "E" give "Usb2030P1E". This branch
        // needs extraData to be non-null.
        if ("Usb".equals(typeConnected)) {
            return typeConnected + productId + vendorId + this.getExtraCode() + this.getExtraAddress();
        } else if ("Wifi".equals(typeConnected)) {
            return typeConnected + ip;
        } else if ("KDS".equals(typeConnected)) {
            return typeConnected + ip;
        }
        // Any other type, such as B06MINI or Sunmi, returns the bare type string, so all devices
        // of that type share one key.
        return typeConnected;
    }

    public int getProductId() {
        return productId;
    }

    public String getTypeConnected() {
        return typeConnected;
    }

    public int getVendorId() {
        return vendorId;
    }

    public boolean isB06Mini() {
        return "B06MINI".equals(typeConnected);
    }

    public boolean isKdsDevice() {
        if ("KDS".equals(typeConnected)) {
            return true;
        }
        return false;
    }

    public boolean isPrintLabel() {
        if ("PRINT_LABLE".equals(type)) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "DmPrinterDevice{" +
                "tyeConnected='" + typeConnected + '\'' +
                ", id='" + printerDeviceId + '\'' +
                ", namePrinter='" + printerName + '\'' +
                ", type='" + type + '\'' +
                ", productId=" + productId +
                ", vendorId=" + vendorId +
                ", ipConnect='" + ip + '\'' +
                ", portPrinter=" + port +
                ", isPrintOder=" + printOrder +
                ", dmExtraPrinterDevice=" + extraData +
                '}';
    }

    public boolean isLabel5x3() {
        if (extraData != null) {
            // Both label-size checks return false when no extra data is set, and the size string
            // must match exactly, including case.
            return "LABEL5x3".equals(extraData.getSizeLabel());
        }
        return false;
    }

    public boolean isLabel6x4() {
        if (extraData != null) {
            return "LABEL6x4".equals(extraData.getSizeLabel());
        }
        return false;
    }

    public boolean isWifiConnected() {
        // True only when an IP is present and the type is Wifi; the printer itself is not probed.
        return !TextUtils.isEmpty(ip) && "Wifi".equals(typeConnected);
    }

    public boolean isSunmi() {
        return "Sunmi".equals(typeConnected);
    }
}
