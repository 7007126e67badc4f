/*
 * A kitchen order row that shows table, employee, elapsed time, item name, quantity, toppings and
 * note for one OrderSaleDetail. Tapping the row reveals a done/cancel bar; done reports the order
 * to the listener and hides the bar, and a long press reports it through onLongPress. The item
 * text turns green when SaleCache marks the sale or this item done. The time badge is green,
 * orange or red, using the item's own cooking time when it has one and otherwise the minute
 * thresholds in ViewConfig. Times are read from the clock only when bind runs, so the row does not
 * change until it is bound again.
 */
package com.norrevik.fabikds.holder;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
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
import com.norrevik.fabikds.model.sale.SaleDetail2;
import com.norrevik.fabikds.model.sale.SaleTopping;
import com.norrevik.fabikds.util.AppLogger;
import com.norrevik.fabikds.util.CurrencyFormatter;

public class OrderDetailHolder extends RecyclerBaseHolder {

    public interface OrderDetailListener {
        public void onDone(OrderSaleDetail orderSaleDetail);

        public void onLongPress(OrderSaleDetail orderSaleDetail);
    }

    protected LayoutInflater inflater;

    private TextView tableText;
    private TextView userText;
    private TextView timeText;
    private TextView itemText;
    private View doneLayout;
    private TextView doneButton;
    private TextView cancelButton;
    private TextView noteText;
    private TextView quantityText;

    private TextView toppingText;
    private OrderSaleDetail saleOrder;
    private OrderDetailListener listener;
    /**
     * Holds the App-wide order business object, which is asked whether a sale or one of its items
     * is already done.
     */
    private SaleCache checker;

    private static int getLayoutRes() {
        return R.layout.adapter_list_order_detail_new;
    }

    private void bindViews(View rootView) {
        tableText = rootView.findViewById(R.id.table);
        userText = rootView.findViewById(R.id.user);
        timeText = rootView.findViewById(R.id.time);
        itemText = rootView.findViewById(R.id.item);
        doneLayout = rootView.findViewById(R.id.layout_tra_do);
        doneButton = rootView.findViewById(R.id.tra_do);
        cancelButton = rootView.findViewById(R.id.huy);
        noteText = rootView.findViewById(R.id.note);
        quantityText = rootView.findViewById(R.id.quantity);
        // A tap only reveals the done bar; the bar is hidden again by cancel, by done, or by the
        // next bind.
        getItemView().setOnClickListener(this::showDoneLayout);
        cancelButton.setOnClickListener(this::hideDoneLayout);
        doneButton.setOnClickListener(this::onDoneClick);
        getItemView().setOnLongClickListener(this::onItemLongClick);

        toppingText = rootView.findViewById(R.id.topping);
    }

    private void showDoneLayout(View view) {
        doneLayout.setVisibility(View.VISIBLE);
    }

    private void hideDoneLayout(View view) {
        doneLayout.setVisibility(View.GONE);
    }

    private void onDoneClick(View view) {
        // The listener is called before the bar is hidden.
        listener.onDone(saleOrder);
        doneLayout.setVisibility(View.GONE);
    }

    private boolean onItemLongClick(View view) {
        listener.onLongPress(saleOrder);
        return true;
    }

