/*
 * Supplies HTML fragments and titles for order receipts, built from a Sale and the store settings.
 * itemsRows emits one table row per sale line, with its toppings and sub-toppings nested in the
 * name cell. unitHeaderCell and wrapCell add a unit column only when the store leaves it enabled,
 * which keeps the header and the rows aligned. footerHtml leaves a #bottom marker for the caller
 * to replace, and the two title builders pick a table or source name and may append the bill
 * number.
 */
package com.norrevik.fabikds.service.printer.baserendeer;

import android.text.TextUtils;

import app.database.SourceDao;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.model.SourceInfo;
import com.norrevik.fabikds.model.sale.Sale;
import com.norrevik.fabikds.model.sale.SaleDetail2;
import com.norrevik.fabikds.model.sale.SaleTopping;
import com.norrevik.fabikds.util.CurrencyFormatter;

import java.util.Iterator;

import printer.model.LogoFile;

public class ReceiptHtmlHelper {


    protected static final String TAG = "com.norrevik.fabikds.service.printer.baserendeer.a";
    public static String backgroundLogoLabel() {
        // Returns the stored path, or an empty string when none was saved.
        String logoPath = App.getInstance().getPreferences().getString("BG_LOGO_LABEL", "");

        if (!TextUtils.isEmpty(logoPath)) {
            return logoPath;
        }
        return "";
    }
    protected static String unitHeaderCell() {

        // A zero disable flag means the unit column is shown; wrapCell tests the same flag, so the
        // header and the cells stay in step.
        if (App.getInstance().getOrderManager().getStore().getExtraOrderNote().getDisableUnitInOrderNote() == 0)
            return "<th  >" + App.getInstance().getString2(R.string.don_vi_tinh) + "</th>\n";
        return "";
    }

    public static String footerHtml() {
        LogoFile logo = App.getInstance().getOrderManager().getStore().getExtraLabel();

        // With custom text, the #bottom line is lifted 30px to leave room for the text pinned 5px
        // above the bottom.
        return TextUtils.isEmpty(logo.getCustomText()) ? "<div style=\"font-size: 20px; padding-left:5px;   position: absolute;bottom: 0;right: 0;left: 0; \" >#bottom</div>" : "<div style=\"font-size: 20px; padding-left:5px;   position: absolute;bottom: 30px;right: 0;left: 0; \" >#bottom</div><div style=\"font-size: 16px; padding-left:5px; position: absolute; bottom: 5px;\">" + logo.getCustomText() + "</div>\n";
    }

    protected static double computeLineTotal(SaleDetail2 item) {
        double subtotal = 0.0D;

        SaleTopping topping;
        // Sums price times raw quantity over the direct toppings only; the item's own price and
        // any sub-toppings are not counted. Two toppings at 5 × 2 and 3 × 1 give 13.
        for (Iterator iterator = item.getToppings().iterator(); iterator.hasNext(); subtotal += topping.getPriceOrg() * topping.getRawQuantity()) {
            topping = (SaleTopping) iterator.next();
        }

        return subtotal;
    }

    protected static String wrapCell(String value) {
        return App.getInstance().getOrderManager().getStore().getExtraOrderNote().getDisableUnitInOrderNote() == 0 ? "<td >" + value + "</td>" : "";
    }

