/*
 * Pairs a section name with an item type id and an index. It also saves a whole list of such
 * sections as one JSON string in preferences.
 */
package com.norrevik.fabikds.model.item;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.norrevik.fabikds.util.Preferences;

import java.util.ArrayList;

public class DmSectionItemType {
    @SerializedName("index")
    private int index;

    @SerializedName("name")
    private String name;

    @SerializedName("itemTypeId")
    private String itemTypeId;

    /**
     * Leaves index at 0 until setIndex is called.
     */
    public DmSectionItemType(String name, String itemTypeId) {
        this.name = name;
        this.itemTypeId = itemTypeId;
    }

    /**
     * Serializes the list with a new default Gson and stores it under "KEY_TYPE_SECTION" in a
     * Preferences instance opened with that same name. A null list is written as the text "null".
     */
    public static void saveSections(final Context context, final ArrayList<DmSectionItemType> listItemTypeSection) {
        Preferences mPreferences = new Preferences(context, "KEY_TYPE_SECTION");
        mPreferences.putString("KEY_TYPE_SECTION", new Gson().toJson(listItemTypeSection));
    }

    public int getIndex() {
        return index;
    }

    public String getItemTypeId() {
        return itemTypeId;
    }

    public String getName() {
        return name;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setItemTypeId(String itemTypeId) {
        this.itemTypeId = itemTypeId;
    }

    public void setName(String name) {
        this.name = name;
    }
    public DmSectionItemType() {
    }

    /**
     * Leaves out itemTypeId. For index 2 and name "Drinks" it returns DmSectionItemType{index=2,
     * name='Drinks'}.
     */
    @Override
    public String toString() {
        return "DmSectionItemType{" +
                "index=" + index +
                ", name='" + name + '\'' +
                '}';
    }
}
