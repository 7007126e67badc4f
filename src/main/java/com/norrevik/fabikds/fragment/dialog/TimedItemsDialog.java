/*
 * Full-screen grid dialog that lists the orders of one item that have waited too long, where rows
 * can be marked done and returned to the caller. onCreate opens the SaleDetailLog repository;
 * onViewCreated builds the adapter over timedItems, refills that same list with the overdue rows
 * that getCookingByItemName returns for the entry's item id and detail value, and binds the header
 * and buttons. A row is overdue when its own cooking time is positive and the elapsed time reaches
 * it, or, when it has none, when the whole minutes since the sale reach the configured red warning
 * time. Save returns the filtered list, and a long press returns one row.
 */
package com.norrevik.fabikds.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ReceiptAdapter;
import app.database.SaleDetailLog;
import app.model.config.ViewConfig;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.activities.BaseActivity;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.holder.TableItemHolder;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;
import com.norrevik.fabikds.model.sale.SaleDetail;
import com.norrevik.fabikds.util.CurrencyFormatter;

import java.util.ArrayList;

public class TimedItemsDialog extends BaseDialog {
    protected LayoutInflater inflater;
    RecyclerView recyclerView;
    TextView headerText;
    private View saveButton;
    private CheckBox selectAllCheckBox;
    private View backButton;
    private OrderSaleDetail table;
    /**
     * Filled by loadOverdueItems through clear and add and never reassigned, so the adapter built
     * over it keeps seeing the same list.
     */
    private ArrayList timedItems = new ArrayList<>();
    private ReceiptAdapter adapter;
    private TimedItemsListener listener;
    private int spanCount = 3;
    private boolean editable = true;
    /**
     * Set in onCreate from SaleDetailLog.getInstance; loadOverdueItems cannot run without it.
     */
    private SaleDetailLog repository;

    private void onBackClick(View view) {
        dismiss();
    }

    private void loadOverdueItems() {
        ViewConfig viewConfig = App.getInstance().getDataStore().getViewConfig();
        // Cleared first so a reload does not duplicate rows.
        timedItems.clear();
        ArrayList<OrderSaleDetail> orderDetails = (ArrayList<OrderSaleDetail>) repository.getCookingByItemName(table.getItemId(), table.getValueDetail());
        for (OrderSaleDetail orderDetail : orderDetails) {
            // Milliseconds from the row's sale time to now, measured against
            // System.currentTimeMillis.
            long difTime = System.currentTimeMillis() - orderDetail.getTranDateSale();
            // Integer division rounds down: 899,999 ms gives 14 minutes and 900,000 ms gives 15.
            long minute = difTime / 1000 / 60;
            // A positive per-row cooking time takes precedence and is compared with the raw
            // millisecond difference, not with minutes.
            if (orderDetail.getTimeCooking() > 0) {
                //neu co time chao phuc vu thi so sanh
                if (difTime >= orderDetail.getTimeCooking()) {
                    timedItems.add(orderDetail);
                }
            } else {
                // Fallback: with a red warning time of 15, a row 15 minutes old is included and
                // one 14 minutes 59 seconds old is not.
                if (minute >= viewConfig.getTimeWarningRed()) {
                    timedItems.add(orderDetail);
                }
            }
        }
    }

    /**
     * Stored in fields only, not in a Bundle, so a rebuilt instance has no entry and dismisses
     * itself in onCreateView.
     */
    public static TimedItemsDialog newInstance(OrderSaleDetail table, boolean editable, TimedItemsListener listener) {
        TimedItemsDialog dialog = new TimedItemsDialog();
        dialog.editable = editable;
        dialog.table = table;
        dialog.listener = listener;
        return dialog;
    }

    private void onSaveClick() {
        // Returns the overdue rows with their current done flags.
        listener.onItemsSaved(timedItems);
        dismiss();
    }

    private void selectAllItems(boolean isSelected) {
        // Sets every overdue row to the checkbox state and redraws the grid.
        for (OrderSaleDetail orderSaleDetail : (ArrayList<OrderSaleDetail>) timedItems) {
            orderSaleDetail.setDone(isSelected);
        }
        adapter.refresh();
    }

    private void setupRecyclerView() {
        spanCount = App.getInstance().getDataStore().getViewConfig().getColumnSale();
        // A count of 0 falls back to three columns; any other configured count is used as is.
        if (spanCount == 0)
            spanCount = 3;
        recyclerView.setLayoutManager(new GridLayoutManager(activity, spanCount));
        adapter = new ReceiptAdapter(activity, timedItems, new TableItemHolder.TableItemListener() {
            @Override
            public void onSelect(OrderSaleDetail item) {
                // A tap toggles the row's done flag, and refresh shows the change.
                item.setDone(!item.isDone());
                adapter.refresh();
            }

            @Override
            public void onLongPress(OrderSaleDetail item) {
                // A long press reports just this row and closes; onItemsSaved is not called.
                listener.onItemClick(item);
                dismiss();
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.refresh();
    }

    private void bindViews() {
        SaleDetail data = table.getData();
        // The header reads "(q) name", where q is the entry's quantity passed through
        // CurrencyFormatter.formatPrecise and name is its item name.
        String label = "(" + CurrencyFormatter.formatPrecise(table.getQuantity()) + ") " + data.getItemName();
        headerText.setText(label);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClick();
            }
        });

        selectAllCheckBox.setOnCheckedChangeListener(this::onSelectAllChanged);
        backButton.setOnClickListener(this::onBackClick);
    }

    private void onSelectAllChanged(CompoundButton buttonView, boolean isChecked) {
        selectAllItems(isChecked);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not shown as a dialog; otherwise the window is
        // forced to full screen again once it is visible.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is created first, then the list it holds is filled with overdue rows, then
        // the header and buttons are bound.
        setupRecyclerView();
        loadOverdueItems();
        bindViews();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The base call sets no title, the backdrop and DialogAnimation; PopupAnimation then
        // replaces that animation, and a touch outside closes the dialog.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PopupAnimation;
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Same cast as the base: the host must be a BaseActivity.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The repository is built from the host stored by onAttach, which runs before onCreate.
        repository = SaleDetailLog.getInstance(activity);
    }

    protected int getLayoutId() {
        return R.layout.dialog_info_table_by_item;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rebuilt by the system (rotation, process restore), the dialog has lost what its caller
        // handed in, so it closes without a view.
        if (table == null) {
            dismiss();
            return null;
        }
        // Inflated without a parent, so the layout's root is not measured against the container's
        // layout params.
        View contentView = inflater.inflate(getLayoutId(), null);
        backButton = contentView.findViewById(R.id.back);
        headerText = contentView.findViewById(R.id.lbl_dialog_header);
        recyclerView = contentView.findViewById(R.id.table);
        saveButton = contentView.findViewById(R.id.save);
        selectAllCheckBox = contentView.findViewById(R.id.check_done_all);
        bindViews();
        return contentView;
    }

    /**
     * Callbacks to the opener: onItemsSaved gets the raw list of overdue OrderSaleDetail rows and
     * onItemClick the long-pressed one.
     */
    public interface TimedItemsListener {
        void onItemsSaved(ArrayList items);

        void onItemClick(OrderSaleDetail orderSaleDetail);
    }
}