    public static OrderDetailHolder create(Context context, LayoutInflater inflater, OrderDetailListener listener) {

            /*Create view holder to hold reference */
        View view = inflater.inflate(getLayoutRes(), null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new OrderDetailHolder(context, view, listener);
    }

    private String formatElapsed(long time) {
        // Whole hours and leftover minutes since time, using integer division: 5,400,000 ms gives
        // 90 minutes, which is hour 1 and minute 30, so the result is "1h : 30p".
        long elapsed = System.currentTimeMillis() - time;
        long minute = (elapsed / 1000) / 60;
        long hour = minute / 60;
        minute = minute % 60;
        AppLogger.logDebug(TAG, "Check time: " + hour + " : " + minute);
        // Less than one minute is shown as "1 minute" rather than 0.
        if (hour == 0 && minute == 0) {
            return "1 " + App.getInstance().getString(R.string.minute);
        } else if (hour > 0) {
            return hour + "h : " + minute + "p";
        } else {
            return minute + " " + App.getInstance().getString(R.string.minute);
        }
    }

    private void bindOrder(OrderSaleDetail saleOrder) {
        this.saleOrder = saleOrder;
        // Recycled holders can keep the bar open from an earlier row, so it is closed on every
        // bind.
        doneLayout.setVisibility(View.GONE);
        userText.setText(saleOrder.getEmployeeName());
        tableText.setText(this.saleOrder.getTableName());
        String timeStr = formatElapsed(this.saleOrder.getTranDateSale());
        timeText.setText(timeStr);

        SaleDetail2 saleDetail = saleOrder.getData();
        quantityText.setText(CurrencyFormatter.formatPrecise(saleDetail.getQuantity()));
        String itemName = saleDetail.getItemName();
        String topping = "";
        if (saleDetail.getToppings().size() > 0) {
            toppingText.setVisibility(View.VISIBLE);
            for (SaleTopping saleTopping : saleDetail.getToppings()) {
                // Each topping line is " -(qty) name note" followed by a newline, and each
                // sub-topping line below it is "  +(qty) name".
                topping += " -(" + CurrencyFormatter.formatPrecise(saleTopping.getQuantity()) + ") " + saleTopping.getItemName() + " " + saleTopping.getNote() + "\n";
                for (Object subTopping : saleTopping.getSubToppings()) {
                    // Every sub-topping is cast to SaleTopping; an element of any other type
                    // throws ClassCastException.
                    SaleDetail sub = (SaleTopping) subTopping;
                    topping += "  +(" + CurrencyFormatter.formatPrecise(sub.getQuantity()) + ") " + sub.getItemName() + "\n";
                }
            }
            // Removes the final newline; this branch always appends at least one line, so the
            // string is never empty here.
            topping = topping.substring(0, topping.length() - 1);
            toppingText.setText(topping);
        } else {
            toppingText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(saleDetail.getNote())) {
            noteText.setVisibility(View.VISIBLE);
            noteText.setText(App.getInstance().getString(R.string.note) + ": " + saleDetail.getNote());
        } else {
            noteText.setVisibility(View.GONE);
        }
        // An item with a negative quantity is shown struck through.
        if (saleDetail.getQuantity() < 0) {
            SpannableString spannableString = new SpannableString(itemName);
            spannableString.setSpan(new StrikethroughSpan(), 0, itemName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            itemText.setText(spannableString);
        } else
            itemText.setText(itemName);
        // Color check
        if (checker.isSaleDone(saleOrder.getTranId()) || checker.isSaleDetailDone(saleOrder.getTranId(), saleOrder.getItemId())) {
            itemText.setTextColor(resources.getColor(R.color.bg_green));
        } else {
            itemText.setTextColor(resources.getColor(R.color.text_36));
        }

        //Set Time cooking long -> set color red.
        long now = System.currentTimeMillis();
        // Whole minutes since the sale time, used only by the ViewConfig thresholds.
        long minute = (now - saleOrder.getTranDateSale()) / 1000 / 60;
        AppLogger.logDebug(TAG, "Minute: " + (now - saleOrder.getTranDateSale()) + " - " + minute + "  - " + System.currentTimeMillis() + " - " + saleOrder.getTranDateSale());
        // The cooking time is compared directly with the millisecond difference: with a value of
        // 900000, red starts at 900000 ms, orange from 2*(900000/3) = 600000 ms, and less time is
        // green.
        if (saleOrder.getTimeCooking() > 0) {
            if ((now - saleOrder.getTranDateSale()) >= saleOrder.getTimeCooking()) {
                timeText.setBackgroundResource(R.drawable.time_red);
                return;
            }
            if ((now - saleOrder.getTranDateSale()) >= 2 * (saleOrder.getTimeCooking() / 3) && (now - saleOrder.getTranDateSale()) < saleOrder.getTimeCooking()) {
                timeText.setBackgroundResource(R.drawable.time_orange);
                return;
            }
        } else {
            ViewConfig viewConfig = App.getInstance().getDataStore().getViewConfig();
            // Red is checked first, so with yellow 10 and red 20, 15 minutes is orange and 25
            // minutes is red.
            if (minute >= viewConfig.getTimeWarningRed()) {
                timeText.setBackgroundResource(R.drawable.time_red);
                return;
            }
            if (minute >= viewConfig.getTimeWarningYellow()) {
                timeText.setBackgroundResource(R.drawable.time_orange);
                return;
            }
        }
        // Reached only when no red or orange rule returned earlier.
        timeText.setBackgroundResource(R.drawable.time_green);
    }

    public void bind(Object object) {
        bindOrder((OrderSaleDetail) object);
    }

    public OrderDetailHolder(Context context, View itemView, OrderDetailListener listener) {
        super(context, itemView);
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bindViews(getItemView());
        // checker is assigned after the views are bound; it is read only in bindOrder.
        checker = App.getInstance().getOrderBusiness();
    }
}
