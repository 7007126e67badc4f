/*
 * Supplies a pager with a single ticket list tab. The tab key list holds only TAB_TICKET_TA, which
 * also serves as the page title. getItem returns a new TicketListFragment each time that page is
 * requested, and indexOfTab returns 0 for that key and -1 for any other.
 */
package app.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.norrevik.fabikds.fragment.ordercontrol.TicketListFragment;

import java.util.ArrayList;

public class TabPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    public interface TabListener {

    }

    protected ArrayList tabTitles = new ArrayList();
    protected Context context;

    public TabPagerAdapter(FragmentManager fragmentManager, Context context, TabListener listener) {
        super(fragmentManager, 1);
        this.context = context;

        tabTitles.add("TAB_TICKET_TA");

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
        switch ((String) tabTitles.get(position)) {
            case "TAB_TICKET_TA":
                return TicketListFragment.newInstance();
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Throws NullPointerException for a null tab, because equals is called on the argument.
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
