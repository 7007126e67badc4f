/*
 * Base DialogFragment for the dialogs in this package: it styles the dialog window, tracks the
 * soft keyboard from layout passes, and offers helpers that hide or toggle it. onAttach keeps the
 * host as a BaseActivity and onCreate applies the app locale; onCreateDialog then hands the new
 * dialog to setupDialogWindow. A subclass calls listenForKeyboard on its content view to get
 * onKeyboardShown once per hidden-to-shown change, and attachHideKeyboardListeners on a view tree
 * so touches outside text fields close the keyboard. The static progress HUD is one slot shared by
 * every instance and subclass.
 */
package com.norrevik.fabikds.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.activities.BaseActivity;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.util.AppLogger;
import com.norrevik.fabikds.util.AppUtils;
import com.kaopiz.kprogresshud.KProgressHUD;

public class BaseDialog extends DialogFragment {
    protected static final String TAG = "com.norrevik.fabikds.fragment.dialog.b";
    /**
     * Static, so one HUD slot is shared by all dialogs; dismissProgressHud acts on whichever one
     * is stored there.
     */
    protected static KProgressHUD progressHud;
    /**
     * Edge flag that flips only when visibility changes, so onKeyboardShown and the hide call fire
     * once per transition, unlike keyboardVisible, which is rewritten on every layout pass.
     */
    protected boolean keyboardShowing = false;
    protected BaseActivity activity;
    protected View contentView;
    protected TextView confirmButton;
    protected View cancelButton;
    /**
     * Last keyboard height in pixels from a layout pass; it keeps its earlier value when a new
     * reading is 100 or less.
     */
    protected int keyboardHeight;
    protected boolean keyboardVisible;

    /**
     * Pixels between the bottom of the visible frame and the root view's height, recomputed on
     * each global layout.
     */
    int keyboardOffset = 0;

    /**
     * Filters out small readings: an offset of 820 is stored, while 80 is ignored and the earlier
     * height stays.
     */
    private void updateKeyboardHeight(int height) {
        if (height > 100) {
            keyboardHeight = height;
        }
    }

    /**
     * Does nothing when no HUD was stored or the stored one is already hidden.
     */
    public static void dismissProgressHud() {
        if(progressHud != null && progressHud.isShowing()) {
            progressHud.dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features and background are set here, before the DialogFragment attaches its
        // content, because requestFeature only takes effect before content is added.
        setupDialogWindow(dialog);
        return dialog;
    }

    /**
     * Each call adds another global-layout listener to the view's tree; none is removed here, so
     * it keeps running for the life of that tree.
     */
    protected void listenForKeyboard(final View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);
                int screenHeight = view.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                keyboardOffset = screenHeight - r.bottom;

                // The keyboard counts as shown when it covers more than 15% of the root, so a
                // navigation bar alone does not. With a 1920 px root and r.bottom at 1100, the
                // offset is 820 and counts as shown; with r.bottom at 1800, the offset is 120 and
                // counts as hidden.
                if (keyboardOffset > screenHeight * 0.15) {
                    keyboardVisible = true;
                    updateKeyboardHeight(keyboardOffset);
                    if (!keyboardShowing) {
                        keyboardShowing = true;
                        AppLogger.logDebug(TAG, " Keyboard show");
                        // Runs after keyboardHeight has been updated for this pass.
                        onKeyboardShown();
                    }
                } else {
                    if (keyboardShowing) {
                        keyboardShowing = false;
                        AppLogger.logDebug(TAG, "Keyboard Off");
                        // Runs only on the shown-to-hidden transition, so a hidden keyboard is
                        // not hidden again on every layout pass.
                        AppUtils.hideKeyboard(view, activity);
                    }
                    keyboardVisible = false;
                }
            }
        });
    }

    /**
     * Empty by default; subclasses override it to react when the keyboard opens.
     */
    protected void onKeyboardShown() {
    }

    protected void toggleKeyboard() {
        // Uses getActivity() directly, so the fragment must be attached when this is called.
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    protected void setupDialogWindow(Dialog dialog) {
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Phone layouts get a translucent dark backdrop behind the full-screen window; tablet
        // layouts stay transparent.
        if(!App.getInstance().isTabletLayout()){
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.translucent_dark)));
        } else {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    /**
     * Walks the view tree depth-first and gives every view that is not an EditText, containers
     * included, a touch listener that hides the keyboard; EditTexts are skipped so tapping a field
     * can still bring the keyboard up.
     */
    public void attachHideKeyboardListeners(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener((v, event) -> onTouchHideKeyboard(view, v, event));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final View innerView = ((ViewGroup) view).getChildAt(i);
                attachHideKeyboardListeners(innerView);
            }
        }
    }

    private boolean onTouchHideKeyboard(View view, View v, MotionEvent event) {
        AppUtils.hideKeyboard(view, activity);
        // Returns false so the touch is not consumed and the view's own click or scroll handling
        // still runs.
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity or this cast throws; the keyboard helpers pass this
        // field on.
        this.activity = (BaseActivity) activity;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the app locale to the host before onCreateView inflates anything, so strings
        // load in the chosen language.
        App.getInstance().applyLocale(getActivity());
    }
}
