/*
 * Builds printable HTML pages for label and receipt printers and passes each one, with a render
 * width, to RenderRequest.create. The four label methods share one pipeline. Label-size flags on
 * the PrinterDevice pick a frame height and width, and an optional per-printer LabelInfo can
 * override the height. A small style block then sets that height, a 0 or 180 degree rotation and
 * an optional background logo on the #myDiv frame. Each label method then fills a #topping
 * placeholder with a " + "-joined topping list and an optional note, reading store-wide label
 * settings through the App singleton. renderSelfTest and renderDeviceInfo print the printer's own
 * details, renderReturnSlip prints a table of a sale's items, and every method is static with no
 * state of its own.
 */
package com.norrevik.fabikds.service.printer.baserendeer;

import android.text.TextUtils;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.model.item.DmItemType;
import com.norrevik.fabikds.model.sale.Sale;
import com.norrevik.fabikds.model.sale.SaleDetail2;
import com.norrevik.fabikds.model.sale.SaleInfo;
import com.norrevik.fabikds.model.sale.SaleTopping;
import com.norrevik.fabikds.util.AppLogger;
import com.norrevik.fabikds.util.AppUtils;
import com.norrevik.fabikds.util.CurrencyFormatter;
import com.norrevik.fabikds.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

import store.StoreInfo;
import printer.model.LabelInfo;
import printer.model.LogoFile;
import printer.model.PrinterDevice;
import printer.model.OrderNoteSettings;

/**
 * Holds only static render methods; htmlText, footerHtml, backgroundLogoLabel, buildReceiptTitle,
 * unitHeaderCell, itemsRows, computeLineTotal and TAG are not declared here and are inherited from
 * ReceiptHtmlHelper or its ancestors.
 */
public class ReceiptRenderer extends ReceiptHtmlHelper {

