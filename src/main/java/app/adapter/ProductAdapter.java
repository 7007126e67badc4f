/*
 * Lists SourceInfo rows and narrows them in place with a name search. getFilter decides the base
 * list to search. It starts a new base when the list was refilled since the last search; otherwise
 * it keeps the saved base, minus rows that have since left the list. The SourceFilter it returns
 * matches names on a worker thread. Its publishResults writes the matches back into the shared
 * list and saves a snapshot in lastShown, which the next getFilter call compares against.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filter;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.holder.ChooseSourceHolder;
import com.norrevik.fabikds.model.SourceInfo;
import com.norrevik.fabikds.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Sources that can still be picked (ChooseSourceHolder rows), with a name search that narrows the
 * list in place.
 */
public class ProductAdapter extends RecyclerView.Adapter {

    public interface ChoiceSelectionListener {
        void onChoiceSelected(SourceInfo source);
    }

    private Context context;
    private LayoutInflater inflater;
    private ArrayList items;
    private ChoiceSelectionListener listener;
    /** The list before the search narrowed it, and what the last search left in items. */
    private ArrayList unfiltered;
    /**
     * Holds a copy of the list as the last publishResults left it. It stays null until a search
     * has been published, and until then getFilter always starts a new base.
     */
    private ArrayList lastShown;

    /**
     * The list is kept by reference; the dialog refills it in place.
     */
    public ProductAdapter(Context context, ArrayList<SourceInfo> items, ChoiceSelectionListener listener) {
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
        ((ChooseSourceHolder) vh).bind(items.get(i));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return ChooseSourceHolder.create(context, inflater, listener::onChoiceSelected);
    }

    /**
     * Searches the list as it was before the first search, so a shorter query widens the result
     * again; a list refilled since the last search starts a new base, and rows taken out of the
     * result meanwhile stay out.
     */
    public Filter getFilter() {
        // A new base is taken when no search has run yet, or when the list now holds a row the
        // last result did not. An empty list, or one that is a subset of lastShown, passes the
        // containsAll test and is read as removals rather than a refill.
        if (unfiltered == null || lastShown == null || !lastShown.containsAll(items)) {
            unfiltered = new ArrayList(items);
        } else {
            // Example: base [A,B,C], search "a" shows [A,B], then the caller takes A out. items is
            // [B] and lastShown is [A,B], so A is dropped and the base becomes [B,C]. Matching
            // uses SourceInfo's equals.
            for (Object gone : lastShown) {
                if (!items.contains(gone)) {
                    unfiltered.remove(gone);
                }
            }
        }
        // The filter gets its own copy because Filter runs performFiltering off the main thread,
        // and the base could otherwise be changed by the next getFilter call while it is being
        // read.
        return new SourceFilter(new ArrayList(unfiltered));
    }

    private class SourceFilter extends Filter {
        private final List source;

        SourceFilter(List source) {
            this.source = source;
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            ArrayList filtered = new ArrayList();
            // A null query becomes an empty pattern, which keeps every row. Only the query is
            // trimmed, and both the query and the names go through the same lowercasing and
            // AppUtils.normalize so that they compare alike.
            String pattern = charSequence == null ? "" : AppUtils.normalize(charSequence.toString().toLowerCase().trim());
            for (SourceInfo data : (List<SourceInfo>) source) {
                // A null name is treated as empty, so that row matches only when the pattern is
                // empty.
                String name = data.getSourceName() == null ? "" : data.getSourceName();
                // Example: the query " Bar " becomes "bar", which is contained in "barista", the
                // lowercased form of "Barista", so that row is kept.
                if (pattern.isEmpty() || AppUtils.normalize(name.toLowerCase()).contains(pattern)) {
                    filtered.add(data);
                }
            }
            FilterResults results = new FilterResults();
            results.values = filtered;
            results.count = filtered.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // The list is refilled in place rather than replaced, so the caller's reference to it
            // sees the result. This runs on the main thread.
            items.clear();
            items.addAll((List) filterResults.values);
            // Saves a copy of what is now shown; getFilter compares it with items to tell removals
            // from refills.
            lastShown = new ArrayList(items);
            notifyDataSetChanged();
        }
    }
}
