/*
 * Shows OrderSaleDetail rows in a RecyclerView through OrderByNameHolder and lets the list be
 * narrowed by item id. Each position is bound to a holder that carries the shared callback.
 * getFilter's SaleFilter computes matches from a separate source list, then overwrites this
 * adapter's items in place and redraws.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filter;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.holder.OrderByNameHolder;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;
import com.norrevik.fabikds.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList items;
    private OrderByNameHolder.OrderByNameListener holderCallback;

    public ItemAdapter(Context context, ArrayList<OrderSaleDetail> items,
                       OrderByNameHolder.OrderByNameListener holderCallback) {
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
     * Using the position as the view type makes each row its own type, so holders are not shared
     * between positions.
     */
    public int getItemViewType(int i) {
        return i;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        ((OrderByNameHolder) vh).bind(items.get(i));
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return OrderByNameHolder.create(context, inflater, holderCallback);
    }

    public Filter getFilter(ArrayList source) {
        return new SaleFilter(this, source);
    }

    class SaleFilter extends Filter {

        ItemAdapter adapter;
        List filtered;
        List source;

        public SaleFilter(ItemAdapter adapter, List<OrderSaleDetail> source) {
            this.adapter = adapter;
            this.source = source;
            filtered = new ArrayList<OrderSaleDetail>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // This is a reused list: each filtering run clears the previous run's results before
            // it collects new ones.
            filtered.clear();
            final FilterResults results = new FilterResults();
            if (charSequence == null || charSequence.length() == 0) {
                filtered.addAll(source);
            } else {
                // The query is trimmed, lowercased and normalized. A row matches when this text
                // occurs anywhere in its lowercased, normalized item id, and a null or empty query
                // keeps all rows.
                String pattern = AppUtils.normalize(charSequence.toString().toLowerCase().trim());
                for (OrderSaleDetail data : (List<OrderSaleDetail>) source) {
                    if (AppUtils.normalize(data.getData().getItemId().toLowerCase()).contains(pattern)) {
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
                    // Filling items in place keeps the caller's list as the backing list;
                    // notifyDataSetChanged below runs even when no values came back.
                    adapter.items.clear();
                    adapter.items.addAll((List) filterResults.values);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

}
