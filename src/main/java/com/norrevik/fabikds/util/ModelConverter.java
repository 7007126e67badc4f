/*
 * Builds and copies sale, order and menu models by calling setters on fresh objects with values
 * read from a source. toSaleOrder turns a topping line into an order detail whose data is a
 * SaleDetail2 from toInvoiceFromSaleItem, and toInvoice turns an order detail back into a DONE
 * SaleDetail2. copyOrder and copyOrderWithPrice rely on deepCopyInvoice, which rebuilds every
 * topping through deepCopySaleItem, so a copied order holds no topping objects of its source.
 */
package com.norrevik.fabikds.util;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.model.PaymentSummary;
import com.norrevik.fabikds.model.item.MenuItem2;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;
import com.norrevik.fabikds.model.sale.SaleDetail2;
import com.norrevik.fabikds.model.sale.SaleTopping;

import app.model.promotion.Promotion;

/** Utility to convert between class **/
public class ModelConverter {
    // SALE ITEM
    public static OrderSaleDetail toSaleOrder(SaleTopping item, String tranId) {
        // The detail takes tranId from the argument while its data keeps the topping's own tranId,
        // so the two can differ; table fields are not set here.
        OrderSaleDetail detail = new OrderSaleDetail();
        detail.setQuantity(item.getQuantity());
        detail.setTranId(tranId);
        detail.setName(item.getItemName());
        detail.setItemId(item.getItemId());
        detail.setItemTypeId(item.getItemTypeId());
        detail.setItemTypeName(item.getItemTypeName());
        detail.setData(toInvoiceFromSaleItem(item));
        return detail;
    }

    public static MenuItem2 toComboItem(Promotion promo) {
        MenuItem2 menuItem = new MenuItem2();
        // The package id becomes the item id, and the item is marked as a combo with the combo
        // type id.
        menuItem.setItemId(promo.getPackageIdValue());
        menuItem.setItemTypeId(MenuItem2.comboIdValue);
        // The type name is the combos string resource, read through App at call time.
        menuItem.setItemTypeName(App.getInstance().getString2(R.string.combos));
        // The description field carries the package detail JSON rather than free text.
        menuItem.setDescription(promo.getPackageDetailJson());
        menuItem.setTimeSaleHourDay(promo.getTimeSaleHourDay());
        menuItem.setTimeSaleDateWeek(promo.getTimeSaleDateWeek());
        menuItem.setActive(promo.getActive());
        menuItem.setImagePath(promo.getImagePath());
        menuItem.setImagePathThumb(promo.getImagePathThumb());
        menuItem.setItemColor(promo.getPackageColor());
        menuItem.setOtsPrice(promo.getOtsValue());
        menuItem.setTaPrice(promo.getTaValue());
        menuItem.setItemName(promo.getPackageName());
        menuItem.setCompanyUid(promo.getCompanyUid());
        menuItem.setSort(promo.getSortOrder());
        menuItem.setStoreUid(promo.getStoreUid());
        menuItem.setBrandUid(promo.getBrandUid());
        menuItem.setPromotionId(promo.getPromotionId());
        menuItem.setCombo(true);
        return menuItem;
    }

    public static SaleDetail2 toInvoice(OrderSaleDetail item) {
        SaleDetail2 invoice = new SaleDetail2();
        invoice.setItemId(item.getItemId());
        invoice.setItemName(item.getName());
        invoice.setItemTypeId(item.getItemTypeId());
        invoice.setItemTypeName(item.getItemTypeName());
        invoice.setQuantity(item.getQuantity());
        invoice.setTranId(item.getTranId());
        invoice.setTableName(item.getTableName());
        invoice.setTableId(item.getTableId());
        // Every converted detail is marked DONE regardless of the source order's status.
        invoice.setStatus("DONE");
        // Without data, the parent, unit, price, discount, tax and topping fields stay at
        // SaleDetail2's defaults.
        if (item.getData() != null) {
            invoice.setParentId(item.getData().getParentId());
            invoice.setUnitId(item.getData().getUnitId());
            // The amount comes from the data's computed total, not a stored amount.
            invoice.setAmount(item.getData().getComputedTotal());
            invoice.setPriceOrg(item.getData().getPriceOrg());
            invoice.setPrice(item.getData().getPrice());
            invoice.setDiscountValuesAmount(item.getData().getDiscountValuesAmount());
            invoice.setVatTaxRate(item.getData().getVatTaxRate());
            // The topping objects themselves are added, not copies, so later edits to them show
            // through both the order data and this invoice.
            invoice.getToppings().addAll(item.getData().getToppings());
        }

        invoice.setTimeCooking(item.getTimeCooking());
        return invoice;
    }

