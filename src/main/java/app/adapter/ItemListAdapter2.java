/*
 * Shows the caller's list of sales as serving-order rows. Every row is a ServingItemHolder created
 * with the same flag, and binding passes the sale at that position. No refresh method exists, so
 * the owner of the list must notify the adapter after refilling it.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.holder.ServingItemHolder;
import com.norrevik.fabikds.model.sale.Sale;

import java.util.ArrayList;

/**
 * Serving orders of the second screen, one ServingItemHolder per sale.
 */
public class ItemListAdapter2 extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList items;

    /**
     * The list is kept by reference; the presentation refills it in place.
     */
    public ItemListAdapter2(Context context, ArrayList<Sale> items) {
        this.context = context;
        this.items = items;
        // Fetching the inflater through the context's system service gives the same object
        // LayoutInflater.from would.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        ((ServingItemHolder) vh).bind(items.get(i));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type is ignored, and every holder is created with the third argument set to
        // true.
        return ServingItemHolder.create(context, inflater, true);
    }
}
