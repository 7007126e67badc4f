/*
 * Collects highlight targets and their options for an overlay. addHighlight wraps a view in a
 * ViewHighlight, points the options' guide back at that target and appends it. getGuides later
 * gathers those guides in insertion order. The offsets, animations and x/y offsets are only read
 * in this class, so they keep their defaults of zero or null; autoDismiss stays true and
 * getTipView returns null.
 */
package app.highlight;

import android.view.View;
import android.view.animation.Animation;

import java.util.ArrayList;
import java.util.List;

import tip.TipView;

public class HighlightBuilder {
    private int xOffset;
    private int yOffset;
    private Animation enterAnimation;
    private Animation exitAnimation;
    private int[] offsets;
    private boolean autoDismiss = true;
    private List<HighlightTarget> highlights = new ArrayList<>();

    public static HighlightBuilder create() {
        return new HighlightBuilder();
    }

    public HighlightBuilder addHighlight(View highlightView, HighlightTarget.Shape shape,
                                         int padding, int extraPadding, HighlightOptions options) {
        ViewHighlight viewHighlight = new ViewHighlight(highlightView, shape, padding,
                extraPadding);
        // Setting guide.highlight lets Guide.createView find the rectangle to position against.
        if (options!=null && options.guide!=null){
            options.guide.highlight = viewHighlight;
        }
        viewHighlight.setOptions(options);
        highlights.add(viewHighlight);
        return this;
    }

    public HighlightBuilder addRectHighlight(View highlightView, HighlightOptions options) {
        return addHighlight(highlightView, HighlightTarget.Shape.RECTANGLE, 0, 0, options);
    }

    public int getXOffset() {
        return xOffset;
    }

    /**
     * Targets with null options, or options without a guide, are skipped.
     */
    public List<Guide> getGuides() {
        List<Guide> guides = new ArrayList<>();
        for (HighlightTarget highlight : highlights) {
            HighlightOptions options = highlight.getOptions();
            if (options!=null && options.guide!=null){
                guides.add(options.guide);
            }
        }
        return guides;
    }

    public int[] getOffsets() {
        return offsets;
    }

    public Animation getEnterAnimation() {
        return enterAnimation;
    }

    public Animation getExitAnimation() {
        return exitAnimation;
    }

    /**
     * Returns the builder's own list, so changes a caller makes to it affect this builder.
     */
    public List<HighlightTarget> getHighlights() {
        return highlights;
    }

    public boolean getAutoDismiss() {
        return autoDismiss;
    }

    public TipView getTipView() {
        return null;
    }

    public int getYOffset() {
        return yOffset;
    }
}
