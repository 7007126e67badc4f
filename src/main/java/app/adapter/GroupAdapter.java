/*
 * Lists Sale rows in a RecyclerView, tinting each row from a repeating color table, and narrows
 * the list by item type name. onBindViewHolder picks the color by position and stores it in
 * currentColor just before bind. Each holder is created with this adapter so it can read that
 * value. getFilter returns a ColoredSaleFilter that collects matches from a source list and then
 * rewrites the adapter's own items list in place.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filter;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.holder.OrderTypeHolder2;
import com.norrevik.fabikds.model.sale.Sale;
import com.norrevik.fabikds.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList items;
    private OrderTypeHolder2.OrderTypeListener holderCallback;
    /**
     * Thirty entries that repeat the same six colors; position 31 gives 31 % 30 = 1, so that row
     * shows #FAE9D1, the same as position 1.
     */
    private String [] colors = { "#DDEDF5", "#FAE9D1", "#EEE1FF", "#DDF5DE", "#FAD8D1", "#FCE1F4",
            "#DDEDF5", "#FAE9D1", "#EEE1FF", "#DDF5DE", "#FAD8D1", "#FCE1F4",
            "#DDEDF5", "#FAE9D1", "#EEE1FF", "#DDF5DE", "#FAD8D1", "#FCE1F4",
            "#DDEDF5", "#FAE9D1", "#EEE1FF", "#DDF5DE", "#FAD8D1", "#FCE1F4",
            "#DDEDF5", "#FAE9D1", "#EEE1FF", "#DDF5DE", "#FAD8D1", "#FCE1F4", };
    public String currentColor;

    public GroupAdapter(Context context, ArrayList<Sale> items,
                        OrderTypeHolder2.OrderTypeListener holderCallback) {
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
     * Every position is its own view type, so RecyclerView does not reuse a holder from one
     * position for another and creates a holder for each distinct position.
     */
    public int getItemViewType(int i) {
        return i;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int which) {
        OrderTypeHolder2 viewHolder = (OrderTypeHolder2) vh;
        // The holder reads the row color from currentColor while binding
        currentColor = colors[which % colors.length];
        viewHolder.bind(items.get(which));

    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return OrderTypeHolder2.create(context, inflater, this, holderCallback);
    }

    public Filter getFilter(ArrayList source) {
        return new ColoredSaleFilter(this, source);
    }

    class ColoredSaleFilter extends Filter {

        GroupAdapter adapter;
        List filtered;
        List source;

        public ColoredSaleFilter(GroupAdapter adapter, List<Sale> source) {
            this.adapter = adapter;
            this.source = source;
            filtered = new ArrayList<Sale>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // The same filtered list is cleared and refilled on every run and passed out as
            // results.values, so each run overwrites the results of the one before.
            filtered.clear();
            final FilterResults results = new FilterResults();
            // A null or empty query keeps every source row; otherwise the trimmed, lowercased,
            // normalized query must appear inside the lowercased, normalized item type name.
            if (charSequence == null || charSequence.length() == 0) {
                filtered.addAll(source);
            } else {
                String pattern = AppUtils.normalize(charSequence.toString().toLowerCase().trim());
                for (Sale data : (List<Sale>) source) {
                    if (AppUtils.normalize(data.getItemTypeName().toLowerCase()).contains(pattern)) {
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
                    // The items list is cleared and refilled rather than replaced, so the list
                    // passed to the constructor shows the filtered rows too.
                    adapter.items.clear();
                    adapter.items.addAll((List) filterResults.values);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
}
