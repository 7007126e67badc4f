/*
 * Renders one OrderSaleDetail as a full-width row: the table it was ordered for, with any note,
 * plus the quantity, employee, elapsed time and a done icon. The time is coloured by the same
 * rules as in TableInfoHolder, a positive cooking time first and the view config thresholds
 * otherwise. Here the rules set the text colour instead of the background. Clicks and long presses
 * pass the bound item to TableItemListener.
 */
package com.norrevik.fabikds.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.config.ViewConfig;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.bussiness.SaleCache;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;
import com.norrevik.fabikds.model.sale.SaleDetail;
import com.norrevik.fabikds.util.AppLogger;
import com.norrevik.fabikds.util.CurrencyFormatter;

public class TableItemHolder extends RecyclerBaseHolder {
    private TextView tableNameView, userView, timeView, quantityView;
    private View doneIcon;
    private OrderSaleDetail item;
    private TableItemListener listener;
    private SaleCache saleRules;

    // Elapsed time since kdstime as "Xh : Yp", shown as at least one minute
    private String format2(long kdstime) {
        // Elapsed time is truncated to whole minutes, then split: 45 minutes gives "0h : 45p", and
        // 61 gives "1h : 1p". Anything under a minute counts as 0 and goes to the one-minute case.
        long time = (System.currentTimeMillis() - kdstime) / 1000 / 60;
        long minutes = time % 60;
        time = time / 60;
        final StringBuilder stringBuilder = new StringBuilder();
        AppLogger.logDebug(TAG, "Check time: " + time + " : " + minutes);
        if (time == 0 && minutes == 0) {
            stringBuilder.append(0).append("h : ").append(1).append("p");
        } else {
            stringBuilder.append(time).append("h : ").append(minutes).append("p");
        }
        return stringBuilder.toString();
    }

    private void bindViews(View view) {
        tableNameView = (TextView) view.findViewById(R.id.table_name);
        userView = (TextView) view.findViewById(R.id.user);
        timeView = (TextView) view.findViewById(R.id.time);
        quantityView = (TextView) view.findViewById(R.id.quantity);
        doneIcon = (View) view.findViewById(R.id.icon_done);
        getItemView().setOnClickListener(v -> handleClick(v));
        getItemView().setOnLongClickListener(v -> handleLongClick(v));
    }

    private static int layoutResId() {
        return R.layout.adapter_table_info_item;
    }

    private void handleClick(View view) {
        listener.onSelect(item);
    }

    /**
     * Returning true consumes the long press, so no click follows it.
     */
    private boolean handleLongClick(View view) {
        listener.onLongPress(item);
        return true;
    }

    public static TableItemHolder create(Context context, LayoutInflater inflater, TableItemListener listener) {
        final View view = inflater.inflate(layoutResId(), null);
        // The view is inflated without a parent, so full width and content height are set here.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new TableItemHolder(context, view, listener);
    }

    public void bindItem(OrderSaleDetail orderSaleDetail) {
        this.item = orderSaleDetail;
        SaleDetail saleDetail = orderSaleDetail.getData();
        if (!TextUtils.isEmpty(saleDetail.getNote())) {
            // A note is appended after the table name with "- ": table "T5" with note "no ice"
            // shows "T5- no ice".
            tableNameView.setText(orderSaleDetail.getTableName() + "- " + saleDetail.getNote());
        } else {
            tableNameView.setText(orderSaleDetail.getTableName());
        }
        // The quantity comes from the OrderSaleDetail wrapper, while the note comes from its inner
        // SaleDetail.
        quantityView.setText(CurrencyFormatter.formatPrecise(orderSaleDetail.getQuantity()));
        userView.setText(item.getEmployeeName());
        timeView.setText(format2(item.getTranDateSale()));
        // Whole elapsed minutes are used only by the config branch; the cooking-time branch below
        // works in raw milliseconds.
        long time = (System.currentTimeMillis() - item.getTranDateSale()) / 1000 / 60;
        // A positive cooking time is compared with elapsed milliseconds: with 300000, the text is
        // green below 200000 ms, orange from 200000 ms and red from 300000 ms.
        if (orderSaleDetail.getTimeCooking() > 0) {
            if ((System.currentTimeMillis() - item.getTranDateSale()) < orderSaleDetail.getTimeCooking()) {
                if ((System.currentTimeMillis() - item.getTranDateSale()) >= ((orderSaleDetail.getTimeCooking() / 3) * 2)
                        && (System.currentTimeMillis() - item.getTranDateSale()) < orderSaleDetail.getTimeCooking()) {
                    timeView.setTextColor(resources.getColor(R.color.FF984D));
                } else {
                    timeView.setTextColor(resources.getColor(R.color.color_0E8D0B));
                }
            } else {
                timeView.setTextColor(resources.getColor(R.color.color_F23030));
            }
        } else {
            // Without a cooking time, minutes are checked against the config: with yellow 10 and
            // red 20, 5 minutes is green, 12 is orange and 25 is red.
            ViewConfig config = App.getInstance().getDataStore().getViewConfig();
            if (time < config.getTimeWarningRed()) {
                if (time >= config.getTimeWarningYellow()) {
                    timeView.setTextColor(resources.getColor(R.color.FF984D));
                } else {
                    timeView.setTextColor(resources.getColor(R.color.color_0E8D0B));
                }
            } else {
                timeView.setTextColor(resources.getColor(R.color.color_F23030));
            }
        }
        // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift.
        doneIcon.setVisibility(item.isDone() ? View.VISIBLE : View.INVISIBLE);
    }

    public void bindObject(Object object) {
        bindItem((OrderSaleDetail) object);
    }

    public TableItemHolder(Context context, View itemView, TableItemListener listener) {
        super(context, itemView);
        this.listener = listener;
        this.saleRules = App.getInstance().getOrderBusiness();
        bindViews(getItemView());
    }

    public interface TableItemListener {
        public void onSelect(OrderSaleDetail orderSaleDetail);

        void onLongPress(OrderSaleDetail item);
    }
}
