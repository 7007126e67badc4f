/*
 * Shows returned items from a caller-owned OrderSaleDetail list as OrderDetailHolder2 cards that
 * all report through one ReceiveItemListener. After changing the list, the owner calls refresh,
 * which redraws every card. The row count follows the list, and each position is used as its id.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.holder.OrderDetailHolder2;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;

import java.util.ArrayList;

/**
 * Returned-item cards (OrderDetailHolder2) of the Dine return tab.
 */
public class SaleTotalAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList items;
    private OrderDetailHolder2.ReceiveItemListener holderCallback;

    /**
     * The list is kept by reference; callers refill it in place and call refresh().
     */
    public SaleTotalAdapter(Context context, ArrayList<OrderSaleDetail> items,
            OrderDetailHolder2.ReceiveItemListener holderCallback) {
        this.context = context;
        this.items = items;
        this.holderCallback = holderCallback;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Full redraw, since the adapter cannot compare the list with any earlier state.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        ((OrderDetailHolder2) vh).bind(items.get(i));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every card gets the same callback, and the view type is not used.
        return OrderDetailHolder2.create(context, inflater, holderCallback);
    }
}
