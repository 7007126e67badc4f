/*
 * Full-screen dialog that lists every sale detail of one Sale in a staggered grid, lets the user
 * mark lines done, and hands the list back. newInstance stores the sale, the editable flag and the
 * listener in fields rather than arguments, so a dialog rebuilt by the system has no sale and
 * dismisses itself in onCreateView. bindViews clears every done flag, copies the details into
 * items, wires the header, save, back and select-all controls, and builds the adapter. Tapping a
 * card flips its done flag, a long press reports that one item and closes, and save passes the
 * whole list to onItemsSaved.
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

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.adapter.ItemByTableAdapter;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.activities.BaseActivity;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.holder.TableInfoHolder;
import com.norrevik.fabikds.model.sale.Sale;
import com.norrevik.fabikds.model.sale.SaleDetail2;

import java.util.ArrayList;

public class ItemByTableDialog extends BaseDialog {
    protected LayoutInflater inflater;
    RecyclerView recyclerView;
    TextView headerText;
    private View saveButton;
    private CheckBox selectAllCheckBox;
    private View backButton;
    private Sale sale;
    /**
     * Filled by loadItems and handed to the adapter as this same instance; it is cleared and
     * refilled rather than replaced, so that reference stays valid.
     */
    private final ArrayList items = new ArrayList<>();
    private ItemByTableAdapter adapter;
    private ItemByTableListener listener;
    /**
     * Column count, replaced from the view config in setupRecyclerView; a configured 0 falls back
     * to 3.
     */
    private int spanCount = 3;
    private boolean editable = true;

    private void onBackClick(View view) {
        dismiss();
    }

    /**
     * Clears the done flag on each of the sale's details before copying them, so every bind starts
     * with nothing selected.
     */
    private void loadItems() {
        for (SaleDetail2 saleDetail : sale.getSaleDetails()) {
            saleDetail.setDone(false);
        }
        items.clear();
        items.addAll(sale.getSaleDetails());
    }

    /**
     * These values live only in fields, not in a Bundle, so they are gone after the system
     * recreates the fragment.
     */
    public static ItemByTableDialog newInstance(Sale sale, boolean editable, ItemByTableListener listener) {
        ItemByTableDialog dialog = new ItemByTableDialog();
        dialog.sale = sale;
        dialog.listener = listener;
        dialog.editable = editable;
        return dialog;
    }

    private void onSaveClick() {
        // Passes every item, selected or not; the receiver tells them apart by each item's done
        // flag.
        listener.onItemsSaved(items);
        dismiss();
    }

    /**
     * Sets every item to the checkbox state and redraws, so unchecking also clears flags set by
     * single taps.
     */
    private void selectAllItems(boolean isSelected) {
        for (SaleDetail2 saleDetail : (ArrayList<SaleDetail2>) items) {
            saleDetail.setDone(isSelected);
        }
        adapter.refresh();
    }

    private void setupRecyclerView() {
        spanCount = App.getInstance().getDataStore().getViewConfig().getColumnSale();
        // A column count of 0 falls back to three columns; a count of 4 gives four columns.
        if (spanCount == 0)
            spanCount = 3;
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        // The adapter gets the items list itself, so flags changed here show once refresh is
        // called.
        adapter = new ItemByTableAdapter(activity, sale, items, new TableInfoHolder.TableInfoListener() {
            @Override
            public void onLongPress(SaleDetail2 item) {
                // A long press hands the single item to the caller and closes without calling
                // onItemsSaved.
                listener.onItemClick(item);
                dismiss();
            }

            @Override
            public void onSelect(SaleDetail2 item) {
                // A tap toggles one item, and refresh redraws the grid to show its new state.
                item.setDone(!item.isDone());
                adapter.refresh();
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.refresh();
    }

    private void bindViews() {
        // Items are reset and reloaded before setupRecyclerView rebuilds the adapter at the end of
        // this method.
        loadItems();
        String label = sale.getTableName();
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
        setupRecyclerView();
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
        bindViews();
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
        // Same cast as the base: the host must be a BaseActivity.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected int getLayoutId() {
        return R.layout.dialog_info_item_by_table;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rebuilt by the system (rotation, process restore), the dialog has lost what its caller
        // handed in, so it closes without a view.
        if (sale == null) {
            dismiss();
            return null;
        }
        // Inflated without a parent, so the layout's root is not measured against the container's
        // layout params.
        View contentView = inflater.inflate(getLayoutId(), null);
        headerText = contentView.findViewById(R.id.lbl_dialog_header);
        recyclerView = contentView.findViewById(R.id.table);
        saveButton = contentView.findViewById(R.id.save);
        selectAllCheckBox = contentView.findViewById(R.id.check_done_all);
        backButton = contentView.findViewById(R.id.back);
        bindViews();
        return contentView;
    }

    /**
     * Callbacks to the opener: onItemsSaved gets the raw list of SaleDetail2 items and onItemClick
     * the long-pressed one.
     */
    public interface ItemByTableListener {
        void onItemsSaved(ArrayList items);

        void onItemClick(SaleDetail2 saleDetail);
    }
}
