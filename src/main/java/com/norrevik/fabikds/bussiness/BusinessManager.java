/*
 * Creates one bold sans-serif typeface when constructed and returns that same object on every
 * getTypeface call.
 */
package com.norrevik.fabikds.bussiness;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Shared look of the screens: the typeface of the customer-facing titles.
 */
public class BusinessManager {
    private final Typeface typeface;

    public BusinessManager(Context context) {
        typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
