/*
 * Defines integer identifiers for attribute resources. These cover font lookup through a font
 * provider, font style, weight and variation settings, and a few view and shortcut attributes.
 * Each one is a static final int, so references to it are inlined where used.
 */
package res;

public final class attr {

  public static final int alpha = 2130968623;

  public static final int font = 2130968964;

  public static final int fontProviderAuthority = 2130968966;

  public static final int fontProviderCerts = 2130968967;

  public static final int fontProviderFetchStrategy = 2130968968;

  public static final int fontProviderFetchTimeout = 2130968969;

  public static final int fontProviderPackage = 2130968970;

  public static final int fontProviderQuery = 2130968971;

  public static final int fontProviderSystemFontFamily = 2130968972;

  public static final int fontStyle = 2130968973;

  public static final int fontVariationSettings = 2130968974;

  public static final int fontWeight = 2130968975;

  public static final int lStar = 2130969139;

  public static final int nestedScrollViewStyle = 2130969297;

  public static final int queryPatterns = 2130969394;

  public static final int shortcutMatchRequired = 2130969472;

  public static final int ttcIndex = 2130969648;

  /**
   * The private constructor stops the class from being instantiated; it only holds constants.
   */
  private attr() {
  }
}
