package app.cardview;

/**
 * Dimension resource ids used by the card view.
 */
public final class CardViewDimens {
    /**
     * Fixed dimension ids; they must match the generated resource table.
     */
    public static final int cardview_compat_inset_shadow = 2131165287;
    public static final int cardview_default_elevation = 2131165288;
    public static final int cardview_default_radius = 2131165289;

    private CardViewDimens() {
    }
}
