/*
 * Renders a whole KDS order as a card. It shows the table name (hidden when empty), the employee,
 * the start time, and one OrderItemProgressHolder row for each sale detail, rebuilt in a nested
 * layout on each bind. Tapping the card reports an item click, and the wait-pickup button reports
 * onWaitPickup, both with the order from the last bind. The time badge is colored by comparing the
 * minutes since the order's start date with the red and yellow thresholds from the view config,
 * read at bind time.
 */
package com.norrevik.fabikds.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.model.sale.KdsOrder;
import com.norrevik.fabikds.model.sale.Sale;
import com.norrevik.fabikds.util.DateTimeUtils;

import app.model.config.ViewConfig;

import java.util.ArrayList;

public class OrderTypeHolder extends RecyclerBaseHolder {

    private LinearLayout itemsLayout;
    protected LayoutInflater layoutInflater;

    /**
     * Refilled from the sale's details on every bind, so its contents mirror only the currently
     * bound order.
     */
    private ArrayList childRows = new ArrayList<>();
    private OrderTypeListener listener;
    private KdsOrder currentOrder;
    private TextView tableNameView;
    private TextView userView;
    private TextView timeView;
    private TextView waitPickupButton;

    public interface OrderTypeListener {
        void onWaitPickup(KdsOrder presentData);

        void onItemClick(KdsOrder presentData);

    }

    public OrderTypeHolder(Context context, View itemView, OrderTypeListener listener) {
        super(context, itemView);
        this.listener = listener;
        this.layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bindViews(this.getItemView());
    }

    private void bindViews(View itemView) {
        tableNameView = itemView.findViewById(R.id.table_name);
        userView = itemView.findViewById(R.id.user);
        timeView = itemView.findViewById(R.id.time);
        waitPickupButton = itemView.findViewById(R.id.btn_wait_pickup);
        itemsLayout = itemView.findViewById(R.id.list_item);

        // Both callbacks pass the order stored by the latest bind; before any bind they pass null.
        this.getItemView().setOnClickListener(this::onItemClick);
        waitPickupButton.setOnClickListener(this::onWaitPickupClick);
    }


    private static int layoutResId() {
        return R.layout.adapter_list_order_type_mar;
    }

    private void onItemClick(View v) {
        listener.onItemClick(currentOrder);
    }

    private void onWaitPickupClick(View v) {
        listener.onWaitPickup(currentOrder);
    }

    /**
     * Any data that is not a KdsOrder fails with a ClassCastException here.
     */
    public void bind(Object data) {
        bindOrder((KdsOrder) data);
    }


    public static OrderTypeHolder create(Context context, LayoutInflater layoutInflater, OrderTypeListener listener) {
        View view = layoutInflater.inflate(layoutResId(), null);
        // With a null parent the XML root's params are ignored, so explicit full-width,
        // wrap-height params are set.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        return new OrderTypeHolder(context, view, listener);
    }


    private void bindOrder(KdsOrder order) {
        this.currentOrder = order;
        Sale sale = order.getData();
        // The table view is hidden when there is no name and shown again when a name is present.
        if (!TextUtils.isEmpty(sale.getTableName())) {
            this.tableNameView.setText(sale.getTableName());
            this.tableNameView.setVisibility(View.VISIBLE);
        } else
            this.tableNameView.setVisibility(View.GONE);
        this.userView.setText(sale.getEmployeeName());
        this.timeView.setText(DateTimeUtils.formatTime(sale.getStartDate()));
        // The list and the nested views are cleared first, because a recycled card would otherwise
        // keep the previous order's rows.
        childRows.clear();
        childRows.addAll(sale.getSaleDetails());
        itemsLayout.removeAllViews();
        for (int i = 0; i < childRows.size(); i++) {
            // A new row holder is built for each detail on every bind and added in list order.
            OrderItemProgressHolder holder = new OrderItemProgressHolder(context);
            holder.inflateViews(i, null, null, layoutInflater);
            holder.bindObject(childRows.get(i));
            itemsLayout.addView(holder.getRootView());
        }
        // Color the time badge by the minutes elapsed since the order started
        long now = System.currentTimeMillis();
        long startTime = sale.getStartDate();
        long diff = now - startTime;
        // Minutes are truncated. For example, 754,000 ms is 754 s, which gives 12 minutes.
        long totalMinutes = (diff / 1000) / 60;
        // The total elapsed minutes are compared against the warning thresholds.
        long minutes = totalMinutes;
        ViewConfig viewConfig = App.getInstance().getDataStore().getViewConfig();
        // Red is tested first, so red wins whenever both thresholds are reached. With a red
        // threshold of 15 and a yellow threshold of 10, 12 minutes gives yellow and 15 minutes
        // gives red.
        if (minutes >= viewConfig.getTimeWarningRed()) {
            timeView.setBackgroundResource(R.drawable.border_time_order_red);
            timeView.setTextColor(App.getInstance().getResources().getColor(R.color.white));
        } else if (minutes >= viewConfig.getTimeWarningYellow()) {
            timeView.setBackgroundResource(R.drawable.border_time_order_yellow);
            timeView.setTextColor(App.getInstance().getResources().getColor(R.color.text_36));
        } else {
            timeView.setBackgroundResource(R.drawable.border_time_order);
            timeView.setTextColor(App.getInstance().getResources().getColor(R.color.text_36));
        }
    }

}
