/*
 * Holds color resource ids for the card view as int constants: two backgrounds and two shadow
 * colors. The private constructor blocks instantiation.
 */
package app.cardview;

/**
 * Color resource ids used by the card view.
 */
@SuppressWarnings("unused")
public final class CardViewColors {

    public static final int cardview_dark_background = 2131099734;
    public static final int cardview_light_background = 2131099735;

    public static final int cardview_shadow_end_color = 2131099736;
    public static final int cardview_shadow_start_color = 2131099737;

    private CardViewColors() {
    }
}
