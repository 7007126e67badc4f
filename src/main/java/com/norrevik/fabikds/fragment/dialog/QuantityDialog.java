/*
 * Presents a popup for entering a quantity on an on-screen number pad and choosing whether it is
 * added or subtracted. Subclasses supply the header text and receive the result through
 * onQuantityConfirmed. Only the constructor that takes a quantity inflates the layout and binds
 * the views; the other two leave every view field null. Typed digits go through NumberKeyboard
 * into an input field whose system keyboard is turned off, and the confirm button parses the field
 * and passes the value along with the add or subtract choice.
 */
package com.norrevik.fabikds.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.customview.NumberKeyboard;

public abstract class QuantityDialog extends Dialog {
    private TextView addItemButton;
    private EditText quantityInput;
    private ImageView iconButton;
    private TextView headerText;
    private double quantity;

    private TextView addButton;
    private TextView subButton;
    private boolean firstFocus = true;
    private boolean isAdding = true;
    private Context context;
    protected NumberKeyboard keyboard;

    public QuantityDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected QuantityDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * requestWindowFeature has to run before setContentView, and initViews needs the content in
     * place before it looks up views.
     */
    public QuantityDialog(Context context, double quantity) {
        super(context, R.style.style_dialog2);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_quick_quantity);
        this.context = context;
        this.quantity = quantity;
        initViews();
    }

    /**
     * Called at most once per confirm tap, and only when the field is non-empty; isAdding is true
     * unless the subtract toggle was chosen last.
     */
    public abstract void onQuantityConfirmed(double quantity, boolean isAdding);

    /**
     * Called from initViews during construction, before subclass fields are initialised, so an
     * implementation must not depend on its own instance fields.
     */
    public abstract String getHeaderText();

    /**
     * Any text Double can't parse, such as a lone ".", yields 0 instead of an exception.
     */
    private double parseQuantity() {
        try {
            return Double.parseDouble(quantityInput.getText().toString());
        } catch (Exception e) {
            return 0;
        }
    }

    private void initViews() {
        keyboard = new NumberKeyboard(findViewById(R.id.number_keyboard));
        headerText = findViewById(R.id.header_text);
        iconButton = findViewById(R.id.btn_icon1);
        addItemButton = findViewById(R.id.add_item);
        quantityInput = findViewById(R.id.content);
        // Same view as headerText, so a non-null getHeaderText below replaces this quantity title.
        TextView title = findViewById(R.id.header_text);
        String quantityName = getContext().getString(R.string.quantity_change);
        // 2.000012E06 marks that there is no current quantity to show
        if (quantity != 2.000012E06) {
            // The double is concatenated as-is, so a quantity of 3 shows as "(3.0)".
            quantityName = quantityName + " (" + quantity + ")";
        }
        title.setText(quantityName);
        iconButton.setOnClickListener(this::onCloseClicked);
        addButton = findViewById(R.id.add);
        subButton = findViewById(R.id.sub);
        addItemButton.setOnClickListener(this::onConfirmClicked);
        addButton.setOnClickListener(this::selectAdd);
        subButton.setOnClickListener(this::selectSub);
        if (getHeaderText() != null) {
            headerText.setText(getHeaderText());
        }
        // TYPE_NULL keeps the system soft keyboard from opening, leaving the NumberKeyboard as the
        // only way to enter digits.
        quantityInput.setInputType(InputType.TYPE_NULL);
        keyboard.setOnKeyPressedListener(this::onKeyPressed);
        updateToggleColors();
    }

    /**
     * Paints the selected toggle white on the primary colour and the other one black_title on a
     * transparent background.
     */
    private void updateToggleColors() {
        if (isAdding) {
            subButton.setTextColor(getContext().getResources().getColor(R.color.black_title));
            subButton.setBackgroundColor(Color.TRANSPARENT);
            addButton.setTextColor(getContext().getResources().getColor(R.color.white));
            addButton.setBackgroundColor(getContext().getResources().getColor(R.color.colorPrimary));
        } else {
            addButton.setTextColor(getContext().getResources().getColor(R.color.black_title));
            addButton.setBackgroundColor(Color.TRANSPARENT);
            subButton.setTextColor(getContext().getResources().getColor(R.color.white));
            subButton.setBackgroundColor(getContext().getResources().getColor(R.color.colorPrimary));
        }
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    /**
     * An empty field closes the dialog without calling onQuantityConfirmed.
     */
    private void onConfirmClicked(View v) {
        if (!TextUtils.isEmpty(quantityInput.getText().toString())) {
            onQuantityConfirmed(parseQuantity(), isAdding);
        }
        dismiss();
    }

    private void selectAdd(View v) {
        isAdding = true;
        updateToggleColors();
    }

    private void selectSub(View v) {
        isAdding = false;
        updateToggleColors();
    }

    /**
     * The first key press clears whatever text the field held, so the first digit typed replaces
     * the existing value instead of being appended to it.
     */
    private void onKeyPressed(int keyCode) {
        if (quantityInput.isFocusable()) {
            if (firstFocus) {
                firstFocus = false;
                quantityInput.setText("");
            }
            keyboard.handleKey(quantityInput, keyCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
