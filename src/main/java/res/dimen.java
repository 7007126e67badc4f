/*
 * Defines integer identifiers for dimension resources. These cover compat button insets, paddings
 * and corner size, plus sizes, margins and paddings for notification icons, text and layout. Each
 * is a static final int and is inlined where referenced.
 */
package res;

public final class dimen {

  /**
   * The four compat button entries come in horizontal and vertical pairs, one pair for inset and
   * one for padding.
   */
  public static final int compat_button_inset_horizontal_material = 2131165290;

  public static final int compat_button_inset_vertical_material = 2131165291;

  public static final int compat_button_padding_horizontal_material = 2131165292;

  public static final int compat_button_padding_vertical_material = 2131165293;

  public static final int compat_control_corner_material = 2131165294;

  /**
   * Maximum bounds for the large notification icon, kept separate from the notification_large_icon
   * width and height entries below.
   */
  public static final int compat_notification_large_icon_max_height = 2131165295;

  public static final int compat_notification_large_icon_max_width = 2131165296;

  public static final int notification_action_icon_size = 2131165762;

  public static final int notification_action_text_size = 2131165763;

  public static final int notification_big_circle_margin = 2131165764;

  public static final int notification_content_margin_start = 2131165765;

  public static final int notification_large_icon_height = 2131165766;

  public static final int notification_large_icon_width = 2131165767;

  public static final int notification_main_column_padding_top = 2131165768;

  public static final int notification_media_narrow_margin = 2131165769;

  public static final int notification_right_icon_size = 2131165770;

  public static final int notification_right_side_padding_top = 2131165771;

  public static final int notification_small_icon_background_padding = 2131165772;

  public static final int notification_small_icon_size_as_large = 2131165773;

  /**
   * Text size for notification subtext, listed beside the top padding entries that follow.
   */
  public static final int notification_subtext_size = 2131165774;

  public static final int notification_top_pad = 2131165775;

  public static final int notification_top_pad_large_text = 2131165776;

  /**
   * The private constructor blocks instantiation.
   */
  private dimen() {
  }
}
