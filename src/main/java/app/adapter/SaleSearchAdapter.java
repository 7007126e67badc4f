/*
 * Shows cooking-board details as OrderDetailHolder cards, searchable by item or table name.
 * getFilter builds a DetailFilter over a full list the caller supplies. That filter gathers
 * matches in the background, then copies them into the adapter's list in place and redraws it.
 * Callers may also refill the list themselves and then call refresh. Each id is the row position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filter;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.holder.OrderDetailHolder;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;
import com.norrevik.fabikds.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail cards (OrderDetailHolder) of the cooking board, searchable by item or table.
 */
public class SaleSearchAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList items;
    private OrderDetailHolder.OrderDetailListener holderCallback;

    /**
     * The list is kept by reference; callers refill it in place and call refresh().
     */
    public SaleSearchAdapter(Context context, ArrayList<OrderSaleDetail> items,
            OrderDetailHolder.OrderDetailListener holderCallback) {
        this.context = context;
        this.items = items;
        this.holderCallback = holderCallback;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Redraws every card; this is needed whenever the shared list has been changed from outside.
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
        ((OrderDetailHolder) vh).bind(items.get(i));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return OrderDetailHolder.create(context, inflater, holderCallback);
    }

    /**
     * Because a search rewrites the adapter's list, the source passed here must be the complete
     * list, or a shorter query could not widen the result again.
     */
    public Filter getFilter(ArrayList source) {
        return new DetailFilter(source);
    }

    /**
     * Keeps the details whose item name or table name contains the query (case and accents
     * ignored), refilling the adapter list in place.
     */
    class DetailFilter extends Filter {
        /**
         * Kept for the life of this filter. Each search empties it first and then returns it as
         * results.values, from which the matches are copied into items.
         */
        List filtered = new ArrayList<OrderSaleDetail>();
        List source;

        DetailFilter(List<OrderSaleDetail> source) {
            this.source = source;
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            filtered.clear();
            final FilterResults results = new FilterResults();
            // A null or empty query returns the whole source. A query made only of spaces is not
            // empty, so it reaches the loop below with an empty pattern and keeps every detail
            // that has a non-null name or table.
            if (charSequence == null || charSequence.length() == 0) {
                filtered.addAll(source);
            } else {
                // Example: the query "pho" matches the item "Phở bò" only if AppUtils.normalize
                // turns the lowercased name into text containing "pho". Both sides pass through
                // the same steps so that they compare alike.
                String pattern = AppUtils.normalize(charSequence.toString().toLowerCase().trim());
                for (OrderSaleDetail data : (List<OrderSaleDetail>) source) {
                    // The table name is tried only when the item name fails to match.
                    if (matches(data.getName(), pattern) || matches(data.getTableName(), pattern)) {
                        filtered.add(data);
                    }
                }
            }
            results.values = filtered;
            results.count = filtered.size();
            return results;
        }

        private boolean matches(String text, String pattern) {
            // A null field never matches, whatever the pattern is.
            return text != null && AppUtils.normalize(text.toLowerCase()).contains(pattern);
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // With missing results the list stays as it was, yet the rows are still redrawn.
            if (filterResults != null && filterResults.values != null) {
                items.clear();
                items.addAll((List) filterResults.values);
            }
            notifyDataSetChanged();
        }
    }
}
