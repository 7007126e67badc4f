package app.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

import androidx.viewpager.widget.ViewPager;

public class ViewRectUtils {

    /**
     * Returns the rect of {@code descendant} relative to {@code parent}.
     * <p>
     *     The walk up the view tree also stops at the window's decor view, so a view that is not
     *     a descendant of {@code parent} gets its rect in the window.
     * </p>
     */
    public static Rect getDescendantRect(View parent, View descendant) {
        // Both views are needed because the walk compares against parent and descendant's context.
        if (descendant == null || parent == null) {
            throw new IllegalArgumentException("parent and child can not be null .");
        }
        // Stays null when the context is not an Activity, so the loop then only stops at parent.
        View content = null;
        final Context context = descendant.getContext();
        if (context instanceof Activity) {
            content = ((Activity) context).getWindow().getDecorView();
        }
        final Rect tmpRect = new Rect();
        final Rect frame = new Rect();
        // A view relative to itself keeps its hit rect in its own parent's coordinates.
        if (descendant == parent) {
            descendant.getHitRect(frame);
            return frame;
        }

        View v = descendant;
        // Only left and top are summed here; the size is added once after the loop.
        while (v != content && v != parent) {
            v.getHitRect(tmpRect);
            final String tag = v.getClass().getSimpleName();
            // Views of this class name add no offset of their own to the sum.
            if (!tag.equals("NoSaveStateFrameLayout")) {
                frame.left += tmpRect.left;
                frame.top += tmpRect.top;
            }
            ViewParent vp = v.getParent();
            // A detached view runs out of parents before reaching parent or the decor view.
            if (vp == null) {
                throw new IllegalArgumentException("the view is not showing in the window!");
            }
            v = (View) vp;
            // step straight up to a ViewPager parent
            if (v != parent && v.getParent() != null && (v.getParent() instanceof ViewPager)) {
                // Skipping one level means the ViewPager's direct child adds no offset to the sum.
                v = (View) v.getParent();
            }
        }
        // Uses measured size, so the rect reflects the last measure pass rather than the hit rect
        // size.
        frame.right = frame.left + descendant.getMeasuredWidth();
        frame.bottom = frame.top + descendant.getMeasuredHeight();
        return frame;
    }
}
