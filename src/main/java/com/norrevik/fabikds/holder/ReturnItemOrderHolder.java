/*
 * Builds a list row for one SaleDetail2 item: quantity, name, toppings, note and an action button
 * whose colour tracks how long the item has waited. createView must run before bind, because bind
 * writes to the views it looks up. Taps on the button and long presses on the row pass the
 * currently bound item to ReturnItemListener. The SaleCache from App supplies the done checks that
 * colour the name. The button colour uses the item's own cooking time when that time is positive,
 * and otherwise uses the minute thresholds in ViewConfig. The item's isDone flag then chooses
 * between showing the button and showing the done icon.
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
import com.norrevik.fabikds.model.sale.SaleDetail2;
import com.norrevik.fabikds.util.AppLogger;
import com.norrevik.fabikds.util.CurrencyFormatter;

public class ReturnItemOrderHolder extends BaseHolder {

    /**
     * Both callbacks receive the SaleDetail2 bound at the moment of the gesture.
     */
    public interface ReturnItemListener {
        void onItemLongClick(SaleDetail2 item);

        void onActionClick(SaleDetail2 item);
    }

    private TextView noteView;
    private TextView itemNameView;
    private TextView toppingView;
    private TextView itemTypeView;
    private TextView quantityView;

    private TextView actionButton;
    private View doneIcon;

    private ReturnItemListener listener;
    private SaleDetail2 order;
    private SaleCache saleHelper;

    /**
     * The SaleCache is fetched once per holder and reused on every bind.
     */
    public ReturnItemOrderHolder(Context context, ReturnItemListener listener) {
        super(context);
        this.listener = listener;
        saleHelper = App.getInstance().getOrderBusiness();
    }

    protected int getLayoutId() {
        return R.layout.adapter_list_return_item_order;
    }

    /**
     * Looks up every child view, then stores the holder as the root view's tag so it can be
     * recovered from that view later. The positional arguments and the passed convertView are not
     * read here.
     */
    public void createView(int i, View view, final ViewGroup viewGroup, LayoutInflater inflater) {
        View mRootView = inflater.inflate(getLayoutId(), null);
        noteView = (TextView) mRootView.findViewById(R.id.note);
        itemNameView = (TextView) mRootView.findViewById(R.id.item);
        actionButton = (TextView) mRootView.findViewById(R.id.trado);
        toppingView = (TextView) mRootView.findViewById(R.id.topping);
        itemTypeView = (TextView) mRootView.findViewById(R.id.itemtype);
        doneIcon = mRootView.findViewById(R.id.icon_done);
        quantityView = (TextView) mRootView.findViewById(R.id.quantity);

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
     * Returns false, so the long press is not reported as consumed.
     */
    private boolean onItemLongClick(View view) {
        listener.onItemLongClick(order);
        return false;
    }

    private void bindOrder(SaleDetail2 order) {
        this.order = order;
        quantityView.setText(CurrencyFormatter.formatPrecise(this.order.getQuantity()));
        String itemName = this.order.getItemName();
        // Any non-empty topping text is shown with its last character cut off. buildToppingText is
        // called again for the substring and its length, so all three calls must return the same
        // string.
        if (!TextUtils.isEmpty(order.buildToppingText())) {
            toppingView.setText(this.order.buildToppingText().substring(0, this.order.buildToppingText().length() - 1));
            toppingView.setVisibility(View.VISIBLE);
        } else {
            toppingView.setVisibility(View.GONE);
        }

        itemTypeView.setVisibility(View.GONE);

        // A negative quantity strikes the whole item name through, while zero or positive
        // quantities show plain text.
        if (this.order.getQuantity() < 0) {
            SpannableString spannableString = new SpannableString(itemName);
            StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
            spannableString.setSpan(strikethroughSpan, 0, itemName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            itemNameView.setText(spannableString);
        } else {
            itemNameView.setText(itemName);
        }

        // With no note, the text is also cleared, not just the visibility, so a reused row never
        // keeps the previous item's note.
        if(!TextUtils.isEmpty(this.order.getNote())) {
            noteView.setVisibility(View.VISIBLE);
            noteView.setText(App.getInstance().getString(R.string.note) + ": " + order.getNote());
        } else {
            noteView.setVisibility(View.GONE);
            noteView.setText("");
        }

        if ("DONE".equals(this.order.getStatus())) {
            // Done
            actionButton.setText(App.getInstance().getString2(R.string.return_item));
        } else {
            // Trả đồ
            actionButton.setText(App.getInstance().getString2(R.string.da_xong));
            // The item name turns green when SaleCache reports either the whole sale (by
            // transaction id) or this item within it as done.
            if (saleHelper.isSaleDone(this.order.getTranId()) || saleHelper.isSaleDetailDone(this.order.getTranId(), this.order.getItemId())) {
                itemNameView.setTextColor(resources.getColor(R.color.bg_green));
            } else {
                itemNameView.setTextColor(resources.getColor(R.color.text_36));
            }
        }
        // Elapsed time is measured from getTimeCallOrder. The value stays in milliseconds for the
        // cooking-time branch, while minutes is the same value truncated for the threshold branch.
        long elapsed = System.currentTimeMillis() - order.getTimeCallOrder();
        long minutes = elapsed / 1000 / 60;
        AppLogger.logDebug(TAG, "Minute: " + elapsed + " - " + minutes + "  - " + System.currentTimeMillis() + " - " + order.getTimeCallOrder());
        // A positive cooking time is compared directly with elapsed milliseconds. With 900000, for
        // example, below 600000 is green, 600000 up to 899999 is orange, and 900000 or more is
        // red. A call time in the future makes elapsed negative, which lands in green.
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
            // The red threshold is checked first, so it wins when both thresholds are met. With
            // red 20 and yellow 10, 15 minutes is orange, 25 is red and 5 is green.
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
        // INVISIBLE keeps the button's space in the layout, so swapping it with the done icon does
        // not shift the row.
        if(order.isDone()) {
            actionButton.setVisibility(View.INVISIBLE);
            doneIcon.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.VISIBLE);
            doneIcon.setVisibility(View.INVISIBLE);
        }
    }
}
