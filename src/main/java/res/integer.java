/*
 * Defines a single integer resource identifier: the notification info maximum number.
 */
package res;

public final class integer {

  public static final int status_bar_notification_info_maxnum = 2131492921;

  private integer() {
  }
}
