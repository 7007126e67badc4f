package tip;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A view showing a guide tip; HighlightBuilder.getTipView() offers none yet.
 */
public class TipView extends FrameLayout {
    public TipView(Context context) {
        super(context);
    }
}
