/*
 * Highlight target backed by a view. getHighlightRect measures the view's bounds relative to the
 * root once, grows them by extraPadding on every side and caches the result. getRadius derives a
 * circle radius from the view's current size. padding is only stored and returned.
 */
package app.highlight;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import app.view.NoOpLogger;
import app.view.ViewRectUtils;

public class ViewHighlight implements HighlightTarget {
    private View highlightView;
    private RectF cachedRect;
    private HighlightOptions options;
    private int padding;
    private int extraPadding;
    private Shape shape;

    public ViewHighlight(View highlightView, Shape shape, int padding, int extraPadding) {
        this.highlightView = highlightView;
        this.shape = shape;
        this.padding = padding;
        this.extraPadding = extraPadding;
    }

    public void setOptions(HighlightOptions options) {
        this.options = options;
    }

    @Override
    public Shape getShape() {
        return shape;
    }

    @Override
    public RectF getHighlightRect(View root) {
        if (highlightView == null) {
            throw new IllegalArgumentException("the highlight view is null!");
        }
        // The cache ignores root, so the first call fixes the rectangle even if a later call
        // passes another root or the view has moved.
        if (cachedRect == null) {
            cachedRect = new RectF();
            Rect location = ViewRectUtils.getDescendantRect(root, highlightView);
            cachedRect.left = location.left - extraPadding;
            cachedRect.top = location.top - extraPadding;
            cachedRect.right = location.right + extraPadding;
            cachedRect.bottom = location.bottom + extraPadding;
            String tag = highlightView.getClass().getSimpleName();
            NoOpLogger.logError(tag + "'s location:" + cachedRect);
        }
        return cachedRect;
    }

    @Override
    public int getPadding() {
        return padding;
    }

    @Override
    public float getRadius() {
        if (highlightView == null) {
            throw new IllegalArgumentException("the highlight view is null!");
        }
        // The halves use integer division before the larger one is taken: a 101x60 view with
        // extraPadding 8 gives max(50, 30) + 8 = 58.
        return Math.max(highlightView.getWidth() / 2, highlightView.getHeight() / 2) + extraPadding;
    }

    @Override
    public HighlightOptions getOptions() {
        return options;
    }
}
