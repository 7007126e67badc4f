/*
 * Tablet variant of the main screen: it gives MainActivity the tablet layout resource and leaves
 * all startup work to the inherited onCreate.
 */
package com.norrevik.fabikds.activities.tablet;

import android.os.Bundle;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.activities.MainActivity;

public class MainTabletActivity extends MainActivity
{
    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_tablet;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
