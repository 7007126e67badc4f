/*
 * Adds nothing to StaggeredGridLayoutManager; the constructor passes span count and orientation
 * straight to the superclass.
 */
package com.norrevik.fabikds.customview;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * StaggeredGridLayoutManager used by the cooking board grids.
 */
public class CustomStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public CustomStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }
}
