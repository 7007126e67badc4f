/*
 * Integer style resource identifiers for notification text appearances, notification action
 * widgets and the coordinator layout widget.
 */
package app.res;

public final class Style {
    public static final int TextAppearance_Compat_Notification = 2131951914;
    public static final int TextAppearance_Compat_Notification_Info = 2131951915;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131951917;
    public static final int TextAppearance_Compat_Notification_Time = 2131951920;
    public static final int TextAppearance_Compat_Notification_Title = 2131951922;
    public static final int Widget_Compat_NotificationActionContainer = 2131952132;
    public static final int Widget_Compat_NotificationActionText = 2131952133;
    public static final int Widget_Support_CoordinatorLayout;

    static {
        // Assigned in the initializer, so unlike the others it is read at run time rather than
        // inlined.
        Widget_Support_CoordinatorLayout = 2131952257;
    }

    private Style() {
    }
}
