/*
 * Label printer settings serialized by Gson under snake_case keys: name, printer identity and
 * endpoint, label dimensions and offsets as strings, paper rotation, sheet number, command and
 * feed delays, quality and a list of DmItemType categories. Defaults come from field initializers
 * and the constructor, which Gson also runs, so keys missing from stored JSON keep them. The label
 * width and height getters fill themselves from BasePrinterDriver values chosen by sizeLabel, and
 * getGabLabel substitutes "3" when gabLabel is empty.
 */
package printer.model;

import android.text.TextUtils;

import com.norrevik.fabikds.model.item.DmItemType;
import com.melritor.driver.BasePrinterDriver;

import java.io.Serializable;
import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class LabelInfo implements Serializable {

    @SerializedName("device_name")
    private String deviceName;

    @SerializedName("endpoint_id")
    private String endpointId;

    @SerializedName("h_size_label")
    private String hSizeLabel;

    @SerializedName("he_label")
    private String heLabel;

    @SerializedName("identify_printer")
    private String identifyPrinter;

    /**
     * Created empty in the constructor; getListCategories returns this same list, so changes made
     * through it alter this object.
     */
    @SerializedName("list_categories")
    private ArrayList<DmItemType> listCategories;

    @SerializedName("w_size_label")
    private String wSizeLabel;

    @SerializedName("wi_label")
    private String wiLabel;

    /**
     * Matches the value getGabLabel returns when the field is empty or null.
     */
    @SerializedName("gab_label")
    private String gabLabel = "3";

    @SerializedName("hight_quality")
    private int hightQuality = 0;

    @SerializedName("x_label")
    private String xLabel = "0";

    @SerializedName("y_label")
    private String yLabel = "0";

    @SerializedName("hash_order")
    private boolean hashOrder = false;

    /**
     * Decides which driver values fill the width and height getters; only the exact string
     * LABEL4x3 selects defaultWidth and defaultHeight.
     */
    @SerializedName("size_label")
    private String sizeLabel = "LABEL4x3";

    @SerializedName("screen_width")
    private int screenWidth = 0;

    @SerializedName("rotate_paper")
    private int rotatePaper = 1;

    /**
     * No default, so it stays null until set, and toString then prints 'null'.
     */
    @SerializedName("printer_position")
    private String printerPosition;

    @SerializedName("sheet_number")
    private int sheetNumber = 0;

    @SerializedName("time_delay_command")
    private long timeDelayCommand = 0;

    @SerializedName("beep_beep")
    private int beepBeep = 0;

    @SerializedName("total_feed_in_delay")
    private int totalFeedInDelay = 0;

    public LabelInfo() {
        this.deviceName = "";
        this.identifyPrinter = "";
        this.endpointId = "";
        // Width and height labels start empty so that their getters fill in driver values on first
        // read.
        this.wSizeLabel = "";
        this.hSizeLabel = "";
        // heLabel and wiLabel start as the strings "220" and "400".
        this.heLabel = "220";
        this.wiLabel = "400";
        this.listCategories = new ArrayList<>();
    }

    public String getEndpointId() {
        return this.endpointId;
    }

    public String getGabLabel() {
        // A setter or stored JSON can leave gabLabel null or empty; both read as "3" without
        // changing the field.
        if (TextUtils.isEmpty(this.gabLabel)) {
            return "3";
        }
        return this.gabLabel;
    }

    public String getHeLabel() {
        return this.heLabel;
    }

    public int getHightQuality() {
        return this.hightQuality;
    }

    public String getIdentifyPrinter() {
        return this.identifyPrinter;
    }

    public ArrayList getListCategories() {
        return this.listCategories;
    }

    public String getPrinterPosition() {
        return this.printerPosition;
    }

    public int getRotatePaper() {
        return this.rotatePaper;
    }

    public int getScreenWidth() {
        return this.screenWidth;
    }

    public int getSheetNumber() {
        return this.sheetNumber;
    }

    public String getSizeLabel() {
        return this.sizeLabel;
    }

    public long getTimeDelayCommand() {
        return this.timeDelayCommand;
    }

    public void setTotalFeedInDelay(int val) {
        this.totalFeedInDelay = val;
    }

    public int getTotalFeedInDelay() {
        return this.totalFeedInDelay;
    }

    public void setHSizeLabel(String hSizeLabel) {
        this.hSizeLabel = hSizeLabel;
    }

    public void setWSizeLabel(String wSizeLabel) {
        this.wSizeLabel = wSizeLabel;
    }

    // When unset, the driver default for the current label size is stored and returned.
    public String getHSizeLabel() {
        if (TextUtils.isEmpty(this.hSizeLabel)) {
            // With sizeLabel "LABEL4x3", hSizeLabel becomes BasePrinterDriver.defaultHeight; with
            // any other size, or null, it becomes defaultDensity. The value is stored, so a later
            // setSizeLabel does not change it until setHSizeLabel("") empties it again.
            this.hSizeLabel = "LABEL4x3".equals(this.sizeLabel) ? BasePrinterDriver.defaultHeight : BasePrinterDriver.defaultDensity;
        }
        return this.hSizeLabel;
    }

    // When unset, the driver default for the current label size is stored and returned.
    public String getWSizeLabel() {
        if (TextUtils.isEmpty(this.wSizeLabel)) {
            // With sizeLabel "LABEL4x3", wSizeLabel becomes defaultWidth; otherwise defaultSpeed.
            // The value is stored, so it stays fixed until setWSizeLabel empties it.
            this.wSizeLabel = "LABEL4x3".equals(this.sizeLabel) ? BasePrinterDriver.defaultWidth : BasePrinterDriver.defaultSpeed;
        }
        return this.wSizeLabel;
    }

    public String getXLabel() {
        return this.xLabel;
    }

    public String getYLabel() {
        return this.yLabel;
    }

    public void setGabLabel(String gabLabel) {
        this.gabLabel = gabLabel;
    }

    public void setHashOrder(boolean hashOrder) {
        this.hashOrder = hashOrder;
    }

    public void setHeLabel(String heLabel) {
        this.heLabel = heLabel;
    }

    @Override
    public String toString() {
        // Includes only hash order, position, sheet number, size and categories; dimensions,
        // offsets and printer identity are left out.
        return "DmExtraPrinterDevice{hashOrder=" + this.hashOrder + ", printerPosition='" + this.printerPosition + "', sheetNumber=" + this.sheetNumber + ", sizeLabel='" + this.sizeLabel + "', listCategories=" + this.listCategories + '}';
    }

    public void setIdentifyPrinter(String identifyPrinter) {
        this.identifyPrinter = identifyPrinter;
    }

    public void setRotatePaper(int rotatePaper) {
        this.rotatePaper = rotatePaper;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setSheetNumber(int sheetNumber) {
        this.sheetNumber = sheetNumber;
    }

    public void setSizeLabel(String sizeLabel) {
        this.sizeLabel = sizeLabel;
    }

    public void setTimeDelayCommand(long timeDelayCommand) {
        this.timeDelayCommand = timeDelayCommand;
    }
}
