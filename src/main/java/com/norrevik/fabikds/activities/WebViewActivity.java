/*
 * Shows WebViewFragment for the URL passed in the KEY_DATA extra, as NotificationActivity does for
 * NEW_URL messages. Tablets get sensor landscape, requested before super.onCreate.
 */
package com.norrevik.fabikds.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.fragment.WebViewFragment;

/**
 * Activity mở webview
 */
public class WebViewActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (App.getInstance().isTabletLayout()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_no_homebar);

        replaceFragment(WebViewFragment.newInstance(getIntent().getStringExtra("KEY_DATA")), R.id.content, false, false);
    }
}
