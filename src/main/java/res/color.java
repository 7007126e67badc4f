/*
 * Defines integer identifiers for four color resources used for core ripple, secondary text and
 * notification styling.
 */
package res;

public final class color {

  public static final int androidx_core_ripple_material_light = 2131099699;

  public static final int androidx_core_secondary_text_default_material_light = 2131099700;

  public static final int notification_action_color_filter = 2131099963;

  public static final int notification_icon_bg_color = 2131099964;

  private color() {
  }
}
