/*
 * Represents one menu item as exchanged with JSON through Gson: its ids, names, type, prices and
 * taxes, stock, unit, image, colour, customizations, owner ids, dates and sale-time values. Gson
 * creates instances with the implicit no-arg constructor, so the field initializers below act as
 * defaults for keys missing from the JSON. Most accessors return the field as stored, with a few
 * exceptions. getItemColor and getImagePathThumb turn null into an empty string, and getItemTypeId
 * substitutes a fallback id. getCustomizationsJson re-serializes the nested customizations, and
 * getDisplayName hands the name to NameInitials.
 */
package com.norrevik.fabikds.model.item;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.model.customization.CustomizationData;
import com.norrevik.fabikds.util.NameInitials;

import java.io.Serializable;

public class MenuItem2 implements Serializable {

    /**
     * Static and public, so it belongs to the class rather than to any single item, and any code
     * can reassign it.
     */
    public static String comboIdValue = "ID_COMBOS";

    /**
     * The stateChangePrice initializer reads this value as each item is created, so changing it
     * affects only items built afterwards.
     */
    public static int defaultStateChangePrice = 0;

    @SerializedName("item_type_uid")
    private String itemTypeUid;

    @SerializedName("item_type_name")
    private String itemTypeName;

    @SerializedName("city_uid")
    private String cityUid;

    @SerializedName("city_name")
    private String cityName;

    /**
     * description and itemId start as empty strings, so a missing key leaves them empty; an
     * explicit JSON null or a setter call can still make them null.
     */
    @SerializedName("description")
    private String description = "";

    @SerializedName("item_id")
    private String itemId = "";

    @SerializedName("is_eat_with")
    private int isEatWith = 0;

    @SerializedName("is_stock")
    private int isStock;

    @SerializedName("customizations")
    private CustomizationData customizations;

    @SerializedName("customization_uid")
    private String customizationUid;

    @SerializedName("store_uid")
    private String storeUid;

    @SerializedName("brand_uid")
    private String brandUid;

    @SerializedName("company_uid")
    private String companyUid;

    @SerializedName("effective_date")
    private String effectiveDate;

    @SerializedName("expire_date")
    private String expireDate;

    /**
     * imagePathThumb, imagePath, itemColor and itemName also start empty. The getters for
     * itemColor and imagePathThumb map a later null back to "", while getImagePath and getItemName
     * return null as stored.
     */
    @SerializedName("image_path_thumb")
    private String imagePathThumb = "";

    @SerializedName("image_path")
    private String imagePath = "";

    @SerializedName("item_color")
    private String itemColor = "";

    @SerializedName("item_name")
    private String itemName = "";

    @SerializedName("created_by")
    private String createdBy;

    @SerializedName("updated_by")
    private String updatedBy;

    /**
     * When the keys are missing, active defaults to 1, and sort, vatTaxRate and applyWithStore
     * default to 0.
     */
    @SerializedName("active")
    private int active = 1;

    @SerializedName("item_type_id")
    private String itemTypeId;

    @SerializedName("promotion_id")
    private String promotionId;

    @SerializedName("id")
    private String id;

    @SerializedName("item_id_mapping")
    private String itemIdMapping = "";

    /**
     * The prices and taxes are stored as given; no method in this class derives one of them from
     * another or from vatTaxRate.
     */
    @SerializedName("ots_price")
    private double otsPrice;

    @SerializedName("sort")
    private int sort = 0;

    @SerializedName("ta_price")
    private double taPrice;

    @SerializedName("vat_tax_rate")
    private double vatTaxRate = 0;

    @SerializedName("ots_tax")
    private double otsTax;

    @SerializedName("ta_tax")
    private double taTax;

    /**
     * A double that starts at 0; the separate int isStock has no initializer and so starts at 0 as
     * well.
     */
    @SerializedName("stock_quantity")
    private double stockQuantity = 0;

    @SerializedName("unit_name")
    private String unitName = "";

    @SerializedName("unit_uid")
    private String unitUid = "";

    /**
     * Copies defaultStateChangePrice at construction, so an item read from JSON without this key
     * takes whatever default is set at that moment.
     */
    @SerializedName("state_change_price")
    private int stateChangePrice = MenuItem2.defaultStateChangePrice;

    @SerializedName("apply_with_store")
    private int applyWithStore = 0;

    @SerializedName("is_combo")
    private boolean isCombo = false;

    @SerializedName("js_cus")
    private String jsCus = "";

    /**
     * Starts as a new empty ItemExtraData, so the nested object is non-null unless the JSON sets
     * it to null.
     */
    @SerializedName("extra_data")
    private ItemExtraData extraData = new ItemExtraData();

    /**
     * Public as well as reachable through a getter and setter, so other code can also change it
     * directly.
     */
    @SerializedName("request_kds_before_del")
    public int requestKdsBeforeDel = 0;

    /**
     * Both sale-time values are plain ints, 0 when the key is missing; nothing in this class
     * interprets them.
     */
    @SerializedName("time_sale_date_week")
    private int timeSaleDateWeek;

    @SerializedName("time_sale_hour_day")
    private int timeSaleHourDay;

    /**
     * Starts true when the JSON omits "out_of_stock".
     */
    @SerializedName("out_of_stock")
    private boolean outOfStock = true;

