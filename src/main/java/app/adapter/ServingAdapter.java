/*
 * Lists Sale rows in a RecyclerView through ItemHolder and marks the last row differently from the
 * rest. getItemViewType and onCreateViewHolder share a two-value code: type 0 creates a holder
 * with true and type 1 creates one with false.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.holder.ItemHolder;
import com.norrevik.fabikds.model.sale.Sale;
import com.norrevik.fabikds.util.AppLogger;

import java.util.ArrayList;

public class ServingAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList items;

    private String searchText = "";

    public ServingAdapter(Context context, ArrayList<Sale> items) {
        this.items = items;
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getItemCount() {
        return items.size();
    }

    public long getItemId(int i) {
        return i;
    }

    // The last row gets view type 0, every other row view type 1
    public int getItemViewType(int i) {
        // With three items, position 2 is type 0 and positions 0 and 1 are type 1; with a single
        // item, that one row is type 0.
        if(i == items.size()-1) {
            return 0;
        } else {
            return 1;
        }
    }

    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        AppLogger.logVerbose("ItemRecyclerAdapter", "onBindViewHolder");
        ((ItemHolder) vh).bind(items.get(i));
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if(i == 0) {
            return ItemHolder.create(context, inflater, true);
        } else {
            return ItemHolder.create(context, inflater, false);
        }
    }

}
