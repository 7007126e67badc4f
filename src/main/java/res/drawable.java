/*
 * Defines integer identifiers for drawable resources used as notification backgrounds, including
 * normal and low-priority variants with their pressed states, plus icon and tile backgrounds.
 */
package res;

public final class drawable {

  public static final int notification_action_background = 2131231020;

  public static final int notification_bg = 2131231021;

  public static final int notification_bg_low = 2131231022;

  public static final int notification_bg_low_normal = 2131231023;

  public static final int notification_bg_low_pressed = 2131231024;

  public static final int notification_bg_normal = 2131231025;

  public static final int notification_bg_normal_pressed = 2131231026;

  public static final int notification_icon_background = 2131231027;

  public static final int notification_template_icon_bg = 2131231028;

  public static final int notification_template_icon_low_bg = 2131231029;

  public static final int notification_tile_bg = 2131231030;

  public static final int notify_panel_notification_icon_bg = 2131231031;

  /**
   * Private, so the class is never instantiated.
   */
  private drawable() {
  }
}
