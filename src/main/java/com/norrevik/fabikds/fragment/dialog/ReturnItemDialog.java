/*
 * Shows a return dialog for one ordered item and lets the user send back part of what is still
 * cooking. The cooking entries for the item's id and detail value are read from SaleDetailLog,
 * summed and shown in a horizontal staggered grid. A typed quantity is checked against that sum,
 * consumed through the repository, and the caller's listener is told before the dialog closes.
 * When its view is created, the dialog broadcasts SINGLE_DIALOG and then listens for that action
 * itself, so a dialog opened later closes this one. Callers must build it with newInstance,
 * because the sale item is held only in a field.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.adapter.SaleWithHeaderAdapter;
import app.database.SaleDetailLog;
import com.norrevik.fabikds.R;
import com.norrevik.fabikds.activities.BaseActivity;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;
import com.norrevik.fabikds.model.sale.SaleDetail2;
import com.norrevik.fabikds.util.ToastUtil;

import java.util.ArrayList;

public class ReturnItemDialog extends BaseDialog {
    private TextView itemName;
    private EditText quantityInput;
    private RecyclerView itemList;
    private ArrayList items = new ArrayList();
    private OrderSaleDetail saleItem;
    private SaleWithHeaderAdapter adapter;
    private int totalQuantity = 0;
    /**
     * Upper bound for a valid return: the sum of the quantities of every cooking entry loaded in
     * loadItems.
     */
    private double cookingQuantity = 0;
    private SaleDetailLog repository;
    private SubmitListener listener;
    /**
     * Blocks a second submit from a double tap; cleared only when validation fails, since success
     * closes the dialog.
     */
    private boolean isSubmitting;
    private ReturnReceiver receiver;
    private SaleDetail2 sale;

    public interface SubmitListener {
        void onSubmitted();
    }

    private class ReturnReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Exceptions from dismiss, such as a DialogFragment whose state has already been
            // saved, are swallowed so the broadcast never crashes the app.
            try {
                dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    private void submitReturn() {
        if (isSubmitting) {
            return;
        }
        // The flag is set before validating so that taps arriving while this runs are ignored.
        isSubmitting = true;
        String qtyText = quantityInput.getText().toString();
        if (TextUtils.isEmpty(qtyText)) {
            ToastUtil.show(activity, App.getInstance().getString2(R.string.quantity)
                    + " " + App.getInstance().getString2(R.string.not_empty));
            isSubmitting = false;
            return;
        }
        double qty = Double.parseDouble(qtyText);
        // The range is half-open. With 3.0 cooking, 2.5 and 3.0 pass, while 0 and 3.5 are rejected
        // with the toast "(0 - 3.0]".
        if (qty <= 0 || qty > cookingQuantity) {
            ToastUtil.show(activity, App.getInstance().getString2(R.string.quantity)
                    + " (0 - " + cookingQuantity + "]");
            isSubmitting = false;
            return;
        }
        // The repository is updated before the listener runs, so the caller sees the reduced
        // cooking quantity when it refreshes.
        repository.consumeCooking(saleItem, qty);
        listener.onSubmitted();
        dismiss();
    }

    private void broadcastSingleDialog() {
        Intent it = new Intent();
        it.setAction("SINGLE_DIALOG");
        App.getInstance().sendLocalBroadcast(it);
    }

    private int columnCount(int size) {
        // The value is the span count of a HORIZONTAL grid, so it sets the number of rows. For
        // example, 3 items give 1, 4 give 5/3 = 1, 5 give 2 and 8 give 3.
        return size > 3 ? (size + 1) / 3 : 1;
    }

    private void unregisterReceiver() {
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        } catch (Exception ignored) {
        }
    }

    private void setupRecycler() {
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(columnCount(items.size()), StaggeredGridLayoutManager.HORIZONTAL);
        itemList.setLayoutManager(layoutManager);
        // totalQuantity is already summed here, because loadItems finishes accumulating before it
        // calls this method.
        adapter = new SaleWithHeaderAdapter(activity, items, totalQuantity, new NoOpSelectionListener());
        itemList.setAdapter(adapter);
        // Any exception from unregistering is ignored, so dismissal always completes, including
        // the path where onCreateView dismissed before a receiver was registered.
        adapter.refresh();
    }

    public static ReturnItemDialog newInstance(OrderSaleDetail sale, SubmitListener listener) {
        ReturnItemDialog dialog = new ReturnItemDialog();
        dialog.saleItem = sale;
        dialog.listener = listener;
        return dialog;
    }

    private void registerReceiver() {
        receiver = new ReturnReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("SINGLE_DIALOG");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
    }

    private void bindData() {
        // This runs from onCreateView, after every view field is found and after onCreate has set
        // the repository that loadItems needs.
        sale = saleItem.getData();
        itemName.setText(sale.getItemName());
        confirmButton.setText(App.getInstance().getString2(R.string.return_item));
        cancelButton.setOnClickListener(this::onCancelClicked);
        confirmButton.setOnClickListener(this::onSubmitClicked);
        loadItems();
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    private void onSubmitClicked(View v) {
        submitReturn();
    }

    private void loadItems() {
        items.clear();
        ArrayList<OrderSaleDetail> list = repository.getCookingByItemTime(saleItem.getItemId(), saleItem.getValueDetail());
        for (OrderSaleDetail d : list) {
            totalQuantity += d.getQuantity();
            cookingQuantity += d.getQuantity();
        }
        items.addAll(list);
        setupRecycler();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The broadcast goes out before this dialog's own receiver is registered, so it closes the
        // other dialogs rather than itself.
        broadcastSingleDialog();
        registerReceiver();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to run before the dialog's content is set, which is why it is done
        // here in onCreateDialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PopupAnimation;
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity field is assigned here because onCreate, which runs next, needs it to
        // obtain the repository.
        this.activity = (BaseActivity) activity;
    }

    protected int getLayoutId() {
        return R.layout.fragment_return_item_detail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        repository = SaleDetailLog.getInstance(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rebuilt by the system (rotation, process restore), the dialog has lost what its caller
        // handed in, so it closes without a view.
        if (saleItem == null) {
            dismiss();
            return null;
        }
        // The layout is inflated with no parent, so the dialog window supplies its layout
        // parameters.
        View view = inflater.inflate(getLayoutId(), null);
        cancelButton = view.findViewById(R.id.huy);
        confirmButton = view.findViewById(R.id.tra_do);
        itemName = view.findViewById(R.id.item);
        quantityInput = view.findViewById(R.id.quantity);
        itemList = view.findViewById(R.id.list_order);
        bindData();
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Each dismissal, whether by button, outside touch or broadcast, passes through here, so
        // the receiver registered in onViewCreated is released.
        unregisterReceiver();
    }
}
