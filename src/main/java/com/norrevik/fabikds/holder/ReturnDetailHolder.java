/*
 * Shows one return detail as a compact line: the detail's table name in the note view and its
 * quantity after an x. create sizes the row to wrap its content in both directions, and the
 * constructor finds both text views. bind casts the object to OrderSaleDetail and fills them.
 */
package com.norrevik.fabikds.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;
import com.norrevik.fabikds.util.CurrencyFormatter;

public class ReturnDetailHolder extends RecyclerBaseHolder {
    private TextView noteView;
    private TextView quantityView;
    private ReturnDetailListener listener;
    private OrderSaleDetail orderSaleDetail;
    protected LayoutInflater inflater;

    public ReturnDetailHolder(Context context, View itemView, ReturnDetailListener listener) {
        super(context, itemView);
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bindViews(getItemView());
    }

    private void bindViews(View view) {
        noteView = (TextView) view.findViewById(R.id.note);
        quantityView = (TextView) view.findViewById(R.id.quantity);
    }

    private static int getLayoutId() {
        return R.layout.adapter_list_item_return_detail;
    }

    public static ReturnDetailHolder create(Context context, LayoutInflater inflater, ReturnDetailListener listener) {
        // No parent is given to inflate, so the sizing has to come from the params set below.
        View itemView = inflater.inflate(getLayoutId(), null);
        int width = RecyclerView.LayoutParams.WRAP_CONTENT;
        int height = RecyclerView.LayoutParams.WRAP_CONTENT;
        itemView.setLayoutParams(new RecyclerView.LayoutParams(width, height));
        return new ReturnDetailHolder(context, itemView, listener);
    }

    private void bindItem(OrderSaleDetail orderSaleDetail) {
        this.orderSaleDetail = orderSaleDetail;
        noteView.setText(orderSaleDetail.getTableName());
        // The leading space and x separate the count from the note: a quantity of 3 is formatted
        // by formatPrecise and shown after a space and an x.
        quantityView.setText(" x" + CurrencyFormatter.formatPrecise(this.orderSaleDetail.getQuantity()));
    }

    public void bind(Object object) {
        bindItem((OrderSaleDetail) object);
    }

    public interface ReturnDetailListener {}
}
