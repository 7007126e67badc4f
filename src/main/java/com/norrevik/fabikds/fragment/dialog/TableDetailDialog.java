/*
 * Full-screen grid dialog that shows the detail rows of one OrderSaleDetail, titled with its
 * quantity and item name, where rows can be marked done one at a time or all at once. newInstance
 * fills items from the entry's copyListSaleDetail and keeps the entry, the editable flag and the
 * listener in fields, so a system-rebuilt instance has no entry and dismisses itself in
 * onCreateView. onCreateView binds the header and buttons; onViewCreated builds the adapter over
 * items and then binds again. Save hands the whole list to onItemsSaved, and a long press passes
 * one row to onItemClick and closes.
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

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.activities.BaseActivity;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.holder.TableItemHolder;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;
import com.norrevik.fabikds.model.sale.SaleDetail;
import com.norrevik.fabikds.util.CurrencyFormatter;

import java.util.ArrayList;

public class TableDetailDialog extends BaseDialog {
    protected LayoutInflater inflater;
    RecyclerView recyclerView;
    TextView headerText;
    private View saveButton;
    private CheckBox selectAllCheckBox;
    private View backButton;
    private OrderSaleDetail table;
    /**
     * Not final: newInstance replaces it with the list from copyListSaleDetail before any view
     * exists.
     */
    private ArrayList items = new ArrayList<>();
    private ReceiptAdapter adapter;
    private TableDetailListener listener;
    /**
     * Column count, replaced from the view config in setupRecyclerView; a configured 0 falls back
     * to 3.
     */
    private int spanCount = 3;
    private boolean editable = true;

    private void onBackClick(View view) {
        dismiss();
    }

    public static TableDetailDialog newInstance(OrderSaleDetail table, boolean editable, TableDetailListener listener) {
        TableDetailDialog dialog = new TableDetailDialog();
        // The grid and the save callback both work on this list, not on the entry itself.
        dialog.items = table.copyListSaleDetail();
        dialog.table = table;
        dialog.listener = listener;
        dialog.editable = editable;
        return dialog;
    }

    private void onSaveClick() {
        // Every row goes back, done or not; the done flags carry the selection.
        listener.onItemsSaved(items);
        dismiss();
    }

    /**
     * Sets every row to the checkbox state and redraws the grid.
     */
    private void selectAllItems(boolean isSelected) {
        for (OrderSaleDetail orderSaleDetail : (ArrayList<OrderSaleDetail>) items) {
            orderSaleDetail.setDone(isSelected);
        }
        adapter.refresh();
    }

    private void setupRecyclerView() {
        spanCount = App.getInstance().getDataStore().getViewConfig().getColumnSale();
        // A count of 0 falls back to three columns; any other configured count is used as is.
        if (spanCount == 0)
            spanCount = 3;
        // A uniform grid, unlike the staggered layout of ItemByTableDialog.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, spanCount));
        adapter = new ReceiptAdapter(activity, items, new TableItemHolder.TableItemListener() {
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

        // Listeners are assigned, not added, so binding a second time replaces them instead of
        // stacking them.
        selectAllCheckBox.setOnCheckedChangeListener(this::onSelectAllChanged);
        backButton.setOnClickListener(this::onBackClick);
    }

    private void onSelectAllChanged(CompoundButton buttonView, boolean isChecked) {
        selectAllItems(isChecked);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog; otherwise the window is
        // forced to full screen again once it is visible.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is built here, before the user can touch select-all, since selectAllItems
        // calls adapter.refresh.
        setupRecyclerView();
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
     * Callbacks to the opener: onItemsSaved gets the raw list of OrderSaleDetail rows and
     * onItemClick the long-pressed one.
     */
    public interface TableDetailListener {
        void onItemsSaved(ArrayList items);

        void onItemClick(OrderSaleDetail orderSaleDetail);
    }
}
