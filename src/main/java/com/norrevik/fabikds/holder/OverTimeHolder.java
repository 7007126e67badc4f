/*
 * A compact RecyclerView row for order items that shows the item name and quantity; tapping the
 * row reports the bound order to OverTimeListener.onDone. The item name is struck through when the
 * detail quantity is negative, and the topping view is always hidden, so toppings and the note are
 * never shown by this holder.
 */
package com.norrevik.fabikds.holder;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;
import com.norrevik.fabikds.model.sale.SaleDetail;
import com.norrevik.fabikds.util.CurrencyFormatter;

import java.util.ArrayList;

public class OverTimeHolder extends RecyclerBaseHolder {


    public interface OverTimeListener {
        public void onDone(OrderSaleDetail orderSaleDetail);
    }

    protected LayoutInflater inflater;
    private ArrayList toppings = new ArrayList();

    private TextView itemText;
    private TextView noteText;
    private TextView quantityText;

    private TextView toppingText;
    private OrderSaleDetail saleOrder;
    private OverTimeListener listener;

    private static int getLayoutRes() {
        return R.layout.adapter_list_order_over_time;
    }

    private void bindViews(View rootView) {
        itemText = rootView.findViewById(R.id.item);
        noteText = rootView.findViewById(R.id.note);
        quantityText = rootView.findViewById(R.id.quantity);

        toppingText = rootView.findViewById(R.id.topping);
        getItemView().setOnClickListener(this::onItemClick);
    }

    private void onItemClick(View view) {
        // Reports the order from the latest bind; before the first bind this is null.
        listener.onDone(saleOrder);
    }

    public static OverTimeHolder create(Context context, LayoutInflater inflater, OverTimeListener listener) {

            /*Create view holder to hold reference */
        View view = inflater.inflate(getLayoutRes(), null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new OverTimeHolder(context, view, listener);
    }

    private void bindOrder(OrderSaleDetail saleOrder) {
        this.saleOrder = saleOrder;
        SaleDetail saleDetail = saleOrder.getData();
        String itemName = saleDetail.getItemName();
        // The quantity shown comes from the order entry, while the strikethrough test below reads
        // the quantity of the nested SaleDetail.
        quantityText.setText(CurrencyFormatter.formatPrecise(saleOrder.getQuantity()));

        // Toppings are never listed in this row, whatever the detail contains.
        toppingText.setVisibility(View.GONE);
        if (saleDetail.getQuantity() < 0) {
            SpannableString spannableString = new SpannableString(itemName);
            spannableString.setSpan(new StrikethroughSpan(), 0, itemName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            itemText.setText(spannableString);
        } else
            itemText.setText(itemName);
    }

    public void bind(Object object) {
        bindOrder((OrderSaleDetail) object);
    }

    public OverTimeHolder(Context context, View itemView, OverTimeListener listener) {
        super(context, itemView);
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bindViews(getItemView());
    }
}
