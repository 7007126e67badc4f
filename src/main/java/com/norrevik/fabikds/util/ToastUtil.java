/*
 * Shows short toasts and returns each one so a caller can cancel it; the overloads differ only in
 * where the context and the text come from.
 */
package com.norrevik.fabikds.util;

import android.content.Context;
import android.widget.Toast;

import com.norrevik.fabikds.app.App;

/**
 * Short toasts from anywhere; an int argument is a string resource id.
 */
public class ToastUtil {
    public static Toast show(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }

    public static Toast show(int resId) {
        // Needs no caller context: both the context and the text come from the application
        // instance.
        return show(App.getInstance(), App.getInstance().getString2(resId));
    }

    public static Toast showToast(Context context, String message) {
        return show(context, message);
    }

    public static Toast showToast(Context context, int resId) {
        return show(context, context.getString(resId));
    }

    public static void showToastRes(Context context, int resId) {
        showToast(context, resId);
    }
}
