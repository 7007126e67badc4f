/*
 * Drives a one-tab header over a ViewPager that has a TabPagerAdapter. The tab label is
 * highlighted while the pager sits on the position the adapter gives TAB_TICKET_TA, and a click on
 * the tab container jumps to that position. Every page change runs the highlight again and sends a
 * refresh broadcast, and updateBadge puts a count on the tab's badge.
 */
package com.norrevik.fabikds.bussiness;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.adapter.TabPagerAdapter;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.util.AppUtils;

import broadcast.BroadcastActions;

public class SingleTabController {
    private View rootView;
    private ViewPager viewPager;
    private TextView ticketTaTab;
    private TextView ticketTaBadge;
    private View tabContainer;
    private TabPagerAdapter pagerAdapter;
    private Activity activity;

    public SingleTabController(View rootView, ViewPager viewPager, Activity activity) {
        super();
        this.rootView = rootView;
        this.activity = activity;
        this.viewPager = viewPager;
        ticketTaTab = rootView.findViewById(R.id.ticket_ta);
        ticketTaBadge = rootView.findViewById(R.id.notifi_ticket_ta);
        tabContainer = rootView.findViewById(R.id.tab_ticket_ta);

        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                refreshTabSelection(i);
                AppUtils.sendBroadcastAction(BroadcastActions.ACTION_REFRESH, "REFRESH_TAB");
            }
        });

        // Page 0 is highlighted by an explicit call, because selecting the page already shown
        // raises no page-selected callback.
        this.viewPager.setCurrentItem(0);
        pagerAdapter = (TabPagerAdapter) this.viewPager.getAdapter();
        refreshTabSelection(0);

        tabContainer.setOnClickListener(this::onTicketTaTabClick);
    }

    /**
     * The color_808080 text and F7F7F7 background are the resting state. On the matching index
     * both are replaced, the background by the border_tab_home drawable, and leaving that page
     * returns the label to the resting state on the next call.
     */
    private void refreshTabSelection(int index) {
        ticketTaTab.setTextColor(rootView.getResources().getColor(R.color.color_808080));
        ticketTaTab.setBackgroundColor(rootView.getResources().getColor(R.color.F7F7F7));

        if (index == getTabIndex("TAB_TICKET_TA")) {
            ticketTaTab.setTextColor(rootView.getResources().getColor(R.color.O05EA5));
            ticketTaTab.setBackground(rootView.getResources().getDrawable(R.drawable.border_tab_home));
        }
    }

    private void onTicketTaTabClick(View v) {
        this.viewPager.setCurrentItem(getTabIndex("TAB_TICKET_TA"));
    }

    public int getTabIndex(String tab) {
        return pagerAdapter.indexOfTab(tab);
    }

    /**
     * A count of zero or below keeps the badge hidden, and a count of 4 shows it with the text 4.
     */
    public void updateBadge(int badgeNumber) {
        ticketTaBadge.setVisibility(View.GONE);
        if (badgeNumber > 0) {
            ticketTaBadge.setVisibility(View.VISIBLE);
            ticketTaBadge.setText("" + badgeNumber);
        }
    }
}
