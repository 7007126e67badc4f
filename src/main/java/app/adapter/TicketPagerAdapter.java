/*
 * Supplies a two-tab pager with a detail page followed by an order page. getItem creates a new
 * fragment for a tab every time the pager asks and keeps the latest one in a field. Both fragments
 * receive lambdas that lead through refreshDetail or refreshOrder to the same
 * KitchenTabAction.onRefresh. The tab keys also serve as page titles and as indexOfTab's lookup
 * keys.
 */
package app.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.model.config.ViewConfig;

import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.fragment.kdsmaker.DetailKdsMakerFragment;
import com.norrevik.fabikds.fragment.kdsmaker.OrderFragment;

import java.util.ArrayList;

public class TicketPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    /**
     * The latest fragment getItem made for the detail tab, replaced on each new request.
     */
    private Fragment detailFragment;
    public interface KitchenTabAction {
        void onRefresh();
    }

    private Fragment orderFragment;
    protected ArrayList tabTitles = new ArrayList();
    protected Context context;
    private KitchenTabAction callback;
    private ViewConfig config;

    public TicketPagerAdapter(FragmentManager fragmentManager, Context context, KitchenTabAction callback) {
        super(fragmentManager, 1);
        this.context = context;
        this.callback = callback;
        this.config = App.getInstance().getDataStore().getViewConfig();

        tabTitles.add("TAB_DETAIL");
        tabTitles.add(("TAB_ORDER"));
    }

    private void refreshDetail() {
        callback.onRefresh();
    }

    private void refreshOrder() {
        callback.onRefresh();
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
        // Only the two keys added in the constructor exist, so the default branch is reached only
        // if tabTitles is changed elsewhere.
        switch ((String) tabTitles.get(position)) {
            case "TAB_DETAIL":
                detailFragment = DetailKdsMakerFragment.newInstance(() -> refreshDetail());
                return detailFragment;
            case "TAB_ORDER":
                orderFragment = OrderFragment.newInstance(() -> refreshOrder());
                return orderFragment;
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * TAB_DETAIL gives 0, TAB_ORDER gives 1, and any other key gives -1.
     */
    public int indexOfTab(String tab) {
        for(int i = 0; i < tabTitles.size(); i++) {
            if(tab.equals(tabTitles.get(i))) {
                return i;
            }
        }
        return -1;
    }
}
