/*
 * Defines the identifier of the string resource used for notification info overflow.
 */
package res;

public final class string {

  public static final int status_bar_notification_info_overflow = 2131886838;

  private string() {
  }
}
