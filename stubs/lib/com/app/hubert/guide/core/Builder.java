// Stand-in for com.app.hubert.guide.core.Builder (the hubert NewbieGuide library is not served): only the
// constructor the app calls.
package com.app.hubert.guide.core;

import android.app.Activity;

/**
 * Holds the activity only; the library's Builder also offers setLabel, addGuidePage and show,
 * which this stub lacks.
 */
public class Builder {
    private final Activity activity;

    public Builder(Activity activity) {
        this.activity = activity;
    }
}
