/*
 * Shows one Sale as a full-width ticket card. The header comes from the sale, and each sale detail
 * gets one OrderItemProgressHolder row. Which of two action buttons shows depends on
 * isSttOrderFinal. Finish and wait-pickup taps pass the bound sale to TicketListener. The time
 * view's border and text colour come from the minutes since the sale's start date, checked against
 * the view config thresholds.
 */
package com.norrevik.fabikds.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.config.ViewConfig;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.model.sale.Sale;
import com.norrevik.fabikds.util.DateTimeUtils;

import java.util.ArrayList;

public class TicketHolder extends RecyclerBaseHolder {
    private TextView tableNameView, userView, timeView, deleteView, waitPickupButton, finishButton;
    private Sale ticket;
    private LinearLayout itemsContainer;
    /**
     * Holds the current ticket's sale details only for one bind; it is cleared and refilled each
     * time.
     */
    private ArrayList items = new ArrayList<>();
    private TicketListener listener;
    protected LayoutInflater inflater;

    private void bindViews(View view) {
        tableNameView = (TextView) view.findViewById(R.id.table_name);
        userView = (TextView) view.findViewById(R.id.user);
        timeView = (TextView) view.findViewById(R.id.time);
        deleteView = (TextView) view.findViewById(R.id.xoa);
        waitPickupButton = view.findViewById(R.id.btn_wait_pickup);
        finishButton = view.findViewById(R.id.btn_finish);
        itemsContainer = view.findViewById(R.id.list_item);
        // The delete view is hidden here, and nothing in this class shows it again.
        deleteView.setVisibility(View.GONE);
        finishButton.setOnClickListener(v -> handleFinish(v));
        // Both handlers read the ticket field at tap time, so they pass the last bound sale, or
        // null before any bind.
        waitPickupButton.setOnClickListener(v -> handleWaitPickup(v));
    }

    private static int layoutResId() {
        return R.layout.adapter_list_ticket_ta;
    }


    private void handleFinish(View view) {
        listener.onFinish(ticket);
    }

    private void handleWaitPickup(View view) {
        listener.onWaitPickup(ticket);
    }

    public static TicketHolder create(Context context, LayoutInflater inflater, TicketListener listener) {
        final View view = inflater.inflate(layoutResId(), null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new TicketHolder(context, view, listener);
    }


    private void bindTicket(Sale sale) {
        this.ticket = sale;
        // Shown as "table - tranNo"; when the name is empty the view is hidden, and shown again
        // on later binds that have a name.
        if (!TextUtils.isEmpty(ticket.getTableName())) {
            tableNameView.setVisibility(View.VISIBLE);
            tableNameView.setText(ticket.getTableName() + " - " + ticket.getTranNo());
        } else {
            tableNameView.setVisibility(View.GONE);
        }
        userView.setText(sale.getEmployeeName());
        timeView.setText(DateTimeUtils.formatTime(sale.getStartDate()));
        items.clear();
        items.addAll(sale.getSaleDetails());
        // Old rows are removed first, so a reused card does not keep rows from the previous
        // ticket.
        itemsContainer.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            // Every detail gets a fresh progress row, inflated before it is bound; bindObject
            // there casts, so details must be SaleDetail2.
            OrderItemProgressHolder holder = new OrderItemProgressHolder(context);
            holder.inflateViews(i, null, null, inflater);
            holder.bindObject(items.get(i));
            itemsContainer.addView(holder.getRootView());
        }

        // Exactly one button is visible after each bind: finish for a final order, wait-pickup
        // otherwise.
        if (ticket.isSttOrderFinal()) {
            waitPickupButton.setVisibility(View.GONE);
            finishButton.setVisibility(View.VISIBLE);
        } else {
            waitPickupButton.setVisibility(View.VISIBLE);
            finishButton.setVisibility(View.GONE);
        }

        // Unlike the table holders, elapsed time here runs from the start date, not from the sale
        // transaction date.
        long time = (System.currentTimeMillis() - sale.getStartDate()) / 1000 / 60;
        // Total elapsed minutes are compared, so 70 minutes counts as 70.
        ViewConfig config = App.getInstance().getDataStore().getViewConfig();
        // With yellow 10 and red 20, 12 minutes gives the yellow border with dark text, and 25
        // gives the red border with white text.
        if(time < config.getTimeWarningRed()) {
            if (time >= config.getTimeWarningYellow()) {
                timeView.setBackgroundResource(R.drawable.border_time_order_yellow);
                timeView.setTextColor(App.getInstance().getResources().getColor(R.color.text_36));
            } else {
                timeView.setBackgroundResource(R.drawable.border_time_order);
                timeView.setTextColor(App.getInstance().getResources().getColor(R.color.text_36));
            }
        }else {
            timeView.setBackgroundResource(R.drawable.border_time_order_red);
            timeView.setTextColor(App.getInstance().getResources().getColor(R.color.white));
        }
    }

    public void bindObject(Object object) {
        bindTicket((Sale) object);
    }

    public TicketHolder(Context context, View itemView, TicketListener listener) {
        super(context, itemView);
        this.listener = listener;
        // Relies on the context field set by the superclass constructor, so it must follow super.
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bindViews(getItemView());
    }

    public interface TicketListener {
        void onFinish(Sale ticket);

        void onWaitPickup(Sale ticket);
    }


}
