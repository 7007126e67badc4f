/*
 * Shows a caller-owned list of KdsOrder entries as OrderHolder cards. Cards are bound through
 * bindObject, and all of them share one OrderListener. The owner refills the list in place and
 * then calls refresh, which redraws every card. getItemId returns the row position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.holder.OrderHolder;
import com.norrevik.fabikds.model.sale.KdsOrder;

import java.util.ArrayList;

/**
 * Order history cards (OrderHolder) of the Dine order tab.
 */
public class SaleDetailAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList items;
    private OrderHolder.OrderListener holderCallback;

    /**
     * The list is kept by reference; callers refill it in place and call refresh().
     */
    public SaleDetailAdapter(Context context, ArrayList<KdsOrder> items,
            OrderHolder.OrderListener holderCallback) {
        this.context = context;
        this.items = items;
        this.holderCallback = holderCallback;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Redraws all cards; this is needed after any change to the shared list, because the adapter
     * holds no snapshot to compare with.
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
        ((OrderHolder) vh).bindObject(items.get(i));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type is unused; every card shares the same callback.
        return OrderHolder.create(context, inflater, holderCallback);
    }
}
