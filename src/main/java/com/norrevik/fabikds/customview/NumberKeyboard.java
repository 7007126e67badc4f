/*
 * Wires every leaf view under a layout to one listener that receives a key code, and applies such
 * codes to an EditText. The listener is read at click time, so it can be set after construction;
 * clicks before then are dropped.
 */
package com.norrevik.fabikds.customview;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

/**
 * On-screen number pad: every key view inside the given layout reports a key code. A key showing a
 * digit or a dot reports that character's code; a key without text (the delete icon) reports
 * KeyEvent.KEYCODE_DEL.
 */
public class NumberKeyboard {

    public interface OnKeyPressedListener {
        void onKeyPressed(int keyCode);
    }

    private OnKeyPressedListener listener;

    public NumberKeyboard(View keyboardView) {
        if (keyboardView != null) {
            attachKeys(keyboardView);
        }
    }

    public void setOnKeyPressedListener(OnKeyPressedListener listener) {
        this.listener = listener;
    }

    private void attachKeys(View view) {
        // Groups are only walked and never given a click listener, so key rows can be nested at
        // any depth.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                attachKeys(group.getChildAt(i));
            }
            return;
        }
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onKeyPressed(keyCodeOf(v));
            }
        });
    }

    private static int keyCodeOf(View key) {
        if (key instanceof TextView) {
            CharSequence text = ((TextView) key).getText();
            if (text != null && text.length() == 1) {
                // The char widens to its code, so a key showing 7 reports '7', not
                // KeyEvent.KEYCODE_7.
                return text.charAt(0);
            }
        }
        return KeyEvent.KEYCODE_DEL;
    }

    /**
     * Applies a key to the field: delete removes the last character, anything else is appended.
     */
    public void handleKey(EditText editText, int keyCode) {
        String text = editText.getText().toString();
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (text.length() > 0) {
                editText.setText(text.substring(0, text.length() - 1));
            }
        } else if (keyCode != '.' || !text.contains(".")) {
            editText.setText(text + (char) keyCode);
        }
        // The cursor goes to the end after every key, including an ignored one.
        editText.setSelection(editText.getText().length());
    }
}
