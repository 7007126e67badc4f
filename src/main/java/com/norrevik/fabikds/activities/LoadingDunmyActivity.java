/*
 * Restarts the main screen in a new, cleared task. start launches this screen and finishes the
 * caller; onCreate launches the main intent and finishes itself.
 */
package com.norrevik.fabikds.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norrevik.fabikds.util.AppUtils;

/**
 * Passed through on a reload: the calling screen closes and the main screen starts again in a
 * fresh task, so it rebuilds from the current configuration.
 */
public class LoadingDunmyActivity extends BaseActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, LoadingDunmyActivity.class));
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = AppUtils.getMainIntent(this);
        // CLEAR_TASK only takes effect together with NEW_TASK; together they drop every screen in
        // the old task, this one included.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
