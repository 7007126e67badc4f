/*
 * Shows the maker's pending orders from a caller-owned list as OrderTypeHolder cards that share
 * one listener. No refresh method exists, so the owner of the list must notify the adapter after
 * each change. Ids are left at the Adapter default.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.holder.OrderTypeHolder;

import java.util.ArrayList;

/**
 * Pending-order grid of the maker: one OrderTypeHolder card per KdsOrder of the shared list.
 */
public class SaleLineAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList items;
    private final OrderTypeHolder.OrderTypeListener holderCallback;

    public SaleLineAdapter(Context context, ArrayList items, OrderTypeHolder.OrderTypeListener holderCallback) {
        this.context = context;
        this.items = items;
        this.holderCallback = holderCallback;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getItemCount() {
        return items.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        ((OrderTypeHolder) vh).bind(items.get(i));
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Each card gets the shared callback, and the view type is not used.
        return OrderTypeHolder.create(context, inflater, holderCallback);
    }
}
