/*
 * Hands HomeFragment to TabPagerAdapter as its tab listener, keeping only a reference to it.
 */
package com.norrevik.fabikds.fragment.ordercontrol;

import app.adapter.TabPagerAdapter;

public final class HomePagerListener implements TabPagerAdapter.TabListener {

    public final HomeFragment fragment;

    public HomePagerListener(HomeFragment fragment) {
        this.fragment = fragment;
    }
}