    protected static String htmlText(String value) {
        // Encoding goes through TextUtils.htmlEncode, so characters such as < and & in names and
        // notes print as text; null passes through as null.
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    protected static String itemsRows(Sale sale) {
        String rows = "";

        for (Iterator iterator = sale.getSaleDetails().iterator(); iterator.hasNext(); ) {
            SaleDetail2 item = (SaleDetail2) iterator.next();
            String itemLine = htmlText(item.getItemName());
            String qty = CurrencyFormatter.formatNumber(item.getQuantity());
            String unit = item.getUnitId();

            for (Iterator toppingIterator = item.getToppings().iterator(); toppingIterator.hasNext(); ) {
                SaleTopping topping = (SaleTopping) toppingIterator.next();
                // Toppings are indented four spaces with a dash and sub-toppings ten spaces with a
                // plus, each followed by its bold quantity and an optional note line.
                itemLine = itemLine + "<br>&nbsp;&nbsp;&nbsp;&nbsp;- " + htmlText(topping.getItemName()) + "  &nbsp;&nbsp;&nbsp;&nbsp; x<span style=\"font-weight: bold; font-size: 1.2em;\">" + CurrencyFormatter.formatNumber(topping.getQuantity()) + " </span>";
                if (!TextUtils.isEmpty(topping.getNote())) {
                    itemLine = itemLine + "<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + App.getInstance().getString2(R.string.note) + ": " + htmlText(topping.getNote());
                }

                // Unit ids gather in one cell, separated by <br>, in the same order as the item,
                // topping and sub-topping names.
                unit = unit + "<br>" + topping.getUnitId();
                Iterator subIterator = topping.getSubToppings().iterator();

                while (subIterator.hasNext()) {
                    SaleTopping sub = (SaleTopping) subIterator.next();
                    itemLine = itemLine + "<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;+ " + htmlText(sub.getItemName()) + "  &nbsp;&nbsp;&nbsp;&nbsp;x<span style=\"font-weight: bold; font-size: 1.2em;\">" + CurrencyFormatter.formatNumber(sub.getQuantity()) + " </span>";
                    if (!TextUtils.isEmpty(sub.getNote())) {
                        itemLine = itemLine + "<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + App.getInstance().getString2(R.string.note) + ": " + htmlText(sub.getNote());
                    }

                    unit = unit + "<br>" + sub.getUnitId();
                }
            }

            // The #delete marker inside the span is replaced below with either nothing or a
            // line-through style.
            String itemHeader = "<tr> <td ><span #delete >\n" + itemLine + " </span>" + (!TextUtils.isEmpty(item.getNote()) ? "<br>" + App.getInstance().getString2(R.string.note) + ": " + htmlText(item.getNote()) : "") + "</td>\n<td style=\"min-width: 100px; text-align: center\" valign=\"top\">\n" + qty + "</td>" + wrapCell(unit) + "</tr>";
            // Cancelled items (zero or negative quantity) are struck through
            rows = rows + (item.getQuantity() > 0.0D ? itemHeader.replace("#delete", "") : itemHeader.replace("#delete", "style=\"text-decoration: line-through;\""));
        }

        return rows;
    }

    public static String buildReceiptTitle(Sale sale) {
        String title = sale.getTableName();
        if (TextUtils.isEmpty(title)) {
            if (TextUtils.isEmpty(sale.getSourceDeli())) {
                // An empty source code is replaced with a fixed default and written back to the
                // sale before the lookup.
                sale.setSourceDeli("10000171");
            }

            SourceInfo source = SourceDao.getInstance(App.getInstance()).getSource(sale.getSourceDeli());
            if (source != null) {
                title = source.getSourceName();
            } else {
                // If the lookup finds nothing, the raw source code itself becomes the title.
                title = sale.getSourceDeli();
            }
        }

        // The bill number is appended unless the store hides it or the sale has none; table A5
        // with number 123 gives "A5 -" plus the bill label plus "123".
        if (!App.getInstance().getOrderManager().getStore().getExtraLabel().isNotShowTranno() && !TextUtils.isEmpty(sale.getTranNo())) {
            title = title + " -" + App.getInstance().getString2(R.string.context_bill) + sale.getTranNo();
        }

        return title;
    }

    /**
     * Same as buildReceiptTitle, except that the separator before the bill label is " - " with a
     * space on both sides.
     */
    public static String buildReceiptTitleWithSpaces(Sale sale) {
        String title = sale.getTableName();
        if (TextUtils.isEmpty(title)) {
            if (TextUtils.isEmpty(sale.getSourceDeli())) {
                sale.setSourceDeli("10000171");
            }

            SourceInfo source = SourceDao.getInstance(App.getInstance()).getSource(sale.getSourceDeli());
            if (source != null) {
                title = source.getSourceName();
            } else {
                title = sale.getSourceDeli();
            }
        }

        if (!App.getInstance().getOrderManager().getStore().getExtraLabel().isNotShowTranno() && !TextUtils.isEmpty(sale.getTranNo())) {
            title = title + " - " + App.getInstance().getString2(R.string.context_bill) + sale.getTranNo();
        }

        return title;
    }
}
