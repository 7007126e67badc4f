package app.adapter;

import com.norrevik.fabikds.fragment.kdsdine.NotifiFragment;

/** Listener handed to the notification tab; keeps a reference to the owning pager adapter. */
public final class NotifiListenerRef implements NotifiFragment.NotifiListener {
    /**
     * Final, so this listener points at the same adapter for its whole lifetime.
     */
    public final DetailPagerAdapter pager;
    public NotifiListenerRef(DetailPagerAdapter p) { this.pager = p; }
}
