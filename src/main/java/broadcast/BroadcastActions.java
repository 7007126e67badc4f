/*
 * Holds the action strings for in-app broadcasts, all built from one prefix, plus many alias
 * constants that point to the same string. Because an alias has the same value, a receiver that
 * filters on one name also gets every event sent under any other name with that value. A sender
 * may use whichever alias it likes.
 */
package broadcast;

/**
 * Local broadcast actions and the preference keys that travel with them. Names that senders and
 * receivers use for the same event share one value.
 */
public class BroadcastActions {
    /**
     * Every action below starts with this, so changing it renames all of them together and keeps
     * senders and receivers in step.
     */
    private static final String PREFIX = "com.norrevik.fabikds.";

    /** Lists reload when the "VALUE" extra is REFRESH_TAB. */
    public static final String REFRESH_ACTION = PREFIX + "REFRESH";
    public static final String ACTION_REFRESH = REFRESH_ACTION;
    public static final String ACTION_REFRESH_TAB = REFRESH_ACTION;
    public static final String REFRESH_TAB_ACTION = REFRESH_ACTION;
    public static final String ACTION_TAB_REFRESH = REFRESH_ACTION;
    public static final String ACTION_REFRESH_ALL = REFRESH_ACTION;
    public static final String ACTION_REFRESH_LIST = REFRESH_ACTION;
    public static final String ACTION_REFRESH_ORDER = REFRESH_ACTION;
    public static final String ACTION_REFRESH_RETURN = REFRESH_ACTION;
    public static final String CONFIG_ACTION = REFRESH_ACTION;
    public static final String SYNC_ACTION = REFRESH_ACTION;

    /**
     * Sale updates, order count changes, statistics updates and totals updates all share this
     * value, so a receiver for any one of them runs on all of them.
     */
    public static final String DATA_CHANGED_ACTION = PREFIX + "DATA_CHANGED";
    public static final String ACTION_SALE_UPDATE = DATA_CHANGED_ACTION;

    public static final String RELOAD_ACTION = PREFIX + "SETTINGS_CHANGED";
    public static final String ACTION_SETTINGS_CHANGED = RELOAD_ACTION;
    /**
     * Sound config changes travel under the same string as any settings change, so a listener for
     * either cannot tell them apart.
     */
    public static final String ACTION_SOUND_CONFIG_CHANGED = RELOAD_ACTION;

    public static final String ACTION_ORDER_CONTROL_DATA = PREFIX + "ORDER_CONTROL_DATA";
    public static final String Ac_scree_stt = ACTION_ORDER_CONTROL_DATA;

    public static final String SYNC_DONE_ACTION = PREFIX + "SYNC_DONE";
    public static final String UPDATE_INFO = SYNC_DONE_ACTION;
    /**
     * A plain value, not an action: it has no prefix.
     */
    public static final String SYNC_DONE_VALUE = "SYNC_DONE";

    public static final String ACTION_UPDATE_STATISTICS = DATA_CHANGED_ACTION;
    public static final String ACTION_UPDATE_TOTALS = DATA_CHANGED_ACTION;

    public static final String ACTION_HOME_EVENT = PREFIX + "HOME_EVENT";
    public static final String ACTION_HOME_NOTIFY = ACTION_HOME_EVENT;
    public static final String ACTION_PUSH_MESSAGE = ACTION_HOME_EVENT;

    public static final String ACTION_PRINTER_MESSAGE = PREFIX + "PRINTER_MESSAGE";
    public static final String ACTION_LOGOUT = PREFIX + "LOGOUT";
    public static final String ACTION_RESET_FILTER = PREFIX + "RESET_FILTER";
    public static final String ACTION_ORDER_COUNT_CHANGED = DATA_CHANGED_ACTION;
    public static final String LOGIN_KDS_LOCAL_SUCCESS = PREFIX + "LOGIN_KDS_LOCAL_SUCCESS";
    public static final String HOTLINE_ACTION = PREFIX + "HOTLINE";
    /**
     * A sync notification is sent as a printer message, so receivers of printer messages handle it
     * the same way.
     */
    public static final String SYNC_HAVE_NOTIFICATION = ACTION_PRINTER_MESSAGE;

    /** Preference keys. */
    public static final String DEVICE_INFO = "DEVICE_INFO";
    public static final String SESSION_PREFIX = "SESSION_";
    public static final String TOKEN_PREFIX = "TOKEN_";
}