    public double getStockQuantity() {
        return stockQuantity;
    }

    public double getTaPrice() {
        return taPrice;
    }

    public double getTaTax() {
        return taTax;
    }

    public int getTimeSaleDateWeek() {
        return timeSaleDateWeek;
    }

    public int getTimeSaleHourDay() {
        return timeSaleHourDay;
    }

    public String getUnitName() {
        return unitName;
    }

    public String getUnitUid() {
        return unitUid;
    }

    public double getVatTaxRate() {
        return vatTaxRate;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setApplyWithStore(int applyWithStore) {
        this.applyWithStore = applyWithStore;
    }

    public void setBrandUid(String brandUid) {
        this.brandUid = brandUid;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCityUid(String cityUid) {
        this.cityUid = cityUid;
    }

    public void setCombo(boolean combo) {
        isCombo = combo;
    }

    public void setCompanyUid(String companyUid) {
        this.companyUid = companyUid;
    }

    public void setCustomizationUid(String customizationUid) {
        this.customizationUid = customizationUid;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCustomizations(CustomizationData customizations) {
        this.customizations = customizations;
    }

    public void setEffectiveDate(String effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsEatWith(int isEatWith) {
        this.isEatWith = isEatWith;
    }

    public void setIsStock(int isStock) {
        this.isStock = isStock;
    }

    public void setItemColor(String itemColor) {
        this.itemColor = itemColor;
    }

    public void setItemIdMapping(String itemIdMapping) {
        this.itemIdMapping = itemIdMapping;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getActive() {
        return active;
    }

    public void setImagePathThumb(String imagePathThumb) {
        this.imagePathThumb = imagePathThumb;
    }

    public int getApplyWithStore() {
        return applyWithStore;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getBrandUid() {
        return brandUid;
    }

    public void setItemTypeId(String itemTypeId) {
        this.itemTypeId = itemTypeId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setItemTypeName(String itemTypeName) {
        this.itemTypeName = itemTypeName;
    }

    public String getCityUid() {
        return cityUid;
    }

    public void setItemTypeUid(String itemTypeUid) {
        this.itemTypeUid = itemTypeUid;
    }

    public String getCompanyUid() {
        return companyUid;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getCustomizationUid() {
        return customizationUid;
    }

    public void setJsCus(String jsCus) {
        this.jsCus = jsCus;
    }

    public String getDescription() {
        return description;
    }

    public void setOtsPrice(double otsPrice) {
        this.otsPrice = otsPrice;
    }

    public String getEffectiveDate() {
        return effectiveDate;
    }

    public void setOtsTax(double otsTax) {
        this.otsTax = otsTax;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    public String getId() {
        return id;
    }

    public void setRequestKdsBeforeDel(int requestKdsBeforeDel) {
        this.requestKdsBeforeDel = requestKdsBeforeDel;
    }

    public int getIsEatWith() {
        return isEatWith;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getIsStock() {
        return isStock;
    }

    public void setStockQuantity(double stockQuantity) {
        this.stockQuantity = stockQuantity;
    }

    public String getItemColor() {
        // A null colour becomes "", so callers can use the result without a null check; any other
        // value, empty or not, is returned as is.
        if (itemColor == null) {
            return "";
        }
        return itemColor;
    }

    public void setStoreUid(String storeUid) {
        this.storeUid = storeUid;
    }

    public String getItemIdMapping() {
        return itemIdMapping;
    }

    public void setTaPrice(double taPrice) {
        this.taPrice = taPrice;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setTaTax(double taTax) {
        this.taTax = taTax;
    }

    /**
     * Uses the same null-to-empty rule as getItemColor.
     */
    public String getImagePathThumb() {
        if (imagePathThumb == null) {
            return "";
        }
        return imagePathThumb;
    }

    public void setTimeSaleDateWeek(int timeSaleDateWeek) {
        this.timeSaleDateWeek = timeSaleDateWeek;
    }

    public String getItemName() {
        return itemName;
    }

    public void setTimeSaleHourDay(int timeSaleHourDay) {
        this.timeSaleHourDay = timeSaleHourDay;
    }

    public String getItemTypeId() {
        // Both null and "" fall back to "ITEM_TYPE_OTHER", so items without a type still yield an
        // id; a value such as "T1" is returned unchanged.
        if (TextUtils.isEmpty(itemTypeId)) {
            return "ITEM_TYPE_OTHER";
        }
        return itemTypeId;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getItemId() {
        return itemId;
    }

    public void setUnitUid(String unitUid) {
        this.unitUid = unitUid;
    }

    public String getCustomizationsJson() {
        // Re-serializes customizations with the app-wide Gson on every call; with no
        // customizations the result is the text "null".
        return App.getInstance().getGson().toJson(customizations);
    }

    public void setVatTaxRate(double vatTaxRate) {
        this.vatTaxRate = vatTaxRate;
    }

    public double getOtsPrice() {
        return otsPrice;
    }

    public double getOtsTax() {
        return otsTax;
    }

    public int getRequestKdsBeforeDel() {
        return requestKdsBeforeDel;
    }

    public String getDisplayName() {
        // Computes nothing itself: the result is whatever NameInitials.abbreviate makes of
        // itemName.
        return NameInitials.abbreviate(itemName);
    }

    public int getSort() {
        return sort;
    }
}