    private static SaleDetail2 toInvoiceFromSaleItem(SaleTopping item) {
        // Unlike deepCopyInvoice, no toppings, parent id, VAT rate or status are carried over;
        // only the line's own price, discount and identity fields are.
        SaleDetail2 invoice = new SaleDetail2();
        invoice.setAmount(item.getComputedTotal());
        invoice.setPriceOrg(item.getPriceOrg());
        invoice.setDiscountValuesAmount(item.getDiscountValuesAmount());
        invoice.setAmount(item.getAmount());
        invoice.setDiscountAmount(item.getDiscountAmount());
        invoice.setDiscount(item.getDiscount());
        invoice.setItemName(item.getItemName());
        invoice.setItemTypeId(item.getItemTypeId());
        invoice.setItemTypeName(item.getItemTypeName());
        invoice.setItemId(item.getItemId());
        invoice.setTranId(item.getTranId());
        invoice.setQuantity(item.getQuantity());
        invoice.setUnitId(item.getUnitId());
        invoice.setPrice(item.getPrice());
        invoice.setTranId(item.getTranId());
        invoice.setGroupId(item.getGroupId());
        invoice.setNote(item.getNote());
        return invoice;
    }

    public static OrderSaleDetail copyOrder(OrderSaleDetail old) {
        // old.getData() must be non-null, since deepCopyInvoice reads it directly.
        OrderSaleDetail detail = new OrderSaleDetail();
        detail.setQuantity(old.getQuantity());
        detail.setValueDetail(old.getValueDetail());
        detail.setTranId(old.getTranId());
        detail.setTableName(old.getTableName());
        detail.setTranDateSale(old.getTranDateSale());
        detail.setEmployeeName(old.getEmployeeName());
        detail.setName(old.getName());
        detail.setSourceId(old.getSourceId());
        detail.setCreatedAt(old.getCreatedAt());
        detail.setData(deepCopyInvoice(old.getData()));
        // Runs on the fresh copy right after it is attached, so the original order's data is left
        // untouched.
        detail.getData().applyQuantityRate();
        detail.setItemId(old.getItemId());
        detail.setItemTypeId(old.getItemTypeId());
        detail.setItemTypeName(old.getItemTypeName());
        detail.setTableId(old.getTableId());
        detail.setDeviceCode(old.getDeviceCode());
        detail.setTranNo(old.getTranNo());
        detail.setOrderNo(old.getOrderNo());
        detail.setIdSaleDetail(old.getIdSaleDetail());
        detail.setIdOrder(old.getIdOrder());
        // Appends "1" to mark the copy, so "A7" becomes "A71" and a further copy "A711"; a null id
        // becomes "null1".
        detail.setIdDetailOrder(old.getIdDetailOrder() + "1");
        // deepCopyInvoice does not copy this id, so the data is given the new one here to keep
        // both in step.
        detail.getData().setIdDetailOrder(detail.getIdDetailOrder());
        detail.setStatus(old.getStatus());
        return detail;

    }

    public static OrderSaleDetail copyOrderWithPrice(OrderSaleDetail oldOrder, double price) {
        OrderSaleDetail detail = copyOrder(oldOrder);
        // The value passed as price becomes the quantity of both the detail and its data.
        detail.setQuantity(price);
        detail.getData().setQuantity(price);
        // Re-running applyQuantityRate makes the data reflect the new quantity instead of the one
        // copied from oldOrder.
        detail.getData().applyQuantityRate();
        return detail;
    }

