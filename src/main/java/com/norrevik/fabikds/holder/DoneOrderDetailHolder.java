/*
 * Binds one finished order line into a RecyclerView row that shows a transaction label, the item
 * name and a quantity. create inflates the row layout and wraps it, and the constructor looks up
 * the three text views once. Each later bind call casts its argument to OrderSaleDetail and
 * overwrites all three texts, so a recycled row keeps nothing from its previous item.
 */
package com.norrevik.fabikds.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;
import com.norrevik.fabikds.util.CurrencyFormatter;

public class DoneOrderDetailHolder extends RecyclerBaseHolder {

    private TextView tranNoView;
        private TextView nameView;
    private TextView quantityView;

    private OrderSaleDetail detail;

    private void bindViews(View layout) {
        tranNoView = layout.findViewById(R.id.tran_no);
        nameView = layout.findViewById(R.id.name);
        quantityView = layout.findViewById(R.id.quantity);
    }

    private static int getLayoutId() {
        return R.layout.adapter_list_order_detail_done;
    }

    /**
     * Inflating with a null parent means the XML root's layout params are not applied, so
     * full-width, wrap-height RecyclerView params are set explicitly before the holder is built.
     */
    public static DoneOrderDetailHolder create(Context context, LayoutInflater layoutInflater
                                    ) {
        View layout = layoutInflater.inflate(getLayoutId(), null);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
        return new DoneOrderDetailHolder(context, layout);
    }

    private void bindDetail(OrderSaleDetail detail) {
        this.detail = detail;
        // The transaction number is preferred; when it is null or empty the row falls back to "#"
        // followed by getLastFiveTranId, so the label slot is never left blank.
        if (!TextUtils.isEmpty(detail.getTranNo())) {
            tranNoView.setText(this.detail.getTranNo());
        } else {
            tranNoView.setText("#" + this.detail.getLastFiveTranId());
        }
        nameView.setText(this.detail.getName());
        quantityView.setText("SL: " + CurrencyFormatter.formatNumber(this.detail.getQuantity()));
    }

    public DoneOrderDetailHolder(Context context, View itemView) {
        super(context, itemView);
        bindViews(getItemView());
    }

    public void bind(Object object) {
        OrderSaleDetail detail = (OrderSaleDetail) object;
        bindDetail(detail);
    }
}
