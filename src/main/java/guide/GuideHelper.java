/*
 * Creates a new guide Builder for the given activity on each call.
 */
package guide;

import android.app.Activity;

import com.app.hubert.guide.core.Builder;

public class GuideHelper {

    public static Builder create(Activity activity) {
        return new Builder(activity);
    }
}
