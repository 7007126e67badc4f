/*
 * Holds a target's guide and click listener. The nested Builder fills a single instance, and build
 * returns that same instance every time it is called.
 */
package app.highlight;

import android.view.View;

public class HighlightOptions {
    public Guide guide;
    public View.OnClickListener onClickListener;

    public static class Builder {
        private HighlightOptions options = new HighlightOptions();

        public HighlightOptions build() {
            return options;
        }

        public Builder setGuide(Guide guide) {
            options.guide = guide;
            return this;
        }
    }
}
