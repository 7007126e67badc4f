/*
 * Renders one item row grouped by name, showing the order's quantity next to the item name, in one
 * of two forms chosen by the view config. When table info is enabled, each child sale detail from
 * copyListSaleDetail is rendered by its own TableHolder inside a nested layout, and their done and
 * long-click events go to the listener. Otherwise the row itself is clickable through a one-second
 * debounce that uses the shared pending flag and a ResetFlagRunnable posted on the handler.
 * `create` reads the same config to pick the layout and, in horizontal mode, to size the row as a
 * fixed fraction of the screen width.
 */
package com.norrevik.fabikds.holder;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;
import com.norrevik.fabikds.model.sale.SaleDetail;
import com.norrevik.fabikds.util.CurrencyFormatter;
import app.model.config.ViewConfig;

import java.util.ArrayList;

public class OrderByNameHolder extends RecyclerBaseHolder {

    /**
     * Despite its name, this is the container looked up by the table id, and it receives one child
     * view per table row on each bind.
     */
    private LinearLayout toppingsLayout;
    private OrderByNameListener listener;
    /**
     * Refilled from a fresh copy of the order's detail list on each bind, so entries from a
     * previous order never carry over.
     */
    private ArrayList childRows = new ArrayList<>();
    protected LayoutInflater layoutInflater;
    private OrderSaleDetail currentOrder;
    private TextView quantityView;
    private TextView itemView;
    private TextView toppingView;
    private RelativeLayout layoutTraDo;
    private TextView receiveButton;
    private TextView cancelButton;
    private TextView noteView;

    public interface OrderByNameListener {
        void onItemClick(OrderSaleDetail order);

        void onItemLongClick(OrderSaleDetail order);

    }

    public OrderByNameHolder(Context context, View itemView, OrderByNameListener listener) {
        super(context, itemView);
        this.listener = listener;
        this.layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bindViews(this.getItemView());
    }

    private void bindViews(View itemView) {
        toppingsLayout = itemView.findViewById(R.id.table);
        this.itemView = itemView.findViewById(R.id.item);
        layoutTraDo = itemView.findViewById(R.id.layout_tra_do);
        receiveButton = itemView.findViewById(R.id.tra_do);
        cancelButton = itemView.findViewById(R.id.huy);
        noteView = itemView.findViewById(R.id.note);
        toppingView = itemView.findViewById(R.id.topping);
        quantityView = itemView.findViewById(R.id.quantity);

    }


    /**
     * Evaluated only when a holder is created, so an existing holder keeps its layout even if the
     * config changes later.
     */
    private static int layoutResId() {
        ViewConfig viewConfig = App.getInstance().getDataStore().getViewConfig();
        if (viewConfig.isConfigDetailTableInfoItem()) {
            return R.layout.adapter_list_order_by_name;
        }
        return R.layout.adapter_list_order_by_name_no_table;
    }

    // Forwards only the first click; further clicks are ignored until the flag is reset one second later
    private void onDebouncedClick(View v) {
        if (!pending) {
            listener.onItemClick(currentOrder);
        }
        // The flag is raised after every click, including ignored ones, so clicks inside the
        // window are all dropped.
        pending = true;
        // Each click posts another reset. With a click at 0 ms, a click at 500 ms and a click at
        // 1200 ms, only the first is forwarded at 0 ms. The reset at 1000 ms clears the flag, so
        // the click at 1200 ms is forwarded too. The window therefore runs from the first click,
        // not from the last one.
        handler.postDelayed(new ResetFlagRunnable(this), 1000);
    }


    /**
     * Any data that is not an OrderSaleDetail fails with a ClassCastException here.
     */
    public void bind(Object data) {
        bindOrder((OrderSaleDetail) data);
    }


    public static OrderByNameHolder create(Context context, LayoutInflater layoutInflater, OrderByNameListener listener) {
        View view = layoutInflater.inflate(layoutResId(), null);
        ViewConfig viewConfig = App.getInstance().getDataStore().getViewConfig();
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Horizontal table mode sizes each row as a column. For example, on a screen 1920 px wide,
        // 1920 * 0.295 = 566.4, which truncates to 566 px, and the height fills the parent.
        if (viewConfig.isConfigDetailTableInfoItem() && viewConfig.isConfigDetailTableHorizontal()) {
            width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.295);
            height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(width, height);
        view.setLayoutParams(lp);
        return new OrderByNameHolder(context, view, listener);
    }


    private void bindOrder(OrderSaleDetail order) {
        this.currentOrder = order;
        SaleDetail saleDetail = order.getData();
        ViewConfig viewConfig = App.getInstance().getDataStore().getViewConfig();
        String item;
        // Both the list and the nested views are emptied first, because the holder is recycled and
        // would otherwise append new table rows after the old ones.
        childRows.clear();
        childRows.addAll(currentOrder.copyListSaleDetail());
        toppingsLayout.removeAllViews();
        if (viewConfig.isConfigDetailTableInfoItem()) {
            toppingsLayout.setVisibility(View.VISIBLE);
            item = saleDetail.getItemName();
            for (int i = 0; i < childRows.size(); i++) {
                // A fresh TableHolder is built for each child on each bind. Its onDone is reported
                // as an item click and its long click as an item long click, both with that
                // child's data.
                TableHolder tableHolder = new TableHolder(context, new TableHolder.TableListener() {
                    @Override
                    public void onDone(OrderSaleDetail presentData) {
                        listener.onItemClick(presentData);
                    }

                    @Override
                    public void onItemLongClick(OrderSaleDetail presentData) {
                        listener.onItemLongClick(presentData);
                    }
                });
                tableHolder.createView(i, null, null, layoutInflater);
                tableHolder.bind(childRows.get(i));
                // Children are appended in list order, so the nested rows follow the order of
                // copyListSaleDetail.
                toppingsLayout.addView(tableHolder.getRootView());
            }
        } else {
            item = saleDetail.getItemName();
            toppingsLayout.setVisibility(View.GONE);
            // The debounced click is attached only in this branch; in table mode, clicks reach the
            // listener only through the nested rows.
            this.getItemView().setOnClickListener(this::onDebouncedClick);
        }

        // The quantity shown is the order's own quantity, while the strikethrough below depends on
        // the detail's quantity being negative.
        this.quantityView.setText(CurrencyFormatter.formatPrecise(currentOrder.getQuantity()));
        // This row never shows toppings; the view is hidden on every bind.
        toppingView.setVisibility(View.GONE);
        if (saleDetail.getQuantity() < 0) {
            SpannableString spannableString = new SpannableString(item);
            spannableString.setSpan(new StrikethroughSpan(), 0, item.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.itemView.setText(spannableString);
            // Returning keeps the struck-through text from being replaced by the plain setText
            // below.
            return;
        }

        this.itemView.setText(item);

    }

}
