/*
 * Builds AppCompat alert dialogs with a title, a message, a positive button and an optional
 * negative button. createDialog forwards to createDialogWithOptions with the cancel button shown.
 * An empty or null title or message becomes an empty string, and empty button texts fall back to
 * the app's OK and cancel strings.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.norrevik.fabikds.R;

public class DialogFactory {

    public static Dialog createDialog(
            final Context context,
            String title,
            String message,
            DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener,
            String positiveText,
            String negativeText) {
        return createDialogWithOptions(
                context, title, message, positiveListener, negativeListener, false, positiveText, negativeText);
    }

    public static Dialog createDialogWithOptions(
            final Context context,
            String title,
            String message,
            DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener,
            boolean hideCancel,
            String positiveText,
            String negativeText) {
        AlertDialog.Builder abd = new AlertDialog.Builder(context);
        // TextUtils.isEmpty treats null and "" alike, so a null title is never passed to the
        // builder.
        if (!TextUtils.isEmpty(title)) {
            abd.setTitle(title);
        } else {
            abd.setTitle("");
        }
        if (!TextUtils.isEmpty(message)) {
            abd.setMessage(message);
        }
        else {
            abd.setMessage("");
        }

        String ok = context.getString(R.string.btn_ok);
        if (!TextUtils.isEmpty(positiveText)) ok = positiveText;
        abd.setPositiveButton(ok, positiveListener);
        // With hideCancel true, no negative button is added, and negativeListener and negativeText
        // are ignored.
        if (!hideCancel) {
            String cancel = context.getString(R.string.btn_cancel);
            if (!TextUtils.isEmpty(negativeText)) cancel = negativeText;

            abd.setNegativeButton(cancel, negativeListener);
        }
        // The dialog is created but not shown; the caller must call show().
        return abd.create();
    }


}
