/*
 * Static wrapper that forwards a density-specific resource lookup to Resources, which writes the
 * result into the caller's TypedValue instead of returning it.
 */
package app.compat;

import android.content.res.Resources;
import android.util.TypedValue;

public class ResourceValueHelper {
    private ResourceValueHelper() {
    }

    public static void getValueForDensity(Resources resources, int id, int density, TypedValue outValue, boolean resolveRefs) {
        resources.getValueForDensity(id, density, outValue, resolveRefs);
    }
}
