/*
 * Builds a color filter from a tint list and mode, picking the tint's color for the drawable's
 * current state, or returns null when either is missing.
 */
package app.drawable;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

public class TintHelper {
    public static PorterDuffColorFilter tintDrawable(Drawable source, ColorStateList tint, PorterDuff.Mode tintMode) {
        if (tint == null || tintMode == null) {
            return null;
        }
        // 0 is the fallback color when the tint list has no entry matching the drawable's current
        // state.
        int tintColor = tint.getColorForState(source.getState(), 0);
        return new PorterDuffColorFilter(tintColor, tintMode);
    }

    private TintHelper() {
    }
}
