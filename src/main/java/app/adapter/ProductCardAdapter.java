/*
 * Shows the caller's list of picked sources as DeleteItemHolder cards that share one listener. The
 * dialog adds and removes picks in that same list, and the row count always follows its current
 * size.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.holder.DeleteItemHolder;
import com.norrevik.fabikds.model.SourceInfo;

import java.util.ArrayList;

/**
 * Picked sources (DeleteItemHolder cards); a tap on a card removes it from the selection.
 */
public class ProductCardAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Shared with the dialog by reference; no refresh method exists here, so whoever edits the
     * list must notify the adapter.
     */
    private ArrayList items;
    private DeleteItemHolder.DeleteItemListener listener;

    /**
     * The list is kept by reference; the dialog adds and removes picks in place.
     */
    public ProductCardAdapter(Context context, ArrayList<SourceInfo> items, DeleteItemHolder.DeleteItemListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        ((DeleteItemHolder) vh).bind(items.get(i));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every card gets the same DeleteItemListener, and the view type is ignored.
        return DeleteItemHolder.create(context, inflater, listener);
    }
}
