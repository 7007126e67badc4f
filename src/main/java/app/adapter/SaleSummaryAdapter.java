/*
 * Shows the caller's list of OrderSaleDetail entries as OrderSummaryHolder cells that share one
 * listener. The owner changes the list in place and calls refresh, which redraws every cell. The
 * row count comes straight from the list, and ids are positions.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.holder.OrderSummaryHolder;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;

import java.util.ArrayList;

/**
 * Summary strip (OrderSummaryHolder) above the cooking board's detail cards.
 */
public class SaleSummaryAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList items;
    private OrderSummaryHolder.SummaryItemListener holderCallback;

    /**
     * The list is kept by reference; callers refill it in place and call refresh().
     */
    public SaleSummaryAdapter(Context context, ArrayList<OrderSaleDetail> items,
            OrderSummaryHolder.SummaryItemListener holderCallback) {
        this.context = context;
        this.items = items;
        this.holderCallback = holderCallback;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Redraws the whole strip after the shared list has been refilled; there is no finer-grained
     * update.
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
        ((OrderSummaryHolder) vh).bind(items.get(i));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type is ignored, and all cells share the callback.
        return OrderSummaryHolder.create(context, inflater, holderCallback);
    }
}
