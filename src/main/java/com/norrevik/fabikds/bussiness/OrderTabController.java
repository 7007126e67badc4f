/*
 * Binds a five-tab header to a ViewPager whose adapter maps tab names to page positions. The view
 * config decides which tab containers are shown. A click on a container moves the pager to the
 * position the adapter reports for that tab name. Each page change recolours the labels, moves the
 * divider under the selected tab and sends a refresh broadcast. Badge values for the first four
 * badges are set from outside through updateBadges.
 */
package com.norrevik.fabikds.bussiness;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.adapter.DetailPagerAdapter;
import app.model.config.ViewConfig;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.util.AppUtils;
import com.norrevik.fabikds.util.CurrencyFormatter;

import broadcast.BroadcastActions;

/**
 * View references are looked up once in the constructor. Containers and dividers numbered 1 to 5
 * line up with the detail, order, returns, cancel and notification tabs, in that order.
 */
public class OrderTabController {
    private View rootView;
    private ViewPager viewPager;
    private TextView ticketTab, returnsTab, cancelTab, detailTab, notifiTab;
    private TextView notifiBadge1, notifiBadge2, notifiBadge3, notifiBadge4, notifiBadge5;
    private View tabContainer1, tabContainer2, tabContainer3, tabContainer4, tabContainer5;
    private View divider1, divider2, divider3, divider4, divider5;
    private DetailPagerAdapter pagerAdapter;
    private Activity activity;

    /**
     * The ViewPager must already have a DetailPagerAdapter set. The constructor casts its adapter
     * to that type and then resolves tab positions through it.
     */
    public OrderTabController(View rootView, ViewPager viewPager, Activity activity) {
        super();
        this.rootView = rootView;
        this.activity = activity;
        this.viewPager = viewPager;
        detailTab = rootView.findViewById(R.id.detail);
        ticketTab = rootView.findViewById(R.id.ticket);
        returnsTab = rootView.findViewById(R.id.returns);
        cancelTab = rootView.findViewById(R.id.cancel);
        notifiTab = rootView.findViewById(R.id.notifi);
        notifiBadge1 = rootView.findViewById(R.id.notifi_tab1);
        notifiBadge2 = rootView.findViewById(R.id.notifi_tab2);
        notifiBadge3 = rootView.findViewById(R.id.notifi_tab3);
        notifiBadge4 = rootView.findViewById(R.id.notifi_tab4);
        notifiBadge5 = rootView.findViewById(R.id.notifi_tab5);
        tabContainer1 = rootView.findViewById(R.id.tab1);
        tabContainer2 = rootView.findViewById(R.id.tab2);
        tabContainer3 = rootView.findViewById(R.id.tab3);
        tabContainer4 = rootView.findViewById(R.id.tab4);
        tabContainer5 = rootView.findViewById(R.id.tab5);
        divider1 = rootView.findViewById(R.id.line1);
        divider2 = rootView.findViewById(R.id.line2);
        divider3 = rootView.findViewById(R.id.line3);
        divider4 = rootView.findViewById(R.id.line4);
        divider5 = rootView.findViewById(R.id.line5);
        // Each tab is shown only if its filter (1..5) is enabled in the view config
        ViewConfig viewConfig = App.getInstance().getDataStore().getViewConfig();
        // Filter number n controls tabContainer n. For example, with filter 3 disabled the returns
        // container is GONE and takes no space in the header.
        if (viewConfig.isTabFilterEnabled(5)){
            tabContainer5.setVisibility(View.VISIBLE);
        }else {
            tabContainer5.setVisibility(View.GONE);
        }
        if (viewConfig.isTabFilterEnabled(1)){
            tabContainer1.setVisibility(View.VISIBLE);
        }else {
            tabContainer1.setVisibility(View.GONE);
        }
        if (viewConfig.isTabFilterEnabled(2)){
            tabContainer2.setVisibility(View.VISIBLE);
        }else {
            tabContainer2.setVisibility(View.GONE);
        }
        if (viewConfig.isTabFilterEnabled(3)){
            tabContainer3.setVisibility(View.VISIBLE);
        }else {
            tabContainer3.setVisibility(View.GONE);
        }
        if (viewConfig.isTabFilterEnabled(4)){
            tabContainer4.setVisibility(View.VISIBLE);
        }else {
            tabContainer4.setVisibility(View.GONE);
        }
        // Only onPageSelected does any work. It fires for swipes and also for the setCurrentItem
        // calls in the click handlers when the position changes, so both paths end in the same
        // highlight and broadcast.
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

        // Page 0 is then highlighted by an explicit call, because moving the pager to the page it
        // already shows raises no page-selected callback.
        this.viewPager.setCurrentItem(0);
        pagerAdapter = (DetailPagerAdapter)this.viewPager.getAdapter();
        refreshTabSelection(0);

        // Each handler looks up the position by tab name on every click, so it follows the
        // adapter's current order rather than a fixed index.
        tabContainer1.setOnClickListener(this::onDetailTabClick);
        tabContainer2.setOnClickListener(this::onOrderTabClick);
        tabContainer3.setOnClickListener(this::onReturnsTabClick);
        tabContainer4.setOnClickListener(this::onCancelTabClick);
        tabContainer5.setOnClickListener(this::onNotifiTabClick);
    }

