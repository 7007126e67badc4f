/*
 * Lists MenuItem2 entries in a RecyclerView through OutOfStockHolder and lets them be searched by
 * name. Each holder receives whatever listener setListener had stored at the moment the holder was
 * created. Holders made before setListener keep the value they got, which may be null. getFilter's
 * ItemSearchFilter collects matches from a source list and copies them into this adapter's items.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filter;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.holder.OutOfStockHolder;
import com.norrevik.fabikds.model.item.MenuItem2;
import com.norrevik.fabikds.util.AppLogger;
import com.norrevik.fabikds.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ItemListAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private ArrayList items;
    private LayoutInflater inflater;
    private OutOfStockHolder.OutOfStockListener listener;

    public ItemListAdapter(Activity activity, ArrayList<MenuItem2> items) {
        this.activity = activity;
        this.items = items;
        this.inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getItemCount() {
        return items.size();
    }

    public long getItemId(int i) {
        return i;
    }

    /**
     * Using the position as the view type gives every row its own holder, so onCreateViewHolder,
     * with its verbose log, runs for each new position that is laid out.
     */
    public int getItemViewType(int i) {
        return i;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        AppLogger.logVerbose("ItemRecyleAdapter", "onBindViewHolder");
        ((OutOfStockHolder) vh).bind(items.get(i));
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        AppLogger.logVerbose("ItemRecyleAdapter", "onCreateViewHolder");
        return OutOfStockHolder.create(activity, inflater, listener);
    }

    public Filter getFilter(ArrayList source) {
        return new ItemSearchFilter(this, source);
    }

    class ItemSearchFilter extends Filter {

        ItemListAdapter adapter;
        List filtered;
        List source;

        public ItemSearchFilter(ItemListAdapter adapter, List<MenuItem2> source) {
            this.adapter = adapter;
            this.source = source;
            filtered = new ArrayList<MenuItem2>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            filtered.clear();
            final FilterResults results = new FilterResults();
            // A null or empty query restores every item of the source list.
            if (charSequence == null || charSequence.length() == 0) {
                filtered.addAll(source);
            } else {
                // The query is trimmed, lowercased and normalized. The display name is compared to
                // it as it stands, while the item name is lowercased and normalized first, and a
                // match in either one keeps the item.
                String pattern = AppUtils.normalize(charSequence.toString().toLowerCase().trim());
                for (MenuItem2 data : (List<MenuItem2>) source) {
                    if (data.getDisplayName().contains(pattern) ||
                            AppUtils.normalize(data.getItemName().toLowerCase()).contains(pattern)) {
                        filtered.add(data);
                    }
                }
            }
            results.values = filtered;
            results.count = filtered.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            if (filterResults != null) {
                if (filterResults.values != null) {
                    // Replacing the contents, not the reference, keeps items the same list object
                    // the adapter was built with.
                    adapter.items.clear();
                    adapter.items.addAll((List) filterResults.values);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void setListener(OutOfStockHolder.OutOfStockListener listener){
        this.listener = listener;
    }
}
