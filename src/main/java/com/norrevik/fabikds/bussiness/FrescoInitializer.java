/*
 * Initializes the Fresco image library with the given context as soon as an instance is
 * constructed.
 */
package com.norrevik.fabikds.bussiness;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

public class FrescoInitializer {
    public FrescoInitializer(Context context) {
        Fresco.initialize(context);
    }
}