    /**
     * First sets every label to text_36 and hides every divider. Then it applies O05EA5 and the
     * divider to each tab the adapter places at index. The checks are independent, so if no tab
     * name resolves to index, nothing stays highlighted.
     */
    private void refreshTabSelection(int index) {
        detailTab.setTextColor(rootView.getResources().getColor(R.color.text_36));
        ticketTab.setTextColor(rootView.getResources().getColor(R.color.text_36));
        returnsTab.setTextColor(rootView.getResources().getColor(R.color.text_36));
        cancelTab.setTextColor(rootView.getResources().getColor(R.color.text_36));
        notifiTab.setTextColor(rootView.getResources().getColor(R.color.text_36));
        divider1.setVisibility(View.GONE); divider2.setVisibility(View.GONE);
        divider3.setVisibility(View.GONE); divider4.setVisibility(View.GONE);
        divider5.setVisibility(View.GONE);

        if (index == getTabIndex("TAB_DETAIL")) {
            detailTab.setTextColor(rootView.getResources().getColor(R.color.O05EA5));
            divider1.setVisibility(View.VISIBLE);
        }
        if (index == getTabIndex("TAB_ORDER")) {
            ticketTab.setTextColor(rootView.getResources().getColor(R.color.O05EA5));
            divider2.setVisibility(View.VISIBLE);
        }
        if (index == getTabIndex("TAB_RETURNS")) {
            returnsTab.setTextColor(rootView.getResources().getColor(R.color.O05EA5));
            divider3.setVisibility(View.VISIBLE);
        }
        if (index == getTabIndex("TAB_CANCEL")) {
            cancelTab.setTextColor(rootView.getResources().getColor(R.color.O05EA5));
            divider4.setVisibility(View.VISIBLE);
        }
        if (index == getTabIndex("TAB_NOTIFI")) {
            notifiTab.setTextColor(rootView.getResources().getColor(R.color.O05EA5));
            divider5.setVisibility(View.VISIBLE);
        }
    }

    private void onDetailTabClick(View v) {
        this.viewPager.setCurrentItem(getTabIndex("TAB_DETAIL"));
    }

    private void onOrderTabClick(View v) {
        this.viewPager.setCurrentItem(getTabIndex("TAB_ORDER"));
    }

    private void onReturnsTabClick(View v) {
        this.viewPager.setCurrentItem(getTabIndex("TAB_RETURNS"));
    }

    private void onCancelTabClick(View v) {
        this.viewPager.setCurrentItem(getTabIndex("TAB_CANCEL"));
    }

    private void onNotifiTabClick(View v) {
        this.viewPager.setCurrentItem(getTabIndex("TAB_NOTIFI"));
    }

    /**
     * Resolves a tab name such as TAB_RETURNS to its page position through the cached adapter. The
     * click handlers and refreshTabSelection both rely on it.
     */
    public int getTabIndex(String tab) {
        return pagerAdapter.indexOfTab(tab);
    }

    /**
     * Hides the first four badges, then shows again each one whose value passes its test, so a
     * zero clears a count left from an earlier call. The two double values go through
     * CurrencyFormatter.formatNumber and the ints are shown as plain text.
     */
    public void updateBadges(double badgeNumber1, int badgeNumber2, double badgeNumber3, int badgeNumber4){
        notifiBadge1.setVisibility(View.GONE);
        notifiBadge2.setVisibility(View.GONE);
        notifiBadge3.setVisibility(View.GONE);
        notifiBadge4.setVisibility(View.GONE);
        // For example, 0.0 leaves the first badge hidden, while 12.5 shows it with the formatted
        // number.
        if (badgeNumber1 > 0 ){
            notifiBadge1.setVisibility(View.VISIBLE);
            notifiBadge1.setText("" + CurrencyFormatter.formatNumber(badgeNumber1));
        }

        if (badgeNumber2 > 0 ){
            notifiBadge2.setVisibility(View.VISIBLE);
            notifiBadge2.setText("" + badgeNumber2);
        }
        // Unlike the other three, this test is != 0, so a negative value such as -3.0 also shows
        // the third badge.
        if (badgeNumber3 != 0 ){
            notifiBadge3.setVisibility(View.VISIBLE);
            notifiBadge3.setText("" + CurrencyFormatter.formatNumber(badgeNumber3));
        }

        if (badgeNumber4 > 0 ){
            notifiBadge4.setVisibility(View.VISIBLE);
            notifiBadge4.setText("" + badgeNumber4);
        }
    }
}
