/*
 * Renders one notified order line in a RecyclerView row: table, employee, creation time, the item
 * with its quantity, and an optional list of toppings with their sub-toppings. `create` inflates
 * the row at full width, and the constructor wires the views once. `bind` must run before the
 * receive button is used, because it stores the order that the receive callback passes on. Tapping
 * the row opens a small receive panel. Its cancel button closes the panel, and its receive button
 * hands the bound order to the listener and then closes the panel.
 */
package com.norrevik.fabikds.holder;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;
import com.norrevik.fabikds.model.sale.SaleDetail;
import com.norrevik.fabikds.model.sale.SaleDetail2;
import com.norrevik.fabikds.model.sale.SaleTopping;
import com.norrevik.fabikds.util.CurrencyFormatter;
import com.norrevik.fabikds.util.DateTimeUtils;

public class NotifiedOrderHolder extends RecyclerBaseHolder {

    private NotifiedOrderListener listener;
    protected LayoutInflater layoutInflater;
    /**
     * Set only by bindOrder and read by onReceive, so a receive tap before the first bind passes
     * null to the listener.
     */
    private OrderSaleDetail currentOrder;
    private TextView tableView;
    private TextView userView;
    private TextView timeView;
    private TextView itemView;
    private RelativeLayout receiveLayout;
    private TextView receiveButton;
    private TextView cancelButton;
    private TextView toppingView;


    /**
     * The only outward callback; the holder keeps no record of whether an order was received.
     */
    public interface NotifiedOrderListener {
        void onReceive(OrderSaleDetail order);

    }

    /**
     * Views are looked up once here, so every later bind only updates their content.
     */
    public NotifiedOrderHolder(Context context, View itemView, NotifiedOrderListener listener) {
        super(context, itemView);
        this.listener = listener;
        this.layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bindViews(this.getItemView());
    }

    private void bindViews(View itemView) {
        tableView = itemView.findViewById(R.id.table);
        userView = itemView.findViewById(R.id.user);
        timeView = itemView.findViewById(R.id.time);
        this.itemView = itemView.findViewById(R.id.item);
        receiveLayout = itemView.findViewById(R.id.layout_tra_do);
        receiveButton = itemView.findViewById(R.id.tra_do);
        cancelButton = itemView.findViewById(R.id.huy);
        toppingView = itemView.findViewById(R.id.topping);

        // The whole row opens the panel; the panel's own buttons close it, either after forwarding
        // the order or without doing anything else.
        this.getItemView().setOnClickListener(this::showReceiveLayout);
        cancelButton.setOnClickListener(this::hideReceiveLayout);
        receiveButton.setOnClickListener(this::onReceive);

    }


    private static int layoutResId() {
        return R.layout.adapter_notifi_kds;
    }

    private void showReceiveLayout(View v) {
        receiveLayout.setVisibility(View.VISIBLE);
    }

    private void hideReceiveLayout(View v) {
        receiveLayout.setVisibility(View.GONE);
    }

    /**
     * The listener is called before the panel is hidden, so the panel still hides after the
     * listener returns normally.
     */
    private void onReceive(View v) {
        listener.onReceive(currentOrder);
        receiveLayout.setVisibility(View.GONE);
    }

    /**
     * Any data that is not an OrderSaleDetail fails with a ClassCastException here.
     */
    public void bind(Object data) {
        bindOrder((OrderSaleDetail) data);
    }


    public static NotifiedOrderHolder create(Context context, LayoutInflater layoutInflater, NotifiedOrderListener listener) {
        // With a null parent the XML root's layout params are not applied, so the next two lines
        // give the row full width and a height that wraps its content.
        View view = layoutInflater.inflate(layoutResId(), null);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        return new NotifiedOrderHolder(context, view, listener);
    }


    private void bindOrder(OrderSaleDetail order) {
        this.currentOrder = order;
        // Recycled holders may still show a panel opened for the previous order, so the panel is
        // closed on every bind.
        receiveLayout.setVisibility(View.GONE);
        this.userView.setText(order.getEmployeeName());
        this.tableView.setText(currentOrder.getTableName());
        this.timeView.setText(DateTimeUtils.formatDateTime(order.getCreatedAt()));
        SaleDetail2 saleDetail = currentOrder.getData();
        // For a detail whose formatted quantity is Q and whose name is N, the text becomes "(Q)
        // N".
        String item = "(" + CurrencyFormatter.formatPrecise(saleDetail.getQuantity()) + ") " + saleDetail.getItemName();
        if (saleDetail.getToppings().size() > 0) {
            toppingView.setVisibility(View.VISIBLE);
            String itemTopping = "";
            for (SaleTopping saleCombo : saleDetail.getToppings()) {
                // Each topping adds a line " -name (qty)", and its sub-toppings follow right below
                // it as "  +name (qty)" lines, each ending in a newline.
                itemTopping += " -" + saleCombo.getItemName() + " (" + CurrencyFormatter.formatPrecise(saleCombo.getQuantity()) + ")\n";
                for (SaleDetail saleComboDetail : saleCombo.getSubToppings()) {
                    itemTopping += "  +" + saleComboDetail.getItemName() + " (" + CurrencyFormatter.formatPrecise(saleComboDetail.getQuantity()) + ")\n";
                }
            }
            // At least one topping line was appended, so the string is non-empty and only the
            // final newline is cut off.
            toppingView.setText(itemTopping.substring(0, itemTopping.length() - 1));
        } else {
            toppingView.setVisibility(View.GONE);
        }

        // Negative quantities (cancelled items) are shown struck through
        if (saleDetail.getQuantity() < 0) {
            SpannableString spannableString = new SpannableString(item);
            spannableString.setSpan(new StrikethroughSpan(), 0, item.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.itemView.setText(spannableString);
            // Returning here keeps the struck-through text from being replaced by the plain
            // setText below.
            return;
        }

        this.itemView.setText(item);

    }

}