    /**
     * Renders the label for one sale line: a header row holding tableString, the line's item name
     * in bold, the line's toppings and note, then footerHtml, all inside the rotated frame.
     * totalPrice, totalPriceOld and temp only feed the price text chosen near the end, while the
     * PrinterDevice decides size and rotation.
     */
    public static RenderRequest renderSaleBill( Sale sale, double totalPrice, double totalPriceOld, SaleDetail2 saleDetail,String tableString, String temp, PrinterDevice printerDevice) {
        // Frame size comes from the label flags in a fixed order. A 5x3 label gives height "260"
        // and width 400, and anything else gives "220" and 300. The 6x4 check runs afterwards, so
        // a device reporting both flags ends with "300" and 400.
        boolean pr5x3 = printerDevice.isLabel5x3();
        int width = 400;
        // defaultHeight serves twice: as the fallback when LabelInfo carries an empty height, and
        // as the fixed 220px height of the body element, which does not follow the chosen label
        // size; only #myDiv gets heightScreen.
        String defaultHeight = "220";
        String heightScreen = "";
        if (pr5x3){
            heightScreen = "260";
            width = 400;
        }else {
            heightScreen = "220";
            width = 300;
        }
        boolean pr6x4 = printerDevice.isLabel6x4();
        if (pr6x4){
            heightScreen = "300";
            width = 400;
        }
        // A LabelInfo on the printer replaces the height whatever the size flags chose, but never
        // the width; for example a 6x4 printer whose label height is "280" renders a 280px frame
        // at width 400.
        LabelInfo dataLabel = printerDevice.getExtraData();
        if (dataLabel != null){
            String labelHeight = dataLabel.getHeLabel();
            if (!TextUtils.isEmpty(labelHeight)) {
                heightScreen = labelHeight;
            } else {
                // an empty label height falls back to the default height
                heightScreen = defaultHeight;
            }
        }
        // backgroundLogoLabel supplies a file path. The CSS block is built before the emptiness
        // check, so with an empty path the block is discarded below, #background collapses to
        // nothing and #myDiv has no background image.
        String urlImage = backgroundLogoLabel();
        String background = "  background-size: contain;\n" +
                "      background-position: center;\n" +
                "      background-repeat: no-repeat;\n" +
                "      background-image:  url(file:"+urlImage+")";
        // The template uses text placeholders: "#HE" sits directly before "px" and "#value" before
        // "deg", so the replacements produce lines such as "height: 260px;" and "transform:
        // rotateZ(180deg);". #background sits inside the same rule block.
        String template = " <style> #myDiv {\n" +
                "  height: #HEpx;\n" +
                "  transform: rotateZ(#valuedeg);\n #background" +
                "}</style>";
        if (TextUtils.isEmpty(urlImage)){
            background = "";
        }
        // String.replace swaps every occurrence and returns a new string, so each result has to be
        // reassigned to template.
        template = template.replace("#background",background);
        template = template.replace("#HE", "" + heightScreen);

        // any non-zero value turns the label upside down
        int valueDeg = printerDevice.getExtraWidth();
        // Logs the raw configured value before it is reduced to an angle, so a stored 1 shows here
        // as 1 while the page gets 180.
        AppLogger.logVerbose(TAG, "Rote ==> "+valueDeg);
        String angle = "0";
        if (valueDeg != 0){
            angle = "180";
        }
        template = template.replace("#value", angle);

        // The page is assembled with #topping still in it; that fragment is substituted once the
        // topping list and note are known. #myDiv wraps the header, item name, toppings and
        // footer, so the height, rotation and background styled above apply to all of them.
        String body = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<meta charset=\"UTF-8\" />\n" +
                template +
                "</head>\n" +
                "<body " +
                " style=\"height:"+defaultHeight+"px; position: relative;" +
                "\" >\n" +
                " <div id=\"myDiv\">\n" +
                "<div style=\"font-size: 22px;  " +
                "border-bottom: 1px solid #000000; " +
                "padding-bottom:3px; \">" + tableString + "</div>\n" +
                "<div style=\"font-size: 24px; font-weight: bold;\">"+htmlText(saleDetail.getItemName())+"</div>\n" +

                "<div style=\"font-size: 22px; padding-left:10px;\" >#topping</div>"+
                footerHtml()+"</div>"+
                "</body>\n" +
                "</html>\n";

        // Joins the toppings into one line that starts with " + ". Every entry except the last is
        // followed by a separator chosen by the store's isToppingLineBreak flag, either "<br> + "
        // or ", + ". For toppings A and B whose quantities format as 1 and 2, topp becomes " +
        // A(1)<br> + B(2)" with line breaks on and " + A(1), + B(2)" with them off.
        int toppingSize = saleDetail.getToppings().size();
        ArrayList<SaleTopping> toppings = (saleDetail.getToppings());
        String topp = " + ";
        // Store-wide label settings from the App order manager: the topping separator, the price
        // display mode and whether customer details are added all come from this object, not from
        // the printer.
        LogoFile printerExtraData = App.getInstance().getOrderManager().getStore().getExtraLabel();
        for (int i = 0; i < toppings.size(); i++) {
            SaleTopping topping = toppings.get(i);
            // toppingSize is read before the loop from the same list, so i == toppingSize - 1
            // marks the final entry, which gets no trailing separator.
            if (i == toppingSize -1 ){
                topp = topp +""+
                        htmlText(topping.getItemName())+"("+ CurrencyFormatter.formatNumber(topping.getRawQuantity()) +")";
            }else{
                if (printerExtraData.isToppingLineBreak()) {
                    topp = topp + "" +
                            htmlText(topping.getItemName()) + "(" + CurrencyFormatter.formatNumber(topping.getRawQuantity()) + ")<br> + ";
                } else {
                    topp = topp + "" +
                            htmlText(topping.getItemName()) + "(" + CurrencyFormatter.formatNumber(topping.getRawQuantity()) + "), + ";
                }
            }
        }
        // Without toppings the loop never runs and topp would still hold the bare " + " prefix, so
        // it is cleared here before a note is appended.
        if (saleDetail.getToppings().size() == 0){
            topp = "";
        }
        String note = "";
        // The note is added after the toppings in the same div; its label text comes from the note
        // string resource and its content passes through htmlText, like the item and topping
        // names.
        if (!TextUtils.isEmpty(saleDetail.getNote())) {
            note = "<div style=\"text-align:left; font-style: italic;\">" + App.getInstance().getString2(R.string.note) + ": "+htmlText(saleDetail.getNote())+"</div>";
            topp = (topp+note);
        }
        body = body.replace("#topping", topp);

        // priceText starts as temp, so when neither price display flag is set it stays the plain
        // temp text.
        String priceText = temp;
        // The totals are recalculated before the discount and topping sums are read. The value of
        // discountAndToppings depends on them being current.
        saleDetail.recalcTotal();
        double discountAndToppings = (saleDetail.getDiscount() +saleDetail.sumToppingDeep());
        if (printerExtraData.isDisplayPriceDefault()) {
            priceText = "<b>" +CurrencyFormatter.formatCurrency(totalPrice) +"</b> - " + temp;
        }else if (printerExtraData.isDisplayPriceAlt()){
            // In the alternative display mode, the struck-through totalPrice followed by a bold
            // totalPriceOld is used only when discount plus the deep topping sum is above zero; a
            // discount of 0 with toppings summing to 0 keeps the plain bold totalPrice form.
            if (discountAndToppings > 0){
                priceText = "<span style=\"text-decoration: line-through;\">"+CurrencyFormatter.formatCurrency(totalPrice) +" </span>"+ "<br><b>" +CurrencyFormatter.formatCurrency(totalPriceOld) +"</b> - " + temp;
            }
            else
            priceText = "<b>" +CurrencyFormatter.formatCurrency(totalPrice) +"</b> - " + temp;
        }
        SaleInfo extra = sale.getExtraData();
        // Customer name and phone are added only when the store enables it and the phone is
        // non-empty; the name itself is not checked, so a phone without a name still adds the
        // line.
        if (printerExtraData.isDisplayUserInfo() && !TextUtils.isEmpty(extra.getCustomerPhone())) {
            priceText = priceText + "<br>" + extra.getCustomerName()+" - "+extra.getCustomerPhone() ;
        }
        body = body.replace("#bottom", priceText);

        // Unlike renderItemBill, this label passes null as the last create argument instead of
        // AppUtils.getImagePath().
        return RenderRequest.create(body, 30, width, null);
    }

