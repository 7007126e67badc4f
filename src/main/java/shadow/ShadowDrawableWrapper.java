/*
 * Wraps another drawable and keeps shadow geometry in step with it. setShadowSize rounds sizes
 * down to even pixels, clamps the raw size to the maximum, derives cornerRadius and invalidates
 * only on change. The static offset helpers turn a size and a padding into insets, adding the
 * 45-degree corner overhang when the shadow is shown, and computePadding writes them into a Rect.
 * Colors are read from the context once, in the constructor.
 */
package shadow;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.appcompat.graphics.drawable.DrawableWrapper;

import design.Colors;

public class ShadowDrawableWrapper extends DrawableWrapper {
    /**
     * About 0.7071, so 1 - COS45 ≈ 0.2929 is the share of the padding that a 45-degree corner adds
     * to each offset.
     */
    static final double COS45 = Math.cos(Math.toRadians(45.0d));
    final Paint cornerPaint;
    float cornerRadius;
    private boolean dirty;
    private final int endColor;
    final Paint edgePaint;
    private final int midColor;
    float rawShadowSize;
    float shadowPadding;
    float maxShadowSize;
    private boolean showShadow;
    float shadowSize;
    private final int startColor;
    private float rotation;
    private boolean clamped;
    final RectF bounds;

    public ShadowDrawableWrapper(Context context, Drawable drawable, float f, float f2, float f3) {
        super(drawable);
        this.dirty = true;
        this.showShadow = true;
        this.clamped = false;
        this.startColor = androidx.core.content.ContextCompat.getColor(context, Colors.design_fab_shadow_start_color);
        this.midColor = androidx.core.content.ContextCompat.getColor(context, Colors.design_fab_shadow_mid_color);
        this.endColor = androidx.core.content.ContextCompat.getColor(context, Colors.design_fab_shadow_end_color);
        // Flags 5 combine ANTI_ALIAS_FLAG and DITHER_FLAG; edgePaint copies this paint below but
        // turns antialiasing off.
        Paint paint = new Paint(5);
        this.cornerPaint = paint;
        paint.setStyle(Paint.Style.FILL);
        this.shadowPadding = Math.round(f);
        this.bounds = new RectF();
        Paint paint2 = new Paint(paint);
        this.edgePaint = paint2;
        paint2.setAntiAlias(false);
        // Runs last, after the paints and bounds exist; both sizes start at zero, so any positive
        // size passes the change test and sets the derived fields.
        setShadowSize(f2, f3);
    }

    public static float getVerticalOffset(float f, float f2, boolean z) {
        // Example: size 8, padding 10, shown gives 8 + 0.2929 * 10 ≈ 10.93; hidden gives 8.
        return z ? (float) (f + ((1.0d - COS45) * f2)) : f;
    }

    public static float getHorizontalOffset(float f, float f2, boolean z) {
        // Example: size 8, padding 10, shown gives 12 + 2.93 ≈ 14.93; hidden gives 12.
        return z ? (float) (((f * 1.5f) + ((1.0d - COS45) * f2))) : f * 1.5f;
    }

    private static int toEvenInt(float f) {
        int round = Math.round(f);
        // Odd results drop by one: 5.4 rounds to 5 and yields 4, 6.6 rounds to 7 and yields 6;
        // setShadowSize rejects negatives first.
        return round % 2 == 1 ? round - 1 : round;
    }

    // Writes the shadow insets into rect; always returns true.
    public boolean computePadding(Rect rect) {
        int ceil = (int) Math.ceil(getHorizontalOffset(this.shadowSize, this.shadowPadding, this.showShadow));
        int ceil2 = (int) Math.ceil(getVerticalOffset(this.shadowSize, this.shadowPadding, this.showShadow));
        // Left and right take the vertical offset, top and bottom the horizontal one; size 8,
        // padding 10, shown gives (11, 15, 11, 15).
        rect.set(ceil2, ceil, ceil2, ceil);
        return true;
    }

    public float getRawShadowSize() {
        return this.rawShadowSize;
    }

    public void setShowShadow(boolean z) {
        this.showShadow = z;
        invalidateSelf();
    }

    public final void setRotation(float f) {
        if (this.rotation != f) {
            this.rotation = f;
            invalidateSelf();
        }
    }

    public void setMaxShadowSize(float f) {
        // Keeps the current raw size, so a smaller maximum clamps it again.
        setShadowSize(this.rawShadowSize, f);
    }

    public void setShadowSize(float f, float f2) {
        if (f < 0.0f || f2 < 0.0f) {
            throw new IllegalArgumentException("invalid shadow size");
        }
        float evenInt = toEvenInt(f);
        float evenInt2 = toEvenInt(f2);
        // Example: 7.6 and 5.2 become 8 and 4; 8 exceeds 4, so the raw size drops to 4 and
        // cornerRadius becomes 6.
        if (evenInt > evenInt2) {
            if (!this.clamped) {
                this.clamped = true;
            }
            evenInt = evenInt2;
        }
        // Unchanged sizes skip the update, so repeated calls request no redraw.
        if (this.rawShadowSize != evenInt || this.shadowSize != evenInt2) {
            this.rawShadowSize = evenInt;
            this.shadowSize = evenInt2;
            this.cornerRadius = Math.round(evenInt * 1.5f);
            this.maxShadowSize = evenInt2;
            this.dirty = true;
            invalidateSelf();
        }
    }
}
