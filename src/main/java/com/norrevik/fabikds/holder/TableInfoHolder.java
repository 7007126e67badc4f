/*
 * Shows one item of a single sale as a full-width RecyclerView row. The Sale is fixed when the
 * holder is created, and each bind pairs it with a SaleDetail2. The table, employee and elapsed
 * time come from the sale, the item text and toppings from the detail, and the item colour from
 * the order business cache. The time badge colour comes from the detail's cooking time or, when
 * that is not positive, from the view config warning thresholds. Clicks and long presses send the
 * bound detail to TableInfoListener.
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
import com.norrevik.fabikds.model.sale.Sale;
import com.norrevik.fabikds.model.sale.SaleDetail;
import com.norrevik.fabikds.model.sale.SaleDetail2;
import com.norrevik.fabikds.model.sale.SaleTopping;
import com.norrevik.fabikds.util.AppLogger;
import com.norrevik.fabikds.util.CurrencyFormatter;

public class TableInfoHolder extends RecyclerBaseHolder {
    private TextView tableView, userView, timeView, itemView, quantityView, noteView, toppingView;
    private View doneIcon;
    private SaleDetail2 itemModel;
    private TableInfoListener listener;
    /**
     * Taken from App when the holder is built; each bind asks it whether the sale or this item is
     * done.
     */
    private SaleCache saleRules;
    /**
     * Set at creation; every detail bound by this holder shows this sale's table, employee and
     * time.
     */
    private Sale sale;

    // Elapsed time since kdstime as "Xh : Yp", shown as at least one minute
    private String format2(long kdstime) {
        // Whole minutes since kdstime, truncated; e.g. 125 minutes gives minutes = 5 and time = 2,
        // so "2h : 5p".
        long time = (System.currentTimeMillis() - kdstime) / 1000 / 60;
        long minutes = time % 60;
        time = time / 60;
        final StringBuilder stringBuilder = new StringBuilder();
        AppLogger.logDebug(TAG, "Check time: " + time + " : " + minutes);
        // Under one minute both parts are zero, and "0h : 1p" is shown instead of "0h : 0p".
        if (time == 0 && minutes == 0) {
            stringBuilder.append(0).append("h : ").append(1).append("p");
        } else {
            stringBuilder.append(time).append("h : ").append(minutes).append("p");
        }
        return stringBuilder.toString();
    }

    private void bindViews(View view) {
        tableView = (TextView) view.findViewById(R.id.table);
        userView = (TextView) view.findViewById(R.id.user);
        timeView = (TextView) view.findViewById(R.id.time);
        itemView = (TextView) view.findViewById(R.id.item);
        noteView = (TextView) view.findViewById(R.id.note);
        quantityView = (TextView) view.findViewById(R.id.quantity);
        toppingView = (TextView) view.findViewById(R.id.topping);
        doneIcon = (View) view.findViewById(R.id.icon_done);
        getItemView().setOnClickListener(v -> handleClick(v));
        getItemView().setOnLongClickListener(v -> handleLongClick(v));

    }

    private static int layoutResId() {
        return R.layout.adapter_list_item_info_table_holder;
    }

    private void handleClick(View view) {
        listener.onSelect(itemModel);
    }

    /**
     * Returning true consumes the long press, so the click listener does not also fire for it.
     */
    private boolean handleLongClick(View view) {
        listener.onLongPress(itemModel);
        return true;
    }

    public static TableInfoHolder create(Context context, LayoutInflater inflater, Sale sale, TableInfoListener listener) {
        final View view = inflater.inflate(layoutResId(), null);
        // Full width, with height from the content. These params are set here because the view is
        // inflated without a parent.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new TableInfoHolder(context, view, sale, listener);
    }


    private void bindItem(SaleDetail2 saleDetail) {
        itemModel = saleDetail;
        userView.setText(sale.getEmployeeName());
        tableView.setText(sale.getTableName());
        timeView.setText(format2(sale.getTranDateSale()));
        quantityView.setText(CurrencyFormatter.formatPrecise(itemModel.getQuantity()));
        String name = itemModel.getItemName();
        if (itemModel.getToppings().size() > 0) {
            toppingView.setVisibility(View.VISIBLE);
            String s = "";
            for (SaleTopping saleTopping : itemModel.getToppings()) {
                // Topping lines here also append the topping's note after the quantity.
                // Sub-topping lines end in a space before the newline.
                s += " -" + saleTopping.getItemName() + " (" + CurrencyFormatter.formatPrecise(saleTopping.getQuantity()) + ") " + saleTopping.getNote() + "\n";
                for (SaleDetail saleDetail1 : saleTopping.getSubToppings()) {
                    s += "  +" + saleDetail1.getItemName() + " (" + CurrencyFormatter.formatPrecise(saleDetail1.getQuantity()) + ") " + "\n";
                }
            }
            // The list is non-empty in this branch, so the text ends in a newline, and that last
            // one is cut off.
            toppingView.setText(s.substring(0, s.length() - 1));
        } else {
            toppingView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(itemModel.getNote())) {
            noteView.setVisibility(View.VISIBLE);
            noteView.setText(App.getInstance().getString(R.string.note) + ": " + itemModel.getNote());
        } else {
            noteView.setVisibility(View.GONE);
        }
        if (itemModel.getQuantity() < 0) {
            SpannableString spannableString = new SpannableString(name);
            StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
            spannableString.setSpan(strikethroughSpan, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            itemView.setText(spannableString);
        } else {
            itemView.setText(name);
        }
        // The item turns green when the cache reports either the whole sale or this item within it
        // as done; otherwise it uses the normal text colour.
        if (saleRules.isSaleDone(itemModel.getTranId()) || saleRules.isSaleDetailDone(itemModel.getTranId(), itemModel.getItemId())) {
            itemView.setTextColor(resources.getColor(R.color.bg_green));
        } else {
            itemView.setTextColor(resources.getColor(R.color.text_36));
        }

        // time starts as the sale's timestamp, a copy is kept in timeall for the millisecond
        // checks, and time then becomes whole elapsed minutes for the config checks.
        long time = sale.getTranDateSale();
        long timeall = time;
        time = (System.currentTimeMillis() - time) / 1000 / 60;
        // A positive cooking time is compared with elapsed milliseconds: green below two thirds of
        // it, orange from two thirds, red once it is reached. With 900000 the badge turns orange
        // at 600000 ms (10 minutes) and red at 900000 ms.
        if (itemModel.getTimeCooking() > 0) {

            if ((System.currentTimeMillis() - timeall) < itemModel.getTimeCooking()) {
                if ((System.currentTimeMillis() - timeall) >= ((itemModel.getTimeCooking() / 3) * 2)
                        && (System.currentTimeMillis() - timeall) < itemModel.getTimeCooking()) {
                    timeView.setBackgroundResource(R.drawable.time_orange);
                } else {
                    timeView.setBackgroundResource(R.drawable.time_green);
                }
            } else {
                timeView.setBackgroundResource(R.drawable.time_red);
            }
        } else {
            // Without a cooking time, elapsed whole minutes go against the config: red at or above
            // the red limit, orange at or above the yellow one, green below that. With yellow 10
            // and red 20, 15 minutes is orange and 20 is red.
            ViewConfig config = App.getInstance().getDataStore().getViewConfig();
            if (time < config.getTimeWarningRed()) {
                if (time >= config.getTimeWarningYellow()) {
                    timeView.setBackgroundResource(R.drawable.time_orange);
                } else {
                    timeView.setBackgroundResource(R.drawable.time_green);
                }
            } else {
                timeView.setBackgroundResource(R.drawable.time_red);
            }
        }

        if (itemModel.isDone()) {
            doneIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space, so the row does not reflow when an item becomes
            // done.
            doneIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void bindObject(Object object) {
        bindItem((SaleDetail2) object);
    }

    public TableInfoHolder(Context context, View itemView, Sale sale, TableInfoListener listener) {
        super(context, itemView);
        this.listener = listener;
        this.sale = sale;
        saleRules = App.getInstance().getOrderBusiness();
        bindViews(itemView);
    }

    public interface TableInfoListener {
        public void onSelect(SaleDetail2 sale);

        void onLongPress(SaleDetail2 item);
    }
}
