/*
 * Holds one drawable resource ID, assigned once in a static initializer.
 */
package app.compat;

public final class DrawableIds {
    private DrawableIds() {
    }

    public static final int abc_vector_test;

    static {
        abc_vector_test = 2131230804;
    }
}