    /**
     * Renders the label for a single topping of a sale line. The header joins tableString and the
     * parent line's item name with " - ", the bold row shows the topping's own name, and the list
     * below comes from that topping's sub-toppings. Sizing, rotation and background follow the
     * same rules as renderSaleBill.
     */
    public static RenderRequest renderItemBill( Sale sale,  double totalPrice, double totalPriceOld,  SaleDetail2 saleDetail,  SaleTopping item,String tableString, String temp, PrinterDevice printerDevice){
        boolean pr5x3 = printerDevice.isLabel5x3();
        int width = 400;
        String defaultHeight = "220";
        String heightScreen = "";
        if (pr5x3){
            heightScreen = "260";
            width = 400;
        }else {
            heightScreen = "220";
            width = 300;
        }
        boolean pr6x4 = printerDevice.isLabel6x4();
        if (pr6x4){
            heightScreen = "300";
            width = 400;
        }
        LabelInfo dataLabel = printerDevice.getExtraData();
        if (dataLabel != null){
            String labelHeight = dataLabel.getHeLabel();
            if (!TextUtils.isEmpty(labelHeight)) {
                heightScreen = labelHeight;
            } else {
                // an empty label height falls back to the default height
                heightScreen = defaultHeight;
            }
        }
        String urlImage = backgroundLogoLabel();
        String background = "  background-size: contain;\n" +
                "      background-position: center;\n" +
                "      background-repeat: no-repeat;\n" +
                "      background-image:  url(file:"+urlImage+")";
        String template = " <style> #myDiv {\n" +
                "  height: #HEpx;\n" +
                "  transform: rotateZ(#valuedeg);\n #background" +
                "}</style>";
        if (TextUtils.isEmpty(urlImage)){
            background = "";
        }
        template = template.replace("#background",background);
        template = template.replace("#HE", "" + heightScreen);

        // any non-zero value turns the label upside down
        int valueDeg = printerDevice.getExtraWidth();
        String angle = "0";
        if (valueDeg != 0){
            angle = "180";
        }
        template = template.replace("#value", angle);

        String body = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<meta charset=\"UTF-8\">\n" +
                template +
                "</head>\n" +
                "<body " +
                " style=\"height:"+defaultHeight+"px; position: relative;" +
                "\" >\n" +
                " <div id=\"myDiv\">\n" +
                "<div style=\"font-size: 22px;  " +
                "border-bottom: 1px solid #000000; " +
                "padding-bottom:3px;\">" + tableString+ " - " + htmlText(saleDetail.getItemName()) + "</div>\n" +
                "<div style=\"font-size: 24px; font-weight: bold;\">"+htmlText(item.getItemName())+"</div>\n" +

                "<div style=\"font-size: 22px; padding-left:10px;\" >#topping</div>"+
                footerHtml()+"</div>"+
                "</body>\n" +
                "</html>\n";

        // Sub-toppings are joined exactly as in renderSaleBill, with the separator again chosen by
        // the store's isToppingLineBreak flag.
        int toppingSize = item.getSubToppings().size();
        ArrayList<SaleTopping> toppings = (item.getSubToppings());
        String topp = " + ";
        LogoFile printerExtraData = App.getInstance().getOrderManager().getStore().getExtraLabel();
        for (int i = 0; i < toppings.size(); i++) {
            SaleTopping topping = toppings.get(i);
            if (i == toppingSize -1 ){
                topp = topp +""+
                        htmlText(topping.getItemName())+"("+ CurrencyFormatter.formatNumber(topping.getRawQuantity()) +")";
            }else{
                if (printerExtraData.isToppingLineBreak()) {
                    topp = topp + "" +
                            htmlText(topping.getItemName()) + "(" + CurrencyFormatter.formatNumber(topping.getRawQuantity()) + ")<br> + ";
                } else {
                    topp = topp + "" +
                            htmlText(topping.getItemName()) + "(" + CurrencyFormatter.formatNumber(topping.getRawQuantity()) + "), + ";
                }
            }
        }
        if (item.getSubToppings().size() == 0){
            topp = "";
        }
        String note = "";
        // The note comes from the parent sale line, not from the topping being printed, so labels
        // rendered for different toppings of one line show the same note.
        if (!TextUtils.isEmpty(saleDetail.getNote())) {
            note = "<div style=\"text-align:left; font-style: italic;\">" + App.getInstance().getString2(R.string.note) + ": "+htmlText(saleDetail.getNote())+"</div>";
            topp = (topp+note);
        }
        body = body.replace("#topping", topp);

        saleDetail.recalcTotal();
        String priceText = temp;
        if (printerExtraData.isDisplayPriceDefault()) {
            priceText = "<b>" +CurrencyFormatter.formatCurrency(totalPrice) +"</b> - " + temp;
        }else if (printerExtraData.isDisplayPriceAlt()){
            priceText = "<span style=\"text-decoration: line-through;\">"+CurrencyFormatter.formatCurrency(totalPrice) +" </span>"
                    + "<br><b>" +CurrencyFormatter.formatCurrency(totalPriceOld) +"</b> - " + temp;
        }
        SaleInfo extra = sale.getExtraData();
        if (printerExtraData.isDisplayUserInfo() && !TextUtils.isEmpty(extra.getCustomerPhone())) {
            priceText = priceText + "<br>" + extra.getCustomerName()+" - "+extra.getCustomerPhone() ;
        }
        body = body.replace("#bottom", priceText);


        // Passes AppUtils.getImagePath() as the last create argument, as renderItemSlip,
        // renderSelfTest and renderDeviceInfo also do.
        return RenderRequest.create(body, 30, width, AppUtils.getImagePath());
    }

