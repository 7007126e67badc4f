/*
 * Static wrapper that forwards the auto-cancel flag to an ObjectAnimator and keeps no state.
 */
package app.compat;

import android.animation.ObjectAnimator;

public class ObjectAnimatorHelper {
    private ObjectAnimatorHelper() {
    }

    public static void setAutoCancel(ObjectAnimator animator, boolean cancel) {
        animator.setAutoCancel(cancel);
    }
}