    public static PaymentSummary copyCategory(PaymentSummary old) {
        // A shallow copy in which only these five fields are set.
        PaymentSummary cp = new PaymentSummary();
        cp.setTraceNo(old.getTraceNo());
        cp.setOrderCount(old.getOrderCount());
        cp.setAmount(old.getAmount());
        cp.setPaymentMethodId(old.getPaymentMethodId());
        cp.setPaymentMethodName(old.getPaymentMethodName());
        return cp;
    }

    public static SaleDetail2 deepCopyInvoice(SaleDetail2 old) {
        // old must be non-null; reading its toppings is the first access to it.
        SaleDetail2 cp = new SaleDetail2();

        // Each topping is rebuilt through deepCopySaleItem, which also copies its sub-toppings, so
        // edits to the copy do not reach the source objects.
        for (SaleTopping tmp : old.getToppings()) {
            SaleTopping cItem = deepCopySaleItem(tmp);
            cp.getToppings().add(cItem);
        }
        cp.setTimeCooking(old.getTimeCooking());
        cp.setParentId(old.getParentId());
        cp.setDiscountAmount(old.getDiscountAmount());
        cp.setAmount(old.getAmount());
        cp.setDiscount(old.getDiscount());
        cp.setAmount(old.getComputedTotal());
        cp.setItemId(old.getItemId());
        cp.setItemName(old.getItemName());
        cp.setItemTypeId(old.getItemTypeId());
        cp.setItemTypeName(old.getItemTypeName());
        cp.setPriceOrg(old.getPriceOrg());
        cp.setDiscountValuesAmount(old.getDiscountValuesAmount());
        cp.setParentId(old.getParentId());
        cp.setQuantity(old.getQuantity());
        cp.setUnitId(old.getUnitId());
        cp.setIdSaleDetail(old.getIdSaleDetail());
        cp.setPrice(old.getPrice());
        cp.setTranId(old.getTranId());
        cp.setGroupId(old.getGroupId());
        cp.setNote(old.getNote());
        cp.setDiscountExtraAmount(old.getDiscountExtraAmount());
        cp.setVatTaxRate(old.getVatTaxRate());
        cp.setStatus(old.getStatus());
        return cp;
    }

    public static SaleTopping deepCopySaleItem(SaleTopping old) {
        SaleTopping cp = new SaleTopping();

        cp.setIdSaleDetail(old.getIdSaleDetail());
        cp.setAmount(old.getComputedTotal());
        cp.setPriceOrg(old.getPriceOrg());
        cp.setDiscountValuesAmount(old.getDiscountValuesAmount());
        cp.setAmount(old.getAmount());
        cp.setDiscount(old.getDiscount());
        cp.setDiscountAmount(old.getDiscountAmount());
        cp.setDiscount(old.getDiscount());
        cp.setItemName(old.getItemName());
        cp.setLabel(old.getLabel());
        cp.setRemark(old.getRemark());
        cp.setItemTypeId(old.getItemTypeId());
        cp.setItemTypeName(old.getItemTypeName());
        cp.setItemId(old.getItemId());
        cp.setCheckActive(old.getCheckActive());
        cp.setTranId(old.getTranId());
        cp.setItemIdMapping(old.getItemIdMapping());
        cp.setQuantity(old.getQuantity());
        cp.setRawQuantity(old.getRawQuantity());
        cp.setUnitId(old.getUnitId());
        cp.setPrice(old.getPrice());
        cp.setTranId(old.getTranId());
        cp.setGroupId(old.getGroupId());
        cp.setNote(old.getNote());
        cp.setVatTaxRate(old.getVatTaxRate());

        // Recurses once per nesting level, so a topping tree of any depth is copied whole with
        // fresh objects at every level.
        for (SaleTopping sItem : old.getSubToppings()) {
            SaleTopping cItem = deepCopySaleItem(sItem);
            cp.getSubToppings().add(cItem);
        }
        return cp;
    }
}
