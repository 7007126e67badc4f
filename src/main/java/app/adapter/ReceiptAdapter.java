/*
 * Shows the caller's list of OrderSaleDetail rows through TableItemHolder. All rows share one
 * listener and are bound with bindObject. The row count follows the shared list, and refresh
 * redraws everything after the caller changes it. Item ids are simply row positions.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.holder.TableItemHolder;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;

import java.util.ArrayList;

/**
 * Selectable detail rows (TableItemHolder) of the item and overtime dialogs.
 */
public class ReceiptAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList items;
    private TableItemHolder.TableItemListener holderCallback;

    /**
     * The list is kept by reference; callers refill it in place and call refresh().
     */
    public ReceiptAdapter(Context context, ArrayList<OrderSaleDetail> items,
            TableItemHolder.TableItemListener holderCallback) {
        this.context = context;
        this.items = items;
        this.holderCallback = holderCallback;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Full redraw. The adapter keeps no earlier copy, so it cannot report a finer-grained change.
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
        ((TableItemHolder) vh).bindObject(items.get(i));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // One holder kind for every row, all sharing the callback.
        return TableItemHolder.create(context, inflater, holderCallback);
    }
}
