/*
 * Behaves exactly like StaggeredGridLayoutManager: the constructor only forwards span count and
 * orientation, and nothing is overridden.
 */
package com.norrevik.fabikds.customview;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * StaggeredGridLayoutManager for card lists whose items size to their content.
 */
public class WrapContentStaggerGridlLayoutManager extends StaggeredGridLayoutManager {

    public WrapContentStaggerGridlLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }
}
