/*
 * Lists Sale rows by table in a RecyclerView through OrderByTableHolder and narrows them by table
 * name. The fields are final, so the items list given at construction stays the only backing list.
 * SaleSearchFilter computes matches from a separate source list, then clears and refills that
 * backing list and redraws.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filter;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.holder.OrderByTableHolder;
import com.norrevik.fabikds.model.sale.Sale;
import com.norrevik.fabikds.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class TableAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList items;
    private final OrderByTableHolder.OrderByTableListener holderCallback;

    public TableAdapter(Context context, ArrayList<Sale> items,
                        OrderByTableHolder.OrderByTableListener holderCallback) {
        this.context = context;
        this.items = items;
        this.holderCallback = holderCallback;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return items.size();
    }

    public long getItemId(int i) {
        return i;
    }

    /**
     * Each position is a distinct view type, so holders built by onCreateViewHolder are not reused
     * across positions.
     */
    public int getItemViewType(int i) {
        return i;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        ((OrderByTableHolder) vh).bind(items.get(i));
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return OrderByTableHolder.create(context, inflater, holderCallback);
    }

    public Filter getFilter(ArrayList source) {
        return new SaleSearchFilter(this, source);
    }

    class SaleSearchFilter extends Filter {

        TableAdapter adapter;
        List filtered;
        List source;

        public SaleSearchFilter(TableAdapter adapter, List<Sale> source) {
            this.adapter = adapter;
            this.source = source;
            filtered = new ArrayList<Sale>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // The filter's single result list is reset on every run and returned as
            // results.values.
            filtered.clear();
            final FilterResults results = new FilterResults();
            if (charSequence == null || charSequence.length() == 0) {
                filtered.addAll(source);
            } else {
                // A table name matches when, lowercased and normalized, it contains the trimmed,
                // lowercased, normalized query; for example, the query " T1 " becomes "t1" before
                // normalizing.
                String pattern = AppUtils.normalize(charSequence.toString().toLowerCase().trim());
                for (Sale data : (List<Sale>) source) {
                    if (AppUtils.normalize(data.getTableName().toLowerCase()).contains(pattern)) {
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
            // Null results leave items untouched, yet notifyDataSetChanged still runs, so the list
            // redraws.
            if (filterResults != null) {
                if (filterResults.values != null) {
                    adapter.items.clear();
                    adapter.items.addAll((List) filterResults.values);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
}
