/*
 * Defines integer identifiers for layout resources: a custom dialog plus notification action and
 * template layouts.
 */
package res;

public final class layout {

  public static final int custom_dialog = 2131624014;

  public static final int notification_action = 2131624151;

  public static final int notification_action_tombstone = 2131624152;

  public static final int notification_template_custom_big = 2131624159;

  public static final int notification_template_icon_group = 2131624160;

  public static final int notification_template_part_chronometer = 2131624164;

  public static final int notification_template_part_time = 2131624165;

  /**
   * The private constructor keeps this a constants-only holder.
   */
  private layout() {
  }
}
