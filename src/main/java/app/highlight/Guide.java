/*
 * Describes a guide view placed beside a highlighted area. createView inflates layoutId into the
 * parent, derives margins and a gravity from the highlight's rectangle and the requested side,
 * lets a subclass adjust them, then adds them to the view's FrameLayout params. The highlight
 * field must be set before createView runs, because computeMarginInfo reads its rectangle;
 * HighlightBuilder.addHighlight sets it. onViewInflated and adjustMarginInfo are empty hooks for
 * subclasses.
 */
package app.highlight;

import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.view.NoOpLogger;

public class Guide {
    public int layoutId;
    public int offset;
    public int gravity;
    public HighlightTarget highlight;

    public Guide(int layoutId, int gravity) {
        this.layoutId = layoutId;
        this.gravity = gravity;
    }

    public Guide(int layoutId, int gravity, int offset) {
        this.layoutId = layoutId;
        this.gravity = gravity;
        this.offset = offset;
    }

    protected void onViewInflated(View view) {
    }

    /**
     * For LEFT and TOP the guide is anchored to the far edge (RIGHT or BOTTOM gravity) and its
     * margin is measured from there. For example, parent width 1080, highlight left 300 and offset
     * 20 give rightMargin 800, which puts the guide's right edge at 280, 20 px left of the
     * highlight. RIGHT and BOTTOM leave gravity 0, and any other gravity leaves every field zero.
     */
    private MarginInfo computeMarginInfo(int gravity, ViewGroup parent, View view) {
        MarginInfo marginInfo = new MarginInfo();
        RectF highlightRect = highlight.getHighlightRect(parent);
        switch (gravity) {
            case Gravity.LEFT:
                marginInfo.gravity = Gravity.RIGHT;
                marginInfo.rightMargin = (int) (parent.getWidth() - highlightRect.left + offset);
                marginInfo.topMargin = (int) (highlightRect.top);
                break;
            case Gravity.RIGHT:
                marginInfo.leftMargin = (int) (highlightRect.right + offset);
                marginInfo.topMargin = (int) (highlightRect.top);
                break;
            case Gravity.TOP:
                marginInfo.gravity = Gravity.BOTTOM;
                marginInfo.bottomMargin = (int) (parent.getHeight() - highlightRect.top + offset);
                marginInfo.leftMargin = (int) (highlightRect.left);
                break;
            case Gravity.BOTTOM:
                marginInfo.topMargin = (int) (highlightRect.bottom + offset);
                marginInfo.leftMargin = (int) (highlightRect.left);
                break;

        }
        return marginInfo;
    }

    protected void adjustMarginInfo(MarginInfo marginInfo, ViewGroup parent, View view) {

    }

    public final View createView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        onViewInflated(view);
        // The cast relies on the parent producing FrameLayout params, since inflating with the
        // parent gives that parent's LayoutParams type.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        MarginInfo marginInfo = computeMarginInfo(gravity, parent, view);
        NoOpLogger.logInfo(marginInfo.toString());
        adjustMarginInfo(marginInfo, parent, view);
        params.gravity = marginInfo.gravity;
        // The computed margins are added to those from the layout XML instead of replacing them.
        params.leftMargin += marginInfo.leftMargin;
        params.topMargin += marginInfo.topMargin;
        params.rightMargin += marginInfo.rightMargin;
        params.bottomMargin += marginInfo.bottomMargin;
        view.setLayoutParams(params);
        return view;
    }

    public static class MarginInfo {
        public int leftMargin;
        public int topMargin;
        public int rightMargin;
        public int bottomMargin;
        public int gravity;

        @Override
        public String toString() {
            return "MarginInfo{" +
                    "leftMargin=" + leftMargin +
                    ", topMargin=" + topMargin +
                    ", rightMargin=" + rightMargin +
                    ", bottomMargin=" + bottomMargin +
                    ", gravity=" + gravity +
                    '}';
        }
    }
}
