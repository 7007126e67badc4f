/*
 * Builds the pages of a tabbed detail screen from tab keys chosen once, at construction, from the
 * view configuration. getCount, getPageTitle, getItem and indexOfTab all read that one list, so a
 * tab's position is its index there and its key is also its title. getItem makes a fresh fragment
 * for each request. Four tabs get lambdas that all end in the same TabAction.onRefresh, and the
 * notification tab gets a NotifiListenerRef that holds this adapter.
 */
package app.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.model.config.ViewConfig;

import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.fragment.kdsdine.CancelFragment;
import com.norrevik.fabikds.fragment.kdsdine.NotifiFragment;
import com.norrevik.fabikds.fragment.kdsdine.OrderFragment;
import com.norrevik.fabikds.fragment.kdsdine.ReturnFragment;
import com.norrevik.fabikds.fragment.kdsdine.SaleDetailFragment;

import java.util.ArrayList;

public class DetailPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    /**
     * The latest fragment getItem built for each tab, overwritten on each new request for that
     * page.
     */
    private Fragment orderFragment;
    private Fragment detailFragment;
    private Fragment returnsFragment;
    private Fragment cancelFragment;
    private Fragment notifiFragment;

    public interface TabAction {
        void onRefresh();
    }

    protected ArrayList tabTitles = new ArrayList();
    protected Context context;
    private TabAction callback;
    private ViewConfig config;

    public DetailPagerAdapter(FragmentManager fragmentManager, Context context, TabAction callback) {
        super(fragmentManager, 1);
        this.context = context;
        this.callback = callback;
        config = App.getInstance().getDataStore().getViewConfig();

        // Only the tabs enabled in the view configuration are shown
        if(config.isTabFilterEnabled(1)) tabTitles.add("TAB_DETAIL");
        // The order follows these checks: with only flags 1 and 3 on, tabTitles is [TAB_DETAIL,
        // TAB_RETURNS], so returns sits at position 1.
        if(config.isTabFilterEnabled(2)) tabTitles.add("TAB_ORDER");
        if(config.isTabFilterEnabled(3)) tabTitles.add("TAB_RETURNS");
        if(config.isTabFilterEnabled(4)) tabTitles.add("TAB_CANCEL");
        if(config.isTabFilterEnabled(5)) tabTitles.add("TAB_NOTIFI");

    }

    /**
     * Each helper only forwards to the caller's TabAction, so onRefresh cannot tell which tab
     * asked.
     */
    private void refreshOrder() {
        callback.onRefresh();
    }

    private void refreshDetail() {
        callback.onRefresh();
    }

    private void refreshReturns() {
        callback.onRefresh();
    }

    private void refreshCancel() {
        callback.onRefresh();
    }

    /**
     * Linear search by key; it gives -1 for a tab the configuration left out and throws
     * NullPointerException on a null tab.
     */
    public int indexOfTab(String tab) {
        for(int i = 0; i < tabTitles.size(); i++) {
            if(tab.equals(tabTitles.get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return tabTitles.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: pages are always recreated
        return -2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return (CharSequence)tabTitles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        // Only the five keys added in the constructor can occur here, unless tabTitles is changed
        // elsewhere.
        switch ((String) tabTitles.get(position)) {
            case "TAB_DETAIL":
                detailFragment = SaleDetailFragment.newInstance(() -> refreshDetail());
                return detailFragment;

            case "TAB_ORDER":
                orderFragment = OrderFragment.newInstance(() -> refreshOrder());
                return orderFragment;

            case "TAB_RETURNS":
                returnsFragment = ReturnFragment.newInstance(() -> refreshReturns());
                return returnsFragment;

            case "TAB_CANCEL":
                cancelFragment = CancelFragment.newInstance(() -> refreshCancel());
                return cancelFragment;

            case "TAB_NOTIFI":
                notifiFragment = NotifiFragment.newInstance(new NotifiListenerRef(this));
                return notifiFragment;

            default:
                throw new UnsupportedOperationException();
        }
    }
}
