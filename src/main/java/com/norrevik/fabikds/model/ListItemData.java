/*
 * Bundles a title, an optional icon, an arbitrary tag and a list position for one list entry; the
 * icon is resolved to a Drawable once, when the object is built.
 */
package com.norrevik.fabikds.model;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ListItemData {

    private int position;

    private Drawable icon;

    private CharSequence title;

    private Object tag;

    /**
     * An iconId of -1 leaves icon null. Any other id is looked up through res, so res must then be
     * non-null.
     */
    public ListItemData(final Resources res, final CharSequence title, final int iconId, Object tag, int position) {
        this.title = title;
        this.icon = iconId != -1 ? res.getDrawable(iconId) : null;
        this.position = position;
        this.tag = tag;
    }

    public int getPosition() {
        return position;
    }

    public Drawable getIcon() {
        return icon;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }
    /**
     * Leaves every field at its default: title, icon and tag null, and position 0.
     */
    public ListItemData() {
    }

}
