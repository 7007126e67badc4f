/*
 * Abstract two-button confirmation dialog: every constructor removes the title bar, sets the alert
 * layout and wires the views, and clicks on OK and cancel are routed to subclass callbacks. The
 * header and message come from abstract getters that initViews calls during construction. That
 * happens before any subclass constructor body runs, so subclass fields are not yet assigned when
 * those getters are read.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norrevik.fabikds.R;

public abstract class ConfirmDialog extends Dialog implements
        android.view.View.OnClickListener {

    TextView headerText;
    TextView okButton;
    TextView cancelButton;
    TextView messageText;

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
        // requestWindowFeature has to come before setContentView, because the platform refuses
        // window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_alert);
        initViews();
    }

    public ConfirmDialog(Context context) {
        super(context,R.style.style_dialog2);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_alert);
        initViews();
    }

    public ConfirmDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_alert);
        initViews();
    }
    private void initViews() {
        headerText = findViewById(R.id.lbl_dialog_header);
        messageText = findViewById(R.id.lbl_dialog_text);
        // A null title leaves the layout's own header text in place; the message gets no such
        // check and is set as returned.
        if (getTitle()!=null){
            headerText.setText(getTitle());
        }
        messageText.setText(getMessage());
        cancelButton = findViewById(R.id.btn_cancel);
        okButton = findViewById(R.id.btn_ok);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        getWindow().getAttributes().windowAnimations =
                R.style.PopupAnimation;
        setCanceledOnTouchOutside(true);
    }

    public abstract String getTitle();

    public abstract String getMessage();

    /**
     * Only usable after construction, since okButton is looked up in initViews.
     */
    public void setOkButtonText(int resId){
        okButton.setText(resId);
    }

    public abstract void onCancelClicked();

    public abstract void onOkClicked();

    @Override
    public void onClick(View v) {
        // Clicks from any other view ID fall through with no action.
        switch (v.getId()){
            case R.id.btn_ok:
                onOkClicked();
                break;
            case R.id.btn_cancel:
                onCancelClicked();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
