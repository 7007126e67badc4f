/*
 * Integer attribute resource identifiers for alpha, font and font provider settings, coordinator
 * layout child parameters, status bar background and ttcIndex, kept as constants in a class that
 * cannot be instantiated.
 */
package app.res;

public final class Attr {
    public static final int alpha = 2130968623;
    public static final int coordinatorLayoutStyle;
    public static final int font = 2130968964;
    public static final int fontProviderAuthority = 2130968966;
    public static final int fontProviderCerts = 2130968967;
    public static final int fontProviderFetchStrategy = 2130968968;
    public static final int fontProviderFetchTimeout = 2130968969;
    public static final int fontProviderPackage = 2130968970;
    public static final int fontProviderQuery = 2130968971;
    public static final int fontStyle = 2130968973;
    public static final int fontVariationSettings = 2130968974;
    public static final int fontWeight = 2130968975;
    public static final int keylines = 2130969116;
    public static final int layout_anchor = 2130969148;
    public static final int layout_anchorGravity = 2130969149;
    public static final int layout_behavior = 2130969150;
    public static final int layout_dodgeInsetEdges = 2130969199;
    public static final int layout_insetEdge = 2130969209;
    public static final int layout_keyline = 2130969210;
    public static final int statusBarBackground = 2130969512;
    public static final int ttcIndex = 2130969648;

    static {
        // coordinatorLayoutStyle is assigned here instead of at its declaration, so it is not a
        // compile-time constant: other classes read it at run time after class initialization
        // instead of having the number inlined.
        coordinatorLayoutStyle = 2130968829;
    }

    private Attr() {
    }
}
