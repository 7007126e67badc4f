/*
 * Adds nothing to LinearLayoutManager: its only constructor passes context, orientation and
 * reverse flag straight to the superclass.
 */
package com.norrevik.fabikds.customview;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * LinearLayoutManager used by the cooking board lists.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
