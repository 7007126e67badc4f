/*
 * Links a two-tab header, detail and order, to a ViewPager backed by a TicketPagerAdapter. A click
 * on a tab container moves the pager to the position the adapter returns for that tab name. Every
 * page change, whether from a click or a swipe, recolours both labels, gives the selected one the
 * border_tab_home background and sends a refresh broadcast. Badge values for the two tabs are set
 * from outside through updateBadges.
 */
package com.norrevik.fabikds.bussiness;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.adapter.TicketPagerAdapter;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.util.AppUtils;
import com.norrevik.fabikds.util.CurrencyFormatter;

import broadcast.BroadcastActions;

public class TwoTabController {
    private View rootView;
    private ViewPager viewPager;
    private TextView ticketTab, detailTab;
    private TextView notifiBadge1, notifiBadge2;
    private View tabContainer1, tabContainer2;
    private TicketPagerAdapter pagerAdapter;
    private Activity activity;

    /**
     * tabContainer1 opens the detail tab and tabContainer2 opens the order tab. The label held in
     * ticketTab is the one highlighted for TAB_ORDER.
     */
    public TwoTabController(View rootView, ViewPager viewPager, Activity activity) {
        super();
        this.rootView = rootView;
        this.activity = activity;
        this.viewPager = viewPager;
        ticketTab = rootView.findViewById(R.id.ticket);
        detailTab = rootView.findViewById(R.id.detail);
        notifiBadge1 = rootView.findViewById(R.id.notifi_tab1);
        notifiBadge2 = rootView.findViewById(R.id.notifi_tab2);
        tabContainer1 = rootView.findViewById(R.id.tab1);
        tabContainer2 = rootView.findViewById(R.id.tab2);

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

        // The adapter is cached before the pager moves to the first page, since the page-selected
        // callback and refreshTabSelection both call getTabIndex, which depends on it.
        pagerAdapter = (TicketPagerAdapter)this.viewPager.getAdapter();
        this.viewPager.setCurrentItem(0);
        // Page 0 is highlighted by an explicit call, because moving the pager to the page it
        // already shows raises no page-selected callback.
        refreshTabSelection(0);

        tabContainer1.setOnClickListener(this::onDetailTabClick);
        tabContainer2.setOnClickListener(this::onOrderTabClick);
    }

    /**
     * Both labels first return to color_808080 text on an F7F7F7 background. Only tabs whose
     * adapter position equals index are then highlighted, and none are if neither tab name
     * resolves to index.
     */
    private void refreshTabSelection(int index) {
        ticketTab.setTextColor(rootView.getResources().getColor(R.color.color_808080));
        detailTab.setTextColor(rootView.getResources().getColor(R.color.color_808080));
        ticketTab.setBackgroundColor(rootView.getResources().getColor(R.color.F7F7F7));
        detailTab.setBackgroundColor(rootView.getResources().getColor(R.color.F7F7F7));

        if (index == getTabIndex("TAB_DETAIL")) {
            detailTab.setTextColor(rootView.getResources().getColor(R.color.O05EA5));
            detailTab.setBackground(rootView.getResources().getDrawable(R.drawable.border_tab_home));
        }
        if (index == getTabIndex("TAB_ORDER")) {
            ticketTab.setTextColor(rootView.getResources().getColor(R.color.O05EA5));
            ticketTab.setBackground(rootView.getResources().getDrawable(R.drawable.border_tab_home));
        }
    }

    private void onDetailTabClick(View v) {
        this.viewPager.setCurrentItem(getTabIndex("TAB_DETAIL"));
    }

    private void onOrderTabClick(View v) {
        this.viewPager.setCurrentItem(getTabIndex("TAB_ORDER"));
    }

    public int getTabIndex(String tab) {
        return pagerAdapter.indexOfTab(tab);
    }

    /**
     * Both badges start hidden, so a value of zero clears an earlier count. The double value goes
     * through CurrencyFormatter.formatNumber, and the int is shown as plain text, so 3 appears as
     * 3.
     */
    public void updateBadges(double badgeNumber1, int badgeNumber2){
        notifiBadge1.setVisibility(View.GONE);
        notifiBadge2.setVisibility(View.GONE);
        App.getInstance().getDataStore().getViewConfig();

        if (badgeNumber1 > 0 ){
            notifiBadge1.setVisibility(View.VISIBLE);
            notifiBadge1.setText("" + CurrencyFormatter.formatNumber(badgeNumber1));
        }

        if (badgeNumber2 > 0 ){
            notifiBadge2.setVisibility(View.VISIBLE);
            notifiBadge2.setText("" + badgeNumber2);
        }
    }
}
