package broadcast;

import com.norrevik.fabikds.app.App;

/**
 * Tells the app which screen is in front: while the main screen is resumed the app counts as
 * active, so new orders sound.
 */
public class BroadcastManager {
    public static void notifyResumed() {
        App.getInstance().setActive(true);
    }

    public static void notifyMainResumed() {
        notifyResumed();
    }
}
