/*
 * Builds a list row for one SaleDetail2 item with the table, employee, quantity, name, toppings,
 * note and a colour-coded action button. createView looks up the views and wires the click and
 * long-press handlers, and bind must follow it because it writes into those views. Both gestures
 * pass the currently bound item to ReturnTypeListener. The SaleCache from App decides whether the
 * name is tinted green, and elapsed time since the order call picks the button colour. Either the
 * item's own cooking time or the ViewConfig minute thresholds set that colour. Unlike the
 * done-icon variant, the action button stays in whatever visibility the layout gives it.
 */
package com.norrevik.fabikds.holder;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.model.config.ViewConfig;
import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.bussiness.SaleCache;
import com.norrevik.fabikds.model.sale.SaleDetail;
import com.norrevik.fabikds.model.sale.SaleDetail2;
import com.norrevik.fabikds.model.sale.SaleTopping;
import com.norrevik.fabikds.util.AppLogger;
import com.norrevik.fabikds.util.CurrencyFormatter;

public class ReturnTypeOrderHolder extends BaseHolder {

    /**
     * Callbacks report the item bound to the row at the moment of the tap or long press.
     */
    public interface ReturnTypeListener {
        void onItemLongClick(SaleDetail2 item);

        void onActionClick(SaleDetail2 item);
    }

    private TextView noteView;
    private TextView itemView;
    private TextView toppingView;
    private TextView actionButton;
    private TextView tableView;
    private TextView quantityView;
    private TextView tableNameView;
    private TextView userView;
    private TextView timeView;

    private ReturnTypeListener listener;
    private SaleDetail2 order;
    private SaleCache saleHelper;

    /**
     * The SaleCache is fetched once here and queried on each bind for the done state.
     */
    public ReturnTypeOrderHolder(Context context, ReturnTypeListener listener) {
        super(context);
        this.listener = listener;
        saleHelper = App.getInstance().getOrderBusiness();
    }

    protected int getLayoutId() {
        return R.layout.adapter_list_return_item_type_order;
    }

    /**
     * The holder is stored as the root view's tag so it can be fetched from that view, and only
     * the freshly inflated root is used.
     */
    public void createView(int i, View view, final ViewGroup viewGroup, LayoutInflater inflater) {
        View mRootView = inflater.inflate(getLayoutId(), null);
        noteView = (TextView) mRootView.findViewById(R.id.note);
        itemView = (TextView) mRootView.findViewById(R.id.item);
        actionButton = (TextView) mRootView.findViewById(R.id.trado);
        toppingView = (TextView) mRootView.findViewById(R.id.topping);
        tableView = (TextView) mRootView.findViewById(R.id.table);
        quantityView = (TextView) mRootView.findViewById(R.id.quantity);
        tableNameView = (TextView) mRootView.findViewById(R.id.table_name);
        userView = (TextView) mRootView.findViewById(R.id.user);
        timeView = (TextView) mRootView.findViewById(R.id.time);

        setRootView(mRootView);
        mRootView.setTag(this);
        actionButton.setOnClickListener(this::onReturnClick);
        getRootView().setOnLongClickListener(this::onItemLongClick);
    }

    public void bind(Object object) {
        SaleDetail2 item = (SaleDetail2) object;
        bindOrder(item);
    }

    private void onReturnClick(View view) {
        listener.onActionClick(order);
    }

    /**
     * Returning false leaves the long press unconsumed.
     */
    private boolean onItemLongClick(View view) {
        listener.onItemLongClick(order);
        return false;
    }

    private void bindOrder(SaleDetail2 order) {
        this.order = order;
        quantityView.setText(CurrencyFormatter.formatPrecise(this.order.getQuantity()));
        String itemName = this.order.getItemName();
        // Builds one line per topping as " -name (qty)" followed by "  +name (qty)" for each of
        // its sub-toppings. With topping A holding sub-topping B, the text is " -A (qty)\n  +B
        // (qty)".
        if (order.getToppings().size() > 0) {
            String toppingText = "";
            toppingView.setVisibility(View.VISIBLE);
            for (SaleTopping tp : order.getToppings()) {
                toppingText += " -" + tp.getItemName() + " (" + CurrencyFormatter.formatPrecise(tp.getQuantity()) + ")\n";
                for (SaleDetail sub : tp.getSubToppings()) {
                    toppingText += "  +" + sub.getItemName() + " (" + CurrencyFormatter.formatPrecise(sub.getQuantity()) + ")\n";
                }
            }
            // This branch only runs with at least one topping, so the string always ends in '\n'
            // and removing one character drops just that newline.
            toppingText = toppingText.substring(0, toppingText.length() - 1);
            toppingView.setText(toppingText);
        } else {
            toppingView.setVisibility(View.GONE);
        }

        // The employee label and the table name are written on every bind, so recycled rows never
        // show stale values.
        userView.setText("TN: " + this.order.getEmployeeName());
        tableView.setText(this.order.getTableName());

        // Negative quantities strike the full item name through, and other quantities show it
        // unstyled.
        if (order.getQuantity() < 0) {
            SpannableString spannableString = new SpannableString(itemName);
            StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
            spannableString.setSpan(strikethroughSpan, 0, itemName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            itemView.setText(spannableString);
        } else {
            itemView.setText(itemName);
        }

        // Clearing the text as well as hiding the view keeps a previous note from reappearing when
        // the row is reused.
        if(!TextUtils.isEmpty(this.order.getNote())) {
            noteView.setVisibility(View.VISIBLE);
            noteView.setText(App.getInstance().getString(R.string.note) + ": " + order.getNote());
        } else {
            noteView.setVisibility(View.GONE);
            noteView.setText("");
        }

        if ("DONE".equals(order.getStatus())) {
            // Done
            actionButton.setText(App.getInstance().getString2(R.string.return_item));
        } else {
            // Trả đồ
            actionButton.setText(App.getInstance().getString2(R.string.da_xong));
            // Green marks an item whose sale, or whose own line in that sale, SaleCache already
            // reports as done.
            if (saleHelper.isSaleDone(order.getTranId()) || saleHelper.isSaleDetailDone(order.getTranId(), order.getItemId())) {
                itemView.setTextColor(resources.getColor(R.color.bg_green));
            } else {
                itemView.setTextColor(resources.getColor(R.color.text_36));
            }
        }

        // elapsed stays in milliseconds for comparison with the cooking time, and minutes is its
        // truncated form for the ViewConfig thresholds.
        long elapsed = System.currentTimeMillis() - order.getTimeCallOrder();
        long minutes = elapsed / 1000 / 60;
        AppLogger.logDebug(TAG, "Minute: " + elapsed + " - " + minutes + "  - " + System.currentTimeMillis() + " - " + order.getTimeCallOrder());
        // The cooking time is compared with elapsed milliseconds. With 600000, elapsed below
        // 400000 gives green, 400000 to 599999 gives orange, and 600000 or more gives red.
        if (order.getTimeCooking() > 0) {
            if (elapsed < order.getTimeCooking()) {
                //                Yellow
                if (elapsed >= (order.getTimeCooking() / 3) * 2
                        && elapsed < order.getTimeCooking()) {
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
            // Red is tested before yellow, so it takes priority. With yellow 10 and red 20, for
            // example, 9 minutes is green, 12 is orange and 20 is red.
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
}