    /**
     * Renders a slip for one topping of a sale line with no bold name row and no footer. The frame
     * holds only the "table - item" header, the topping's sub-toppings and the parent line's note.
     * Sizing, rotation and background follow renderSaleBill.
     */
    public static RenderRequest renderItemSlip(SaleDetail2 saleDetail,  SaleTopping item,String tableString, String temp,  PrinterDevice printerDevice){
        boolean pr5x3 = printerDevice.isLabel5x3();
        int width = 400;
        String defaultHeight = "220";
        String heightScreen = "";
        String bottom = temp;
        if (pr5x3){
            heightScreen = "260";
            width = 400;
        }else {
            heightScreen = "220";
            width = 300;
        }
        boolean pr6x4 = printerDevice.isLabel6x4();
        if (pr6x4){
            heightScreen = "300";
            width = 400;
        }
        LabelInfo dataLabel = printerDevice.getExtraData();
        if (dataLabel != null){
            String labelHeight = dataLabel.getHeLabel();
            if (!TextUtils.isEmpty(labelHeight)) {
                heightScreen = labelHeight;
            } else {
                // an empty label height falls back to the default height
                heightScreen = defaultHeight;
            }
        }
        String urlImage = backgroundLogoLabel();
        String background = "  background-size: contain;\n" +
                "      background-position: center;\n" +
                "      background-repeat: no-repeat;\n" +
                "      background-image:  url(file:"+urlImage+")";
        String template = " <style> #myDiv {\n" +
                "  height: #HEpx;\n" +
                "  transform: rotateZ(#valuedeg);\n #background" +
                "}</style>";
        if (TextUtils.isEmpty(urlImage)){
            background = "";
        }
        template = template.replace("#background",background);
        template = template.replace("#HE", "" + heightScreen);

        // any non-zero value turns the label upside down
        int valueDeg = printerDevice.getExtraWidth();
        String angle = "0";
        if (valueDeg != 0){
            angle = "180";
        }
        template = template.replace("#value", angle);

        String body = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<meta charset=\"UTF-8\">\n" +
                template +
                "</head>\n" +
                "<body " +
                " style=\"height:"+defaultHeight+"px; position: relative;" +
                "\" >\n" +
                " <div id=\"myDiv\">\n" +
                "<div style=\"font-size: 22px;  " +
                "border-bottom: 1px solid #000000; " +
                "padding-bottom:3px;\">" + tableString+ " - " + htmlText(saleDetail.getItemName()) + "</div>\n" +

                "<div style=\"font-size: 22px; padding-left:10px;\" >#topping</div>"+
        "</div>"+
                "</body>\n" +
                "</html>\n";

        int toppingSize = item.getSubToppings().size();
        ArrayList<SaleTopping> toppings = (item.getSubToppings());
        String topp = " + ";
        // Here the separator between sub-toppings is always "<br> + ", so each one gets its own
        // line regardless of the store's isToppingLineBreak setting; two entries give " + A(1)<br>
        // + B(2)".
        for (int i = 0; i < toppings.size(); i++) {
            SaleTopping topping = toppings.get(i);

            if (i == toppingSize -1 ){
                topp = topp +""+
                        htmlText(topping.getItemName())+"("+ CurrencyFormatter.formatNumber(topping.getRawQuantity()) +")";
            }else{
                topp=topp +""+
                        htmlText(topping.getItemName())+"("+ CurrencyFormatter.formatNumber(topping.getRawQuantity()) +")<br> + ";
            }
        }
        if (item.getSubToppings().size() == 0){
            topp = "";
        }
        String note = "";
        if (!TextUtils.isEmpty(saleDetail.getNote())) {
            note = "<div style=\"text-align:left; font-style: italic;\">" + App.getInstance().getString2(R.string.note) + ": "+htmlText(saleDetail.getNote())+"</div>";
            topp = (topp+note);
        }
        body = body.replace("#topping", topp);

        saleDetail.recalcTotal();
        // Store settings are consulted here only for the default price flag; the alternative
        // display mode and customer details play no part in this slip.
        LogoFile printerExtraData = App.getInstance().getOrderManager().getStore().getExtraLabel();
        double amount = (item.getAmount()+0.0d);

        String priceText = temp;

        if (printerExtraData.isDisplayPriceDefault()) {
            priceText = "<b>" +CurrencyFormatter.formatCurrency(amount) +"</b> - " + temp;
        }
        bottom = priceText;
        body = body.replace("#bottom", bottom);


        return RenderRequest.create(body, 30, width, AppUtils.getImagePath());

    }

