/*
 * Shows one OrderSaleDetail as a table row: the table name with an optional note, the quantity, a
 * description, the elapsed time and an action button. createView looks up the views and wires the
 * handlers, and must run before bind or bindDetail. The button reports the bound detail through
 * TableListener.onDone and immediately swaps itself for the done icon, and a long press reports
 * through onItemLongClick. Each bindDetail restores the button and hides the icon. The button
 * colour follows time since the sale date, using the detail's cooking time when positive and
 * otherwise ViewConfig minute thresholds.
 */
package com.norrevik.fabikds.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.model.config.ViewConfig;
import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.bussiness.SaleCache;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;
import com.norrevik.fabikds.model.sale.SaleDetail;
import com.norrevik.fabikds.util.AppLogger;
import com.norrevik.fabikds.util.CurrencyFormatter;

public class TableHolder extends BaseHolder {

    /**
     * Both callbacks receive the OrderSaleDetail bound at the moment of the gesture.
     */
    public interface TableListener {

        void onDone(OrderSaleDetail orderID);
        void onItemLongClick(OrderSaleDetail orderID);

    }

    private TextView noteView;
    private TextView quantityView;
    private TextView timeView;
    private TextView topingView;
    private TextView actionButton;
    private View doneIcon;

    private OrderSaleDetail detail;
    private SaleCache saleHelper;
    private TableListener listener;

    public TableHolder(Context context, TableListener listener) {
        super(context);
        this.listener = listener;
        saleHelper = App.getInstance().getOrderBusiness();
    }

    protected int getLayoutId() {
        return R.layout.adapter_list_table;
    }

    /**
     * The holder is stored as the root's tag so it can be recovered from the view, and handlers
     * are attached to the freshly inflated views.
     */
    public void createView(int i, View view, final ViewGroup viewGroup, LayoutInflater inflater) {
        View mRootView = inflater.inflate(getLayoutId(), null);
        noteView = (TextView) mRootView.findViewById(R.id.note);
        topingView = (TextView) mRootView.findViewById(R.id.toping);
        quantityView = (TextView) mRootView.findViewById(R.id.quantity);
        timeView = (TextView) mRootView.findViewById(R.id.time);
        actionButton = mRootView.findViewById(R.id.trado);
        doneIcon = mRootView.findViewById(R.id.icon_done);

        actionButton.setOnClickListener(this::onDoneClick);
        setRootView(mRootView);
        mRootView.setTag(this);

        getRootView().setOnLongClickListener(this::onItemLongClick);

    }

    public void bind(Object object) {
        OrderSaleDetail detail = (OrderSaleDetail) object;
        bindDetail(detail);
    }

