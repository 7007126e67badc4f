/*
 * Renders one compact summary tile with an item name and the order's quantity. The name is struck
 * through when the detail's quantity is negative. Rows whose source id is "TOPPING" get a gray
 * border and ignore taps, while every other row uses the regular border and reports taps to the
 * listener. The tile wraps its content in both directions.
 */
package com.norrevik.fabikds.holder;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;
import com.norrevik.fabikds.model.sale.SaleDetail;
import com.norrevik.fabikds.util.CurrencyFormatter;

public class OrderSummaryHolder extends RecyclerBaseHolder {

    private SummaryItemListener listener;
    protected LayoutInflater layoutInflater;
    private OrderSaleDetail currentOrder;
    private TextView itemView;
    private TextView quantityView;
    /**
     * Its background is swapped on every bind to mark topping rows.
     */
    private View rootLayout;

    public interface SummaryItemListener {
        void onItemClick(OrderSaleDetail order);

    }

    public OrderSummaryHolder(Context context, View itemView, SummaryItemListener listener) {
        super(context, itemView);
        this.listener = listener;
        this.layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bindViews(this.getItemView());
    }

    private void bindViews(View itemView) {
        this.itemView = itemView.findViewById(R.id.item);
        quantityView = itemView.findViewById(R.id.quantity);
        rootLayout = itemView.findViewById(R.id.layout_root);
        this.getItemView().setOnClickListener(this::onItemClick);

    }


    private static int layoutResId() {
        return R.layout.adapter_list_order_summary;
    }

    private void onItemClick(View v) {
        // Topping rows are not forwarded, so the listener only sees the other rows.
        if ("TOPPING".equals(currentOrder.getSourceId())) return;
        listener.onItemClick(currentOrder);
    }

    /**
     * Any data that is not an OrderSaleDetail fails with a ClassCastException here.
     */
    public void bind(Object data) {
        bindOrder((OrderSaleDetail) data);
    }


    public static OrderSummaryHolder create(Context context, LayoutInflater layoutInflater, SummaryItemListener listener) {
        View view = layoutInflater.inflate(layoutResId(), null);
        // Both dimensions wrap the content, so each tile is sized to its text rather than to the
        // list width.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        return new OrderSummaryHolder(context, view, listener);
    }


    private void bindOrder(OrderSaleDetail order) {
        this.currentOrder = order;
        SaleDetail saleDetail = order.getData();
        String item = saleDetail.getItemName();


        // The name is struck through only when the detail's own quantity is negative; the quantity
        // text below comes from the order.
        if (saleDetail.getQuantity() < 0) {
            SpannableString spannableString = new SpannableString(item);
            spannableString.setSpan(new StrikethroughSpan(), 0, item.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.itemView.setText(spannableString);
        } else {
            this.itemView.setText(item);
        }

        this.quantityView.setText(CurrencyFormatter.formatPrecise(currentOrder.getQuantity()));

        // Both branches set a background, so a recycled tile never keeps the border of its
        // previous row.
        if ("TOPPING".equals(currentOrder.getSourceId())) {
            rootLayout.setBackgroundResource(R.drawable.border_rectange_gray);
        } else {
            rootLayout.setBackgroundResource(R.drawable.border_rectange_36);

        }

    }

}