    /**
     * Renders a test label listing the printer's settings. Sizing differs from the other labels:
     * only the 5x3 flag is checked, there is no 6x4 case and no background logo, and #myDiv gets a
     * 1px black border that outlines the frame.
     */
    public static RenderRequest renderSelfTest( PrinterDevice printerDevice) {
        LabelInfo dataLabel = printerDevice.getExtraData();

        boolean pr5x3 = printerDevice.isLabel5x3();
        int width = 300;
        String heightScreen = "";
        if (pr5x3){
            heightScreen = "260";
            width = 400;
        }else {
            heightScreen = "220";
            width = 300;
        }

        // This template spells the height placeholder "#He" rather than "#HE"; the replacement
        // below has to match that spelling, since String.replace is case-sensitive.
        String template = " <style> #myDiv {\n" +
                "  height: #Hepx;\n" +
                "  border: 1px solid black;\n" +
                "  transform: rotateZ(#valuedeg);\n" +
                "}</style>";
        // Whenever the printer carries a LabelInfo, its getHeLabel value is used as-is, without
        // the empty-string fallback of the label methods; otherwise the frame height chosen above
        // applies.
        template = template.replace("#He", "" + ((dataLabel != null)? dataLabel.getHeLabel(): heightScreen));
        // any non-zero value turns the label upside down
        int valueDeg = printerDevice.getExtraWidth();
        String angle = "0";
        if (valueDeg != 0){
            angle = "180";
        }
        template = template.replace("#value", angle);

        String body = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<meta charset=\"UTF-8\" />\n" +
                template +
                "</head>\n" +
                "<body " +
                " >\n" +
                " <div id=\"myDiv\">\n" +
                "<div style=\"font-size: 35px; font-weight: bold;\">Selftest</div>\n" +

                "<div style=\"font-size: 20px;\" >#device</div>"+
                "</div></body>\n" +
                "</html>\n";


        // The device text lists the printer name, connection type and printer type; the IP is
        // added only for Wi-Fi connected printers.
        String device = "Device: "+ printerDevice.getPrinterName();
        device = device +"\nConnected: "+printerDevice.getTypeConnected();
        device = device +"\nType: "+printerDevice.getType();
        if (printerDevice.isWifiConnected()){
            device = device +"\nIp: "+printerDevice.getIp();
        }
        // labelInfo is the dataLabel read at the top; its position and one line per category are
        // appended, and an empty category list adds nothing.
        if (printerDevice.getExtraData() != null) {
            LabelInfo labelInfo = dataLabel;
            device = device +"\nPosition: "+labelInfo.getPrinterPosition();
            List<DmItemType> categories = labelInfo.getListCategories();
            for (DmItemType item: categories){
                device = device +"\nCategory: "+item.getItemTypeName();
            }
        }


        body = body.replace("#device", device);
        AppLogger.logVerbose(TAG, "Gen bitmap");
        return RenderRequest.create(body, 30, width, AppUtils.getImagePath());
    }