    /**
     * Restores the button and hides the icon first, so any swap left by onDoneClick on a previous
     * item is undone whenever the row is bound again.
     */
    public void bindDetail(OrderSaleDetail detail) {
        this.detail = detail;
        actionButton.setVisibility(View.VISIBLE);
        doneIcon.setVisibility(View.GONE);
        SaleDetail data = this.detail.getData();
        // The note from the nested SaleDetail is appended to the table name after "- " when
        // non-empty; otherwise only the table name is shown.
        if (!TextUtils.isEmpty(data.getNote())) {
            this.noteView.setText(detail.getTableName() + "- " + data.getNote());
        } else {
            this.noteView.setText(detail.getTableName());
        }
        // The quantity comes from the OrderSaleDetail itself, while the description below is built
        // from its nested data.
        quantityView.setText(" x" + CurrencyFormatter.formatPrecise(detail.getQuantity()));

        String note = this.detail.getData().buildDescription();
        if (!TextUtils.isEmpty(note)) {
            topingView.setText(note);
            topingView.setVisibility(View.VISIBLE);
        } else {
            topingView.setVisibility(View.GONE);
        }

        timeView.setText(formatElapsed(detail.getTranDateSale()));

        // Only non-DONE details tint the table-name line green or grey, depending on whether
        // SaleCache reports the sale or this item as done.
        if ("DONE".equals(detail.getStatus())) {
            actionButton.setText(App.getInstance().getString2(R.string.return_item));
        } else {
            actionButton.setText(App.getInstance().getString2(R.string.da_xong));

            if (saleHelper.isSaleDone(detail.getTranId()) || saleHelper.isSaleDetailDone(detail.getTranId(), detail.getItemId())) {
                noteView.setTextColor(resources.getColor(R.color.bg_green));
            } else {
                noteView.setTextColor(resources.getColor(R.color.text_36));
            }
        }

        // Timing here is measured from the sale date, not from a call time, and the same timestamp
        // feeds the elapsed label.
        long elapsed = System.currentTimeMillis() - detail.getTranDateSale();
        long minutes = elapsed / 1000 / 60;
        AppLogger.logDebug(TAG, "Minute: " + elapsed + " - " + minutes + "  - " + System.currentTimeMillis() + " - " + detail.getTranDateSale());

        // The cooking time is compared with elapsed milliseconds. With 300000, for example, under
        // 200000 is green, 200000 to 299999 is orange, and 300000 or more is red.
        if (detail.getTimeCooking() > 0) {
            if (elapsed < detail.getTimeCooking()) {
                //                Yellow
                if (elapsed >= (detail.getTimeCooking() / 3) * 2
                        && elapsed < detail.getTimeCooking()) {
                    actionButton.setBackgroundResource(R.drawable.border_button_conner_orange);
                    actionButton.setTextColor(resources.getColor(R.color.FF984D));
                } else {
//                            Green
                    actionButton.setBackgroundResource(R.drawable.border_button_conner_green);
                    actionButton.setTextColor(resources.getColor(R.color.color_3CB641));
                }
            } else {
                //       Red
                actionButton.setBackgroundResource(R.drawable.border_button_conner_red);
                actionButton.setTextColor(resources.getColor(R.color.color_F23030));
            }

        } else {
            // The red threshold is checked before yellow. With yellow 5 and red 15, for example, 4
            // minutes is green, 10 is orange and 15 is red.
            ViewConfig viewConfig = App.getInstance().getDataStore().getViewConfig();
            if (minutes >= viewConfig.getTimeWarningRed()) {
                //       Red
                actionButton.setBackgroundResource(R.drawable.border_button_conner_red);
                actionButton.setTextColor(resources.getColor(R.color.color_F23030));
            } else if (minutes >= viewConfig.getTimeWarningYellow()) {
                //                Yellow
                actionButton.setBackgroundResource(R.drawable.border_button_conner_orange);
                actionButton.setTextColor(resources.getColor(R.color.FF984D));
            } else {
//                            Green
                actionButton.setBackgroundResource(R.drawable.border_button_conner_green);
                actionButton.setTextColor(resources.getColor(R.color.color_3CB641));
            }
        }
    }

    /**
     * Splits the whole minutes since the timestamp into hours and leftover minutes; 75 minutes
     * ago, for example, gives "1h : 15p", and under one minute is reported as "0h : 1p".
     */
    private String formatElapsed(long time) {
        long timeInMinutes = (System.currentTimeMillis() - time) / 1000 / 60;
        long minute;
        long hour;
        minute = timeInMinutes % 60;
        hour = timeInMinutes / 60;
        AppLogger.logDebug(TAG, "Check time: " + hour + " : " + minute);
        if (hour == 0 && minute == 0) {
            return "0h : 1p";
        } else {
            return hour + "h : " + minute + "p";
        }
    }

    /**
     * The icon is swapped locally without waiting for a result; bindDetail resets the
     * visibility when the row is bound again.
     */
    private void onDoneClick(View view) {
        listener.onDone(detail);
        actionButton.setVisibility(View.INVISIBLE);
        doneIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Returns false, so the long press is not reported as consumed.
     */
    private boolean onItemLongClick(View view) {
        listener.onItemLongClick(detail);
        return false;
    }
}
