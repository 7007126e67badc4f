/*
 * Renders one item-type column: a header with the type name in upper case, tinted with the
 * adapter's current colour when one is set, above one nested ReturnTypeOrderHolder per sale
 * detail. create sizes the column to a fixed share of the screen width and to full height. bind
 * rebuilds the nested rows each time, and a tap anywhere on the column reports the bound sale to
 * the OrderTypeListener.
 */
package com.norrevik.fabikds.holder;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.model.sale.Sale;
import com.norrevik.fabikds.model.sale.SaleDetail2;

import app.adapter.GroupAdapter;

import java.util.ArrayList;

public class OrderTypeHolder2 extends RecyclerBaseHolder {
    private Sale sale;
    private TextView itemTypeView;
    private ArrayList saleDetails = new ArrayList();
    private OrderTypeListener listener;
    private LinearLayout listLayout;
    private GroupAdapter groupAdapter;
    protected LayoutInflater inflater;

    public OrderTypeHolder2(Context context, View itemView, GroupAdapter groupAdapter, OrderTypeListener listener) {
        super(context, itemView);
        this.listener = listener;
        this.groupAdapter = groupAdapter;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bindViews(getItemView());
    }

    private void bindViews(View view) {
        itemTypeView = (TextView) view.findViewById(R.id.item_type);
        listLayout = (LinearLayout) view.findViewById(R.id.list_item);
        getItemView().setOnClickListener(this::onRowClick);
    }

    private void onRowClick(View view) {
        listener.onRowClick(sale);
    }

    private static int getLayoutId() {
        return R.layout.adapter_list_order_by_item_type;
    }

    public static OrderTypeHolder2 create(Context context, LayoutInflater inflater, GroupAdapter groupAdapter, OrderTypeListener listener) {
        // Inflating with no parent drops the root's layout attributes, hence the explicit params
        // below.
        View itemView = inflater.inflate(getLayoutId(), null);
        double scaleFactor = 0.295;
        // Same share as the table cards: 0.295 of a 1080 px wide screen is 318.6, truncated to 318
        // px.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * scaleFactor);
        int height = RecyclerView.LayoutParams.MATCH_PARENT;
        itemView.setLayoutParams(new RecyclerView.LayoutParams(width, height));
        return new OrderTypeHolder2(context, itemView, groupAdapter, listener);
    }

    private void bindOrder(Sale sale) {
        this.sale = sale;
        // When currentColor is null the header keeps whatever background it already had, which on
        // a recycled view is the last colour applied. parseColor throws on a string it cannot
        // read.
        if (groupAdapter.currentColor != null)
            itemTypeView.setBackgroundColor(Color.parseColor(groupAdapter.currentColor));
        itemTypeView.setText(this.sale.getItemTypeName().toUpperCase());
        // The detail list and nested views are cleared first so that rows from the previously
        // bound sale do not remain.
        saleDetails.clear();
        saleDetails.addAll(sale.getSaleDetails());
        listLayout.removeAllViews();
        for (int index = 0; index < saleDetails.size(); index++) {
            // The nested holder's two callbacks are forwarded to the outer listener, so item
            // events surface through OrderTypeListener.
            ReturnTypeOrderHolder returnTypeOrderHolder = new ReturnTypeOrderHolder(context, new ReturnTypeOrderHolder.ReturnTypeListener() {
                @Override
                public void onItemLongClick(SaleDetail2 saleDetail2) {
                    listener.onItemClick(saleDetail2);
                }

                @Override
                public void onActionClick(SaleDetail2 saleDetail2) {
                    listener.onItemLongClick(saleDetail2);
                }
            });
            returnTypeOrderHolder.createView(index, null, null, inflater);
            returnTypeOrderHolder.bind(saleDetails.get(index));
            listLayout.addView(returnTypeOrderHolder.getRootView());
        }
    }

    public void bind(Object object) {
        bindOrder((Sale) object);
    }

    public interface OrderTypeListener {
        void onRowClick(Sale sale);
        void onItemClick(SaleDetail2 saleDetail2);
        void onItemLongClick(SaleDetail2 saleDetail2);
    }
}