    /**
     * Renders a summary label for a sale line: the header holds only tableString, followed by the
     * line's toppings and note, with no item-name row and no footer. Sizing, rotation and
     * background follow renderSaleBill, and toppings are always separated by "<br> + ".
     */
    public static RenderRequest renderSaleTotal( SaleDetail2 saleDetail,  String tableString, String temp,  PrinterDevice printerDevice){
        boolean pr5x3 = printerDevice.isLabel5x3();
        int width = 400;
        String defaultHeight = "220";
        String heightScreen = "";
        String bottom = temp;
        if (pr5x3){
            heightScreen = "260";
            width = 400;
        }else {
            heightScreen = "220";
            width = 300;
        }
        boolean pr6x4 = printerDevice.isLabel6x4();
        if (pr6x4){
            heightScreen = "300";
            width = 400;
        }
        LabelInfo dataLabel = printerDevice.getExtraData();
        if (dataLabel != null){
            String labelHeight = dataLabel.getHeLabel();
            if (!TextUtils.isEmpty(labelHeight)) {
                heightScreen = labelHeight;
            } else {
                // an empty label height falls back to the default height
                heightScreen = defaultHeight;
            }
        }
        String urlImage = backgroundLogoLabel();
        String background = "  background-size: contain;\n" +
                "      background-position: center;\n" +
                "      background-repeat: no-repeat;\n" +
                "      background-image:  url(file:"+urlImage+")";
        String template = " <style> #myDiv {\n" +
                "  height: #HEpx;\n" +
                "  transform: rotateZ(#valuedeg);\n #background" +
                "}</style>";
        if (TextUtils.isEmpty(urlImage)){
            background = "";
        }
        template = template.replace("#background",background);
        template = template.replace("#HE", "" + heightScreen);

        // any non-zero value turns the label upside down
        int valueDeg = printerDevice.getExtraWidth();
        AppLogger.logVerbose(TAG, "Rote ==> "+valueDeg);
        String angle = "0";
        if (valueDeg != 0){
            angle = "180";
        }
        template = template.replace("#value", angle);

        String body = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<meta charset=\"UTF-8\" />\n" +
                template +
                "</head>\n" +
                "<body " +
                " style=\"height:"+defaultHeight+"px; position: relative;" +
                "\" >\n" +
                " <div id=\"myDiv\">\n" +
                "<div style=\"font-size: 22px;  " +
                "border-bottom: 1px solid #000000; " +
                "padding-bottom:3px; \">" + tableString + "</div>\n" +

                "<div style=\"font-size: 22px; padding-left:10px;\" >#topping</div>"+
                "</div>"+
                "</body>\n" +
                "</html>\n";
        int toppingSize = saleDetail.getToppings().size();
        ArrayList<SaleTopping> toppings = (saleDetail.getToppings());
        String topp = " + ";
        for (int i = 0; i < toppings.size(); i++) {
            SaleTopping topping = toppings.get(i);
            if (i == toppingSize -1 ){
                topp = topp +""+
                        htmlText(topping.getItemName())+"("+ CurrencyFormatter.formatNumber(topping.getRawQuantity()) +")";
            }else{
                topp=topp +""+
                        htmlText(topping.getItemName())+"("+ CurrencyFormatter.formatNumber(topping.getRawQuantity()) +")<br> + ";
            }
        }
        if (toppings.size() == 0){
            topp = "";
        }
        String note = "";
        if (!TextUtils.isEmpty(saleDetail.getNote())) {
            note = "<div style=\"text-align:left; font-style: italic;\">" + App.getInstance().getString2(R.string.note) + ": "+htmlText(saleDetail.getNote())+"</div>";
            topp = (topp+note);
        }
        body = body.replace("#topping", topp);

        // The line totals are recalculated before the amount is read, so lineTotal uses current figures.
        saleDetail.recalcTotal();
        LogoFile printerExtraData = App.getInstance().getOrderManager().getStore().getExtraLabel();
        double lineTotal = (saleDetail.getAmount()+ computeLineTotal(saleDetail));

        String priceText = temp;

        if (printerExtraData.isDisplayPriceDefault()) {
            priceText = "<b>" +CurrencyFormatter.formatCurrency(lineTotal) +"</b> - " + temp;
        }
        bottom = priceText;
        body = body.replace("#bottom", bottom);
        // Passes null as the last create argument, as renderSaleBill does.
        return RenderRequest.create(body, 30, width, null);
    }

