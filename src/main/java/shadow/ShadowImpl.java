package shadow;

import android.graphics.drawable.Drawable;

/**
 * Declares what a shadow host provides: padding, background drawable, corner radius and
 * compat-padding state.
 */
public interface ShadowImpl {
    public void setPadding(int left, int top, int right, int bottom);

    public void setBackground(Drawable drawable);

    public float getRadius();

    public boolean isCompatPaddingEnabled();
}
