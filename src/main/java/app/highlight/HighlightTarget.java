/*
 * Describes an area to highlight: its shape, its bounding rectangle relative to a root view, a
 * radius, a padding and its options.
 */
package app.highlight;

import android.graphics.RectF;
import android.view.View;

public interface HighlightTarget {
    enum Shape {
        CIRCLE, RECTANGLE, OVAL, ROUND_RECTANGLE
    }
    Shape getShape();
    RectF getHighlightRect(View root);
    float getRadius();
    int getPadding();

    HighlightOptions getOptions();
}