    /**
     * Renders a return slip for a sale as a fixed 565px-wide page. It shows a title, a receipt
     * title from buildReceiptTitle, the order's start time and date, the return time with seconds
     * from getTranDate, the getOrderNo value and an item table.
     */
    public static RenderRequest renderReturnSlip( Sale sale,  int width,  int paddingTop) {
        // Order-note settings from the App order manager's store drive the title's top margin, the
        // font size of the buildReceiptTitle line and the last create argument.
        OrderNoteSettings orderNoteSettings = App.getInstance().getOrderManager().getStore().getExtraOrderNote();
        // The start date feeds both the ordering-time and the date cells, each formatted
        // separately by DateTimeUtils. The table header has a 70% wide name column, a quantity
        // column and whatever unitHeaderCell adds, and itemsRows(sale) supplies body rows that
        // have to match that column layout.
        String body = "\n" +
                "<!DOCTYPE html>\n" +
                "<html lang=\"en\">\n" +
                "<head>\n" +
                "  <meta charset=\"UTF-8\">\n" +
                "  <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n" +
                "  <meta http-equiv=\"X-UA-Compatible\" content=\"ie=edge\">\n" +
                "<style>\n" +
                "table, th, td {\n" +
                "  border: 1px solid black;\n" +
                "font-size: 25px;" +
                "}\n" +
                "table {\n" +
                "  border-spacing: 0;\n" +
                "}\n" +
                "td, th{\n" +
                "padding:5px;\n" +
                "}\n"+
                "</style>" +
                "</head>\n" +
                "<body>\n" +
                "  <div style=\"width: 565px;\" >\n " +
                "<div style=\"text-align: center; text-transform: uppercase; "
                + "font-weight: bold; margin-top:"+orderNoteSettings.getPaddingTop()+"px; "
                + "font-size: 35px;\">"+ App.getInstance().getString2(R.string.return_slip)+"</div>\n" +
                " <div style=\"text-align: center; text-transform: uppercase; "
                + "font-weight: bold; font-size: "+orderNoteSettings.getFontSizeTextTable()+"px;\">" + buildReceiptTitle(sale) + "</div>\n" +
                "  <div style=\"display: flex; justify-content: space-between;  ;" +
                "font-size: 25px;\">\n" +
                "      <div>\n" +
                "        <div style=\"margin-bottom: 5px;\"><b>"+ App.getInstance().getString2(R.string.ordering_time)+"  : </b>" + DateTimeUtils.formatTime(sale.getStartDate()) + "</div>\n" +
                "      </div>" +
                "      <div>" +
                "        <div style=\"margin-bottom: 5px;\"><b>" + App.getInstance().getString2(R.string.date) + ": </b>" + DateTimeUtils.formatDate(sale.getStartDate()) + "</div>\n" +
                "      </div>" +
                "    </div>" +

                "  <div style=\"display: flex; justify-content: space-between;  ;" +
                "font-size: 25px;\">\n" +
                "      <div>\n" +
                "        <div style=\"margin-bottom: 5px;\"><b>"+ App.getInstance().getString2(R.string.return_time)+"  : </b>" + DateTimeUtils.formatTimeWithSeconds(sale.getTranDate()) + "</div>\n" +
                "      </div>" +
                "      <div>" +
                "        <div style=\"margin-bottom: 5px;\"><b>" + App.getInstance().getString2(R.string.stt) + ": </b>" + sale.getOrderNo() + "</div>\n" +
                "      </div>" +
                "    </div>"+
                "<table style=\"width:100%\">" +
                " <tr " +
                " >" +
                "      <th style=\"width:70%\" >"+App.getInstance().getString2(R.string.ten_mon) +"</th>\n" +
                "      <th " +
                "  " +
                " >"+App.getInstance().getString2(R.string.so_luong) +"</th>\n" +
                unitHeaderCell() +
                "    </tr>" +
                ////table content
                itemsRows(sale) +
                "</table>" +
                "    <div style=\"text-align: center; padding: 5px 0 5px;  \">\n" +
                "    <div style=\"text-align: center; padding-bottom: 20px;  font-size: 25px;  \">Powered by acmesoft.example </div>" +
                "</div>" +
                "  </div>\n" +
                "  </div>\n" +
                "</body>\n" +
                "</html>";
        // The render width is fixed at 590, a little wider than the 565px content div.
        return RenderRequest.create(body, 30, 590, orderNoteSettings.getFontSizeRate());
    }

