/*
 * Renders one pending order detail for the kitchen: table, employee, the time elapsed since the
 * sale, the item with its quantity, toppings, and an optional note. Tapping the row opens a
 * receive panel. Its button, relabelled from resources, passes the bound order to the listener and
 * closes the panel, while cancel only closes it. `bind` stores the order that the receive callback
 * later uses, so it must run before the panel is used. The elapsed time is computed once per bind
 * from the current clock, so the text changes only when the row is bound again.
 */
package com.norrevik.fabikds.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;
import com.norrevik.fabikds.model.sale.SaleDetail;
import com.norrevik.fabikds.model.sale.SaleDetail2;
import com.norrevik.fabikds.model.sale.SaleTopping;
import com.norrevik.fabikds.util.AppLogger;
import com.norrevik.fabikds.util.CurrencyFormatter;

public class OrderDetailHolder2 extends RecyclerBaseHolder {

    private ReceiveItemListener listener;
    protected LayoutInflater layoutInflater;
    private OrderSaleDetail currentOrder;
    private TextView tableView;
    private TextView userView;
    private TextView timeView;
    private TextView itemView;
    private RelativeLayout receiveLayout;
    private TextView receiveButton;
    private TextView cancelButton;
    private TextView noteView;
    private TextView toppingView;


    public interface ReceiveItemListener {
        void onReceive(OrderSaleDetail order);

    }

    public OrderDetailHolder2(Context context, View itemView, ReceiveItemListener listener) {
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
        // The label from the layout is replaced with the receiver_item string once, when the views
        // are looked up.
        receiveButton.setText(resources.getString(R.string.receiver_item));
        cancelButton = itemView.findViewById(R.id.huy);
        noteView = itemView.findViewById(R.id.note);
        toppingView = itemView.findViewById(R.id.topping);
        this.getItemView().setOnClickListener(this::showReceiveLayout);
        cancelButton.setOnClickListener(this::hideReceiveLayout);
        receiveButton.setOnClickListener(this::onReceive);

    }


    private static int layoutResId() {
        return R.layout.adapter_list_order_detail;
    }

    private void showReceiveLayout(View v) {
        receiveLayout.setVisibility(View.VISIBLE);
    }

    private void hideReceiveLayout(View v) {
        receiveLayout.setVisibility(View.GONE);
    }

    /**
     * The listener gets the order stored by the latest bind, and the panel closes afterwards.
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


    public static OrderDetailHolder2 create(Context context, LayoutInflater layoutInflater, ReceiveItemListener listener) {
        // With a null parent the XML root's params are ignored, so explicit full-width,
        // wrap-height params are set.
        View view = layoutInflater.inflate(layoutResId(), null);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        return new OrderDetailHolder2(context, view, listener);
    }


    private void bindOrder(OrderSaleDetail order) {
        this.currentOrder = order;
        // Closes a panel that may have been left open while the holder showed another order.
        receiveLayout.setVisibility(View.GONE);
        this.userView.setText(order.getEmployeeName());
        this.tableView.setText(currentOrder.getTableName());
        // Measured from the sale's transaction date at the moment of binding, not from the
        // detail's own creation time.
        this.timeView.setText(formatElapsed(this.currentOrder.getTranDateSale()));
        SaleDetail2 saleDetail = currentOrder.getData();
        String item = "(" + CurrencyFormatter.formatPrecise(saleDetail.getQuantity()) + ") " + saleDetail.getItemName();
        if (saleDetail.getToppings().size() > 0) {
            toppingView.setVisibility(View.VISIBLE);
            String itemTopping = "";
            for (SaleTopping saleCombo : saleDetail.getToppings()) {
                itemTopping += " -" + saleCombo.getItemName() + " (" + CurrencyFormatter.formatPrecise(saleCombo.getQuantity()) + ")\n";
                for (SaleDetail saleComboDetail : saleCombo.getSubToppings()) {
                    itemTopping += "  +" + saleComboDetail.getItemName() + " (" + CurrencyFormatter.formatPrecise(saleComboDetail.getQuantity()) + ")\n";
                }
            }
            // Only the trailing newline of the last topping line is removed; at least one line
            // exists in this branch.
            toppingView.setText(itemTopping.substring(0, itemTopping.length() - 1));
        } else {
            toppingView.setVisibility(View.GONE);
        }

        // A null or empty note hides the view, and any other note is shown after the localized
        // note label and ": ".
        if (!TextUtils.isEmpty(saleDetail.getNote())) {
            noteView.setVisibility(View.VISIBLE);
            noteView.setText(App.getInstance().getString(R.string.note) + ": " + saleDetail.getNote());
        } else {
            noteView.setVisibility(View.GONE);
        }

        // Unlike the other item holders, a negative quantity is shown here as plain text, without
        // strikethrough.
        this.itemView.setText(item);

    }

    // Elapsed time since startTime as "Xh : Yp"; under one minute is shown as one minute
    private String formatElapsed(long startTime) {
        long now = System.currentTimeMillis();
        long diff = now - startTime;
        // Integer division truncates. For example, a difference of 3,725,000 ms is 3725 s, which
        // is 62 minutes, giving hours 1 and minutes 2, so the text is "1h : 2p".
        long totalMinutes = (diff / 1000) / 60;
        long minutes = totalMinutes % 60;
        long hours = totalMinutes / 60;
        AppLogger.logDebug(TAG, "Check time: " + hours + " : " + minutes);
        // Any difference under 60,000 ms gives zero hours and zero minutes, which shows as one
        // minute instead of "0h : 0p".
        if (hours == 0 && minutes == 0) return "0h : 1p";
        return hours + "h : " + minutes + "p";
    }
}
