/*
 * Shows one kitchen order as a fixed-width card in a RecyclerView. create inflates and sizes the
 * card, and the constructor wires the views and the click handlers. bindObject fills the header
 * from the order's Sale and rebuilds one OrderItemHolder row per sale detail inside the card. Taps
 * on the card and on the delete view go to OrderListener with whichever order was bound last.
 */
package com.norrevik.fabikds.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.model.sale.KdsOrder;
import com.norrevik.fabikds.model.sale.Sale;
import com.norrevik.fabikds.util.DateTimeUtils;

import java.util.ArrayList;

public class OrderHolder extends RecyclerBaseHolder {
    protected LayoutInflater inflater;
    private TextView tableNameView, userView, timeView, deleteView;
    private KdsOrder order;
    private LinearLayout itemsContainer;
    /**
     * Holds only the current order's sale details; it is cleared and refilled on each bind.
     */
    private ArrayList items = new ArrayList<>();
    private OrderListener listener;

    private void bindViews(View view) {
        tableNameView = (TextView) view.findViewById(R.id.table_name);
        userView = (TextView) view.findViewById(R.id.user);
        timeView = (TextView) view.findViewById(R.id.time);
        deleteView = (TextView) view.findViewById(R.id.xoa);
        itemsContainer = view.findViewById(R.id.list_item);
        // Both handlers read the order field when the tap happens, so they pass the last bound
        // order, which is null before the first bind.
        getItemView().setOnClickListener(v -> handleSelect(v));
        deleteView.setOnClickListener(v -> handleDelete(v));
    }

    private static int layoutResId() {
        return R.layout.adapter_list_order;
    }

    private void handleSelect(View view) {
        listener.onSelect(order);
    }

    private void handleDelete(View view) {
        listener.onDelete(order);
    }

    public static OrderHolder create(Context context, LayoutInflater inflater, OrderListener listener) {
        final View view = inflater.inflate(layoutResId(), null);
        // The card is 29.5% of the screen width, truncated; on a 1920-pixel-wide screen that gives
        // 566 pixels.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.295);
        // Inflating with a null parent leaves the view without layout params, so they are set here
        // before the view reaches the RecyclerView.
        view.setLayoutParams(new RecyclerView.LayoutParams(width, RecyclerView.LayoutParams.MATCH_PARENT));
        return new OrderHolder(context, view, listener);
    }


    private void bindOrder(KdsOrder order) {
        this.order = order;
        Sale sale = order.getData();
        // The table view is hidden when the name is empty and made visible again otherwise, so a
        // reused holder shows it for later orders with a table.
        if (!TextUtils.isEmpty(sale.getTableName())) {
            tableNameView.setText(sale.getTableName());
            tableNameView.setVisibility(View.VISIBLE);
        } else {
            tableNameView.setVisibility(View.GONE);
        }
        userView.setText(sale.getEmployeeName());
        timeView.setText(DateTimeUtils.formatTime(sale.getStartDate()));
        items.clear();
        items.addAll(sale.getSaleDetails());
        // Old rows are removed first, so a reused holder does not keep rows from the previous
        // order.
        itemsContainer.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            // Each row gets a new OrderItemHolder that must be inflated before it is bound; its
            // bindObject casts, so every sale detail must be a SaleDetail2.
            OrderItemHolder holder = new OrderItemHolder(context);
            holder.inflateViews(i, null, null, inflater);
            holder.bindObject(items.get(i));
            itemsContainer.addView(holder.getRootView());
        }
    }

    public void bindObject(Object object) {
        bindOrder((KdsOrder) object);
    }

    public OrderHolder(Context context, View itemView, OrderListener listener) {
        super(context, itemView);
        this.listener = listener;
        // Reads the context field set by the superclass constructor, so this has to come after
        // super.
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bindViews(getItemView());
    }

    public interface OrderListener {
        void onSelect(KdsOrder order);

        void onDelete(KdsOrder order);
    }

}