    /**
     * Renders a printer self-test receipt: a heading, the device details, the store's POS name and
     * address read from App storage, the current date-time with epoch milliseconds, and a closing
     * line. The #device, #posname and #address placeholders are filled after the page text is
     * built.
     */
    public static RenderRequest renderDeviceInfo( PrinterDevice printerDevice) {
        // The timestamp is taken when this string is built, so it marks the moment of rendering,
        // shown both formatted and as System.currentTimeMillis.
        String body = "\n" +
                "<!DOCTYPE html>\n" +
                "<html lang=\"en\">\n" +
                "<head>\n" +
                "  <meta charset=\"UTF-8\">\n" +
                "  <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n" +
                "  <meta http-equiv=\"X-UA-Compatible\" content=\"ie=edge\">\n" +
                "</head>\n" +
                "<body>\n" +
                "  <div style=\"width: 565px;\" >\n " +
                "<div style=\"text-align: center; text-transform: uppercase; "
                + "font-weight: bold; font-size: 35px; \">In SelfTest </div>\n" +

                "      <div style=\"  "
                + "font-size: 25px; text-align:center;\">#device</div>\n" +
                "      <div style=\"font-weight: bold; "
                + "font-size: 25px; text-align:center;\">#posname</div>\n" +
                "    <div style=\"text-align: center; padding: 5px 0 35px;  border-bottom: 1px solid #000000;\">\n" +
                "      <div style=\"font-size: 25px;width: 550px;\">" + App.getInstance().getString2(R.string.dia_chi) + ": #address</div>\n" +
                "    </div>\n" +
                "    <div style=\"text-align: center; padding: 5px 0 35px;  border-bottom: 1px solid #000000;\">\n" +
                "      <div style=\"font-size: 25px;width: 550px;\">Time:"+ DateTimeUtils.currentDateTime()+"- "+System.currentTimeMillis()+"</div>\n" +
                "    </div>\n" +

                "    <div style=\"text-align: center; padding: 5px 0 35px;  border-bottom: 1px solid #000000;\">\n" +
                "    <div style=\"text-align: center; padding-bottom: 20px;  font-size: 25px;  \">Powered by acmesoft.example </div>" +
                "  </div>\n" +
                "  </div>\n" +
                "</body>\n" +
                "</html>";
        AppLogger.logVerbose(TAG, "Gen bitmap");

        // Details are joined with <br> tags and bold labels, so each detail starts its own line in
        // the rendered page.
        String device = "<b>Device:</b> " + printerDevice.getPrinterName();
        device = device + "<br> <b>Connect:</b> " + printerDevice.getTypeConnected();
        device = device + "<br><b>Type:</b> " + printerDevice.getType();
        if (printerDevice.isWifiConnected()) {
            device = device + "<br><b>Ip:</b> " + printerDevice.getIp();
        }
        // Position and categories are added only when the printer carries a LabelInfo, with one
        // line per category.
        if (printerDevice.getExtraData() != null) {
            LabelInfo labelInfo = printerDevice.getExtraData();
            device = device + "<br> <b>Position:</b> " + labelInfo.getPrinterPosition();
            List<DmItemType> categories = labelInfo.getListCategories();
            for (DmItemType item : categories) {
                device = device + "<br><b>Category:</b> " + item.getItemTypeName();
            }
        }
        // String.replace throws NullPointerException on a null replacement, so getPosName and
        // getAddress must return non-null values for this page to render.
        StoreInfo storeInfo = App.getInstance().getStorage();
        body = body.replace("#posname", storeInfo.getPosName());
        String address = storeInfo.getAddress();
        body = body.replace("#address", address);

        // #device is filled last, after the two store fields.
        body = body.replace("#device", device);
        return RenderRequest.create(body, 30, 590, AppUtils.getImagePath());
    }

}
