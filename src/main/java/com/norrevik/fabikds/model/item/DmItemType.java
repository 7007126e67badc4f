/*
 * Describes an item type: its ids, name, parent id, printer position list, image, colour, sort
 * order, active and material flags, and a list of strings, mapped by Gson from snake_case JSON
 * keys. The string list crosses the class boundary only as JSON text. setListItem parses the text
 * into the list, and getListItemJson writes it back, both through the app-wide Gson instance. The
 * no-arg constructor serves Gson and keeps the field defaults; the two-argument constructor sets
 * only the id and name.
 */
package com.norrevik.fabikds.model.item;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.norrevik.fabikds.app.App;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DmItemType implements Serializable {

    @SerializedName("item_type_id")
    private String itemTypeId;

    @SerializedName("item_type_name")
    private String itemTypeName;

    @SerializedName("description")
    private String description;

    @SerializedName("id")
    private String id;

    @SerializedName("item_type_parent_id")
    private String itemTypeParentId;

    @SerializedName("list_printer_position_id")
    private String listPrinterPositionId;

    @SerializedName("image_path")
    private String imagePath;

    @SerializedName("city_uid")
    private String cityUid;

    @SerializedName("brand_uid")
    private String brandUid;

    @SerializedName("company_uid")
    private String companyUid;

    @SerializedName("created_by")
    private String createdBy;

    @SerializedName("updated_by")
    private String updatedBy;

    @SerializedName("item_type_color")
    private String itemTypeColor;

    /**
     * When the JSON omits these keys, isMaterial and sort stay 0 and active stays 1.
     */
    @SerializedName("is_material")
    private int isMaterial = 0;

    @SerializedName("sort")
    private int sort = 0;

    @SerializedName("active")
    private int active = 1;

    @SerializedName("list_item")
    private ArrayList<String> listItem;

    @SerializedName("print_name_menu")
    private String printNameMenu;
    @SerializedName("delete")
    private boolean delete;

    @SerializedName("change")
    private boolean change;

    @SerializedName("chose_item")
    private boolean choseItem;

    /**
     * Gson creates instances through this constructor, so initializers such as active = 1 run
     * before any JSON values are applied.
     */
    public DmItemType(){

    }
    public void setPrintNameMenu(String printNameMenu) {
        this.printNameMenu = printNameMenu;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setBrandUid(String brandUid) {
        this.brandUid = brandUid;
    }

    public void setCompanyUid(String companyUid) {
        this.companyUid = companyUid;
    }

    public int getActive() {
        return active;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getIsMaterial() {
        return isMaterial;
    }

    public String getItemTypeColor() {
        return itemTypeColor;
    }

    public String getItemTypeId() {
        return itemTypeId;
    }

    public String getItemTypeName() {
        return itemTypeName;
    }

    public String getItemTypeParentId() {
        return itemTypeParentId;
    }

    /**
     * Returns "null" when listItem is null, for example after setListItem received null or an
     * empty string.
     */
    public String getListItemJson() {
        return App.getInstance().getGson().toJson(listItem);
    }

    public String getListPrinterPositionId() {
        return listPrinterPositionId;
    }

    public String getPrintNameMenu() {
        return printNameMenu;
    }

    public int getSort() {
        return sort;
    }

    public String getBrandUid() {
        return brandUid;
    }

    public String getCompanyUid() {
        return companyUid;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setIsMaterial(int isMaterial) {
        this.isMaterial = isMaterial;
    }

    public void setItemTypeColor(String itemTypeColor) {
        this.itemTypeColor = itemTypeColor;
    }

    public void setItemTypeId(String itemTypeId) {
        this.itemTypeId = itemTypeId;
    }

    public void setItemTypeName(String itemTypeName) {
        this.itemTypeName = itemTypeName;
    }

    public void setItemTypeParentId(String itemTypeParentId) {
        this.itemTypeParentId = itemTypeParentId;
    }

    /**
     * Parses its argument as a JSON array of strings, so ["a","b"] becomes a two-element list.
     * Null or empty input sets the list to null, because Gson returns null for both. Malformed
     * JSON throws inside Gson; the trace is printed and the previous list is kept unchanged.
     */
    public void setListItem(String listItem){
        try {
            // The anonymous TypeToken subclass keeps the List<String> type argument at runtime,
            // which List.class alone could not carry.
            this.listItem = App.getInstance().getGson().fromJson(listItem, new TypeToken<List<String>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListPrinterPositionId(String listPrinterPositionId){
        this.listPrinterPositionId = listPrinterPositionId;

    }

    /**
     * Sets only the id and name. Every other field keeps its default, including active 1 and a
     * null listItem.
     */
    public DmItemType(String itemTypeId, String itemTypeName){
        this.itemTypeId = itemTypeId;
        this.itemTypeName = itemTypeName;
    }
}
