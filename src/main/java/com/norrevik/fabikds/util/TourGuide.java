/*
 * Shows a guide layout as a popup anchored to a highlighted view, at most once per layout unless
 * alwaysShow is set. A flag in the "tour_guide" preferences file is checked and set first; the
 * layout is then inflated, its title and text filled, and the popup shown below or above the
 * anchor. Every way the popup closes ends in the dismiss listener, which calls onRemoved.
 */
package com.norrevik.fabikds.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrevik.fabikds.R;

/**
 * One-page intro guide: the guide layout is shown next to the highlighted view (below it for
 * Gravity.BOTTOM, above it otherwise), with the title in lbl_dialog_header and the content in
 * lbl_dialog_text. Without alwaysShow a guide is shown once per layout; everywhereCancelable closes it on any
 * touch. onRemoved runs when it closes.
 */
public class TourGuide {
    private static final String PREFS = "tour_guide";

    public static void show(Activity activity, int layoutRes, View highlight, int gravity,
                            String title, String content, boolean alwaysShow,
                            boolean everywhereCancelable, Runnable onRemoved) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // One flag per layout resource, so two guides that use the same layout also share one
        // flag.
        String key = "shown_" + layoutRes;
        if (!alwaysShow && prefs.getBoolean(key, false)) {
            return;
        }
        // Written before the popup is shown, so a repeated call for the same layout while this
        // guide is still open already returns at the check above.
        prefs.edit().putBoolean(key, true).apply();

        View guideView = LayoutInflater.from(activity).inflate(layoutRes, null);
        TextView titleView = guideView.findViewById(R.id.lbl_dialog_header);
        TextView contentView = guideView.findViewById(R.id.lbl_dialog_text);
        // A layout without these ids is still shown, only without the missing text.
        if (titleView != null) titleView.setText(title);
        if (contentView != null) contentView.setText(content);

        // The last argument makes the popup focusable, so it takes key and touch input while it is
        // open.
        final PopupWindow popup = new PopupWindow(guideView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(everywhereCancelable);
        if (everywhereCancelable) {
            guideView.setOnClickListener(v -> popup.dismiss());
        }
        // Runs for every dismissal, from a touch on the guide, an outside touch or any other path;
        // a null onRemoved is skipped.
        popup.setOnDismissListener(() -> {
            if (onRemoved != null) onRemoved.run();
        });
        // Only Gravity.BOTTOM places the guide below the anchor; any other value, such as TOP or
        // CENTER, places it above.
        if (gravity == Gravity.BOTTOM) {
            popup.showAsDropDown(highlight);
        } else {
            // The guide has not been laid out yet, so it is measured here; without this its
            // measured height is 0. Example: a 120 px anchor and a 300 px guide give a y offset of
            // -420, moving the guide from below the anchor to just above it.
            guideView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            popup.showAsDropDown(highlight, 0, -(highlight.getHeight() + guideView.getMeasuredHeight()));
        }
    }
}
