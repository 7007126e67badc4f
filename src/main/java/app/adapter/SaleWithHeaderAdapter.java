/*
 * Puts a TotalQuantityHolder header at position 0 and shifts each item of the caller's list down
 * one place into ReturnDetailHolder rows. getItemViewType picks the holder kind from the position
 * alone, and onBindViewHolder applies the same one-place offset. The total comes from the
 * constructor and is shown as given.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.holder.ReturnDetailHolder;
import com.norrevik.fabikds.holder.TotalQuantityHolder;

import java.util.ArrayList;

/**
 * A total-quantity header (TotalQuantityHolder) followed by one ReturnDetailHolder row per item.
 */
public class SaleWithHeaderAdapter extends RecyclerView.Adapter {
    /**
     * View type codes: only position 0 gets TYPE_HEADER, and every other position gets TYPE_ITEM.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private Context context;
    private LayoutInflater inflater;
    private ArrayList items;
    /**
     * Set only by the constructor, with no setter, so refresh redraws the header with the same
     * number even if the items change.
     */
    private int totalQuantity;
    private ReturnDetailHolder.ReturnDetailListener holderCallback;

    public SaleWithHeaderAdapter(Context context, ArrayList items, int totalQuantity,
                                 ReturnDetailHolder.ReturnDetailListener holderCallback) {
        this.context = context;
        this.items = items;
        this.totalQuantity = totalQuantity;
        this.holderCallback = holderCallback;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so an empty list still shows one row.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int i) {
        return i == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        // Example: position 3 binds items.get(2), because the header takes position 0.
        if (i == 0) {
            ((TotalQuantityHolder) vh).bind(totalQuantity);
        } else {
            ((ReturnDetailHolder) vh).bind(items.get(i - 1));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The header holder takes no listener; only item rows receive the callback.
        if (viewType == TYPE_HEADER) {
            return TotalQuantityHolder.create(context, inflater);
        }
        return ReturnDetailHolder.create(context, inflater, holderCallback);
    }
}
