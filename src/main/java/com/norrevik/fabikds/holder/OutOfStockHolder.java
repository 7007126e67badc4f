/*
 * Shows one menu item with its daily quantity and an availability switch, and lets staff change
 * either. The quantity comes from the order manager's cache keyed by item id, and the stock state
 * from the OutOfStockTrackBussiness instance. bind reads both. A tap on the quantity opens a
 * QuantityDialog and a flip of the switch reports a status, each through OutOfStockListener rather
 * than by changing state here.
 */
package com.norrevik.fabikds.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.bussiness.OutOfStockTrackBussiness;
import com.norrevik.fabikds.fragment.dialog.QuantityDialog;
import com.norrevik.fabikds.model.item.MenuItem2;
import com.norrevik.fabikds.model.item.StoreItemSnapshot;
import com.norrevik.fabikds.util.CurrencyFormatter;
import com.norrevik.fabikds.util.ToastUtil;

public class OutOfStockHolder extends RecyclerBaseHolder {
    private TextView nameView;
    private TextView quantityView;
    private SwitchCompat stockSwitch;
    private MenuItem2 item;
    private OutOfStockListener listener;
    private OutOfStockTrackBussiness tracker;

    private void showQuantityDialog() {
        // With no cached quantity for this item, the dialog opens on a fixed fallback value
        // instead.
        Float qty = (Float) App.getInstance().getOrderManager().getCache().get(item.getItemId());
        if (qty == null)
            qty = 2.000012E06F;
        QuantityDialog quantityDialog = new QuantityDialog(context, qty) {
            @Override
            public void onQuantityConfirmed(double currentInput, boolean isSelectedStock) {
                if (isSelectedStock) {
                    currentInput += 0;
                } else {
                    // Choosing the non-stock option sends the entered amount negated, so an input
                    // of 5 is reported as -5.
                    currentInput = 0 - currentInput;
                }
                listener.onQuantityChanged(item, currentInput);
            }

            @Override
            public String getHeaderText() {
                return null;
            }
        };
        quantityDialog.show();
    }

    private void bindViews(View view) {
        nameView = (TextView) view.findViewById(R.id.name);
        quantityView = (TextView) view.findViewById(R.id.state_quantity);
        stockSwitch = (SwitchCompat) view.findViewById(R.id.state_out_of_stock);
        quantityView.setOnClickListener(this::onQuantityClick);
    }

    private void onStockToggled(CompoundButton compoundButton, boolean isChecked) {
        // A checked switch means the item is available, so checking sends the active status.
        if (isChecked) {
            listener.onStatusChanged(item, StoreItemSnapshot.statusActive);
            ToastUtil.show(R.string.item_stock_avai);
        } else {
            ToastUtil.show(R.string.out_of_stock);
            listener.onStatusChanged(item, StoreItemSnapshot.statusOutOfStock);
        }
    }

    private void onQuantityClick(View view) {
        showQuantityDialog();
    }

    private static int getLayoutId() {
        return R.layout.adapter_out_of_stock;
    }

    public static OutOfStockHolder create(Context context, LayoutInflater inflater, OutOfStockListener listener) {
        View itemView = inflater.inflate(getLayoutId(), null);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new OutOfStockHolder(context, itemView, listener);
    }

    private void bindItem(MenuItem2 item) {
        this.item = item;
        nameView.setText(item.getItemName());
        bindQuantity();
        // The listener is removed before setChecked so that setting the state of a reused row does
        // not fire onStockToggled and report a status the user never chose.
        stockSwitch.setOnCheckedChangeListener(null);
        // Checked means available, the inverse of the tracker's out-of-stock answer.
        stockSwitch.setChecked(!tracker.isOutOfStock(this.item.getItemId()));
        stockSwitch.setOnCheckedChangeListener(this::onStockToggled);
        // The label and colour follow the tracker at bind time; toggling the switch does not
        // change them until the row is bound again.
        if (tracker.isOutOfStock(this.item.getItemId())) {
            stockSwitch.setText(R.string.out_of_stock);
            stockSwitch.setTextColor(resources.getColor(R.color.color_ED7925));
        } else {
            stockSwitch.setText(R.string.item_stock_avai);
            stockSwitch.setTextColor(resources.getColor(R.color.bg_green));
        }
    }

    private void bindQuantity() {
        Float qty = (Float) App.getInstance().getOrderManager().getCache().get(item.getItemId());
        if (qty == null) {
            quantityView.setText(R.string.no_setup_quantity_day);
        } else {
            // The localised template's #number placeholder is replaced with the formatted
            // quantity, so a cache entry of 12 yields the template with 12 in place of #number.
            String quantity = App.getInstance().getString2(R.string.number_quantity_day).replace("#number", "" + CurrencyFormatter.formatNumber(qty));
            quantityView.setText(quantity);
        }
    }

    public void bind(Object object) {
        bindItem((MenuItem2) object);
    }

    public OutOfStockHolder(Context context, View itemView, OutOfStockListener listener) {
        super(context, itemView);
        this.listener = listener;
        // The tracker is fetched once per holder and consulted on each bind.
        tracker = OutOfStockTrackBussiness.getInstance(context);
        bindViews(getItemView());
    }

    /**
     * onQuantityChanged receives the signed amount from the dialog, and onStatusChanged receives
     * one of the StoreItemSnapshot status constants.
     */
    public interface OutOfStockListener {
        void onQuantityChanged(MenuItem2 item, double quantity);
        void onStatusChanged(MenuItem2 item, String status);
    }
}
