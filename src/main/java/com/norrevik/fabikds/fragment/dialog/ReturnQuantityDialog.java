/*
 * Dialog that asks how much of one sale line to return, capped at that line's quantity.
 * newInstance stores the line and a callback, and onCreateView finds the views, binds them and
 * starts the base class's keyboard tracking. The input is clamped on every edit, and confirm
 * rejects empty or non-positive text with a toast before passing the text on and closing. When its
 * view is created it sends a SINGLE_DIALOG intent through App and then registers a local receiver
 * for that action, which dismisses this dialog when such an intent arrives; onDismiss unregisters
 * it.
 */
package com.norrevik.fabikds.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.activities.BaseActivity;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.model.sale.SaleDetail2;
import com.norrevik.fabikds.util.CurrencyFormatter;
import com.norrevik.fabikds.util.ToastUtil;

public class ReturnQuantityDialog extends BaseDialog {

    private TextView maxQuantityText;
    private EditText quantityInput;
    private TextView itemNameText;
    private SaleDetail2 saleItem;
    private QuantityListener listener;
    /**
     * Created and registered in onViewCreated, unregistered in onDismiss.
     */
    private DismissReceiver dismissReceiver;
    private int counter = 0;

    private void sendSingleDialogIntent() {
        Intent intent = new Intent();
        intent.setAction("SINGLE_DIALOG");
        App.getInstance().sendLocalBroadcast(intent);
    }

    private void unregisterDismissReceiver() {
        // Any exception is ignored, so onDismiss completes even when unregistering fails.
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dismissReceiver);
        } catch (Exception e) { }
    }

    private void registerDismissReceiver() {
        dismissReceiver = new DismissReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("SINGLE_DIALOG");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dismissReceiver, filter);
    }

    private void bindViews() {
        // Shows the cap after the input as " / " followed by the line's quantity in the precise
        // format.
        maxQuantityText.setText(" / " + CurrencyFormatter.formatPrecise(saleItem.getQuantity()));
        itemNameText.setText(saleItem.getItemName());
        cancelButton.setOnClickListener(this::onCancelClick);
        quantityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is left alone so the field can be cleared while typing.
                if (!TextUtils.isEmpty(s.toString())) {
                    // Text above the cap is replaced by the cap: with a quantity of 3, typing 5
                    // becomes the formatted 3. setText runs this watcher again, which then sees a
                    // value no longer above the cap and stops.
                    if (Double.parseDouble(s.toString()) > saleItem.getQuantity()) {
                        quantityInput.setText(CurrencyFormatter.formatPrecise(saleItem.getQuantity()));
                    }
                }
            }
        });
        confirmButton.setOnClickListener(this::onConfirmClick);
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onConfirmClick(View view) {
        // The text is passed on unchanged; the caller receives the string, not a number.
        String quantityStr = quantityInput.getText().toString();
        if (TextUtils.isEmpty(quantityStr)) {
            ToastUtil.show(activity, App.getInstance().getString2(R.string.quantity) + " " + App.getInstance().getString2(R.string.not_empty));
            return;
        }

        // Zero or a negative value is refused: entering 0 shows the greater-than message and the
        // dialog stays open.
        if (Double.parseDouble(quantityStr) <= 0) {
            ToastUtil.show(activity, App.getInstance().getString2(R.string.quantity) + " " + App.getInstance().getString2(R.string.quantity_must_be_greater_than));
            return;
        }

        listener.onQuantityConfirmed(quantityStr);
        dismiss();
    }

    public static ReturnQuantityDialog newInstance(SaleDetail2 saleItem, QuantityListener listener) {
        ReturnQuantityDialog dialog = new ReturnQuantityDialog();
        dialog.saleItem = saleItem;
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The intent is sent before this dialog's own receiver is registered.
        sendSingleDialogIntent();
        registerDismissReceiver();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PopupAnimation;
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    protected int getLayoutId() {
        return R.layout.fragment_return_quantity_detail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rebuilt by the system (rotation, process restore), the dialog has lost what its caller
        // handed in, so it closes without a view.
        if (saleItem == null) {
            dismiss();
            return null;
        }
        View contentView = inflater.inflate(getLayoutId(), null);
        cancelButton = contentView.findViewById(R.id.huy);
        confirmButton = contentView.findViewById(R.id.tra_do);
        itemNameText = contentView.findViewById(R.id.item);
        quantityInput = contentView.findViewById(R.id.quantity_done);
        maxQuantityText = contentView.findViewById(R.id.quantity);
        bindViews();
        // Starts the base keyboard tracking on this view, so keyboardHeight and onKeyboardShown
        // follow the keyboard raised by the input.
        listenForKeyboard(contentView);
        return contentView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Once unregistered, later SINGLE_DIALOG broadcasts no longer reach this dialog.
        unregisterDismissReceiver();
    }

    /**
     * Dismisses on every SINGLE_DIALOG broadcast it is registered for; exceptions from dismiss,
     * such as the IllegalStateException thrown after state has been saved, are ignored.
     */
    private class DismissReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                dismiss();
            } catch (java.lang.Exception e) { }
        }
    }

    /**
     * Receives the raw text of a quantity already checked to be non-empty and above zero.
     */
    public interface QuantityListener {
        void onQuantityConfirmed(String quantity);
    }
}
