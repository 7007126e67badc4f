package app.cardview;

/**
 * Style resource ids used by the card view.
 */
public final class CardViewStyles {
    /**
     * Fixed style ids; they must match the generated resource table.
     */
    public static final int CardView = 2131951816;
    public static final int Base_CardView = 2131951632;
    public static final int CardView_Dark = 2131951817;
    public static final int CardView_Light = 2131951818;

    private CardViewStyles() {
    }
}
