/*
 * Describes one serializable print request with fields bound to JSON keys: an action string, a
 * sale built from the caller's sale, the target printer, and optional payloads for QR codes, table
 * moves and barcode items. Each is-predicate compares the action with one fixed string.
 * canPrintDocument tests the action against a larger set of document actions. isKdsPrinter defers
 * to the assigned printer.
 */
package printer.model;

import com.norrevik.fabikds.model.item.MenuItem2;
import com.norrevik.fabikds.model.sale.Sale;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PrintJob implements Serializable {
    public static String SPLIT_ORDER = "SPLIT_ORDER";

    /**
     * Serialized under the key id_action, this defaults to the construction time in epoch
     * milliseconds and can be replaced through setCreatedTime.
     */
    @SerializedName("id_action")
    private long createdTime = System.currentTimeMillis();
    @SerializedName("action")
    private String action;
    @SerializedName("content")
    private Sale saleSnapshot;
    /**
     * The label count is kept as text and starts at "1".
     */
    @SerializedName("number_label")
    private String labelCount = "1";
    @SerializedName("printer")
    private PrinterDevice printer;
    @SerializedName("qr_code")
    private String qrCode;

    @SerializedName("saleLogic")
    private Sale sale;
    @SerializedName("move_table")
    private String moveTable;

    @SerializedName("export_barcode")
    private MenuItem2 barcodeItem;

    public String getAction() {
        return action;
    }

    public Sale getSaleSnapshot() {
        return saleSnapshot;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public PrinterDevice getPrinter() {
        return printer;
    }

    public boolean isOpenDrawer() {
        return "OPEN_DRAWER".equals(action);
    }

    public boolean isPrintShiftReport() {
        return "PRINT_SHIFT_REPORT".equals(action);
    }

    public boolean isPrintBill() {
        return "PRINT_BILL".equals(action) ;
    }

    public boolean isPrintLabel() {
        return "PRINT_LABLE".equals(action);
    }

    public boolean isPrintOrder() {
        return "PRINT_ORDER".equals(action);
    }

    public boolean isPrinterTest() {
        return "PRINTER_TEST".equals(action);
    }

    public boolean isPrinterSwitchTable() {
        return "PRINTER_SWITCH_TABLE".equals(action);
    }

    public boolean isKdsPrinter() {
        // A job with no printer assigned is never a KDS job.
        if (null == printer) {
            return false;
        }
        return printer.isKdsDevice();
    }

    /**
     * Only the eleven listed actions count as documents, so PRINT_ORDER, PRINT_LABLE and
     * OPEN_DRAWER all return false here; a null action also gives false because equals is called
     * on each literal.
     */
    public boolean canPrintDocument() {
        return "PRINT_BILL".equals(action) ||
                "PRINT_SHIFT_REPORT".equals(action) ||
                "PRINT_TEMPRICE".equals(action) ||
                "PRINT_FOODCHECK".equals(action) ||
                "PRINT_REPORT_OVERVIEW".equals(action) ||
                "PRINT_REPORT_OVERVIEW_AEON".equals(action) ||
                "PRINT_VIETQR".equals(action) ||
                "PRINT_QR".equals(action) ||
                "PRINT_CASH_IN_OUT".equals(action) ||
                "PRINT_TRANSACTION_DEBT".equals(action) ||
                "PRINT_CHECK_SHEET".equals(action);
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setPrinter(PrinterDevice printer) {
        this.printer = printer;
    }

    /**
     * Stores new Sale(sale) in saleSnapshot rather than the given reference; the sale field,
     * printer and payload fields stay null.
     */
    public PrintJob(Sale sale, String action) {
        this.saleSnapshot = new Sale(sale);
        this.action = action;
    }

    public PrintJob(String action) {
        this.action = action;
    }

    /**
     * Leaves action null, so every is-predicate and canPrintDocument return false.
     */
    public PrintJob() {
    }
}
