/*
 * Binds OrderSaleDetail rows to NotifiedOrderHolder views in a RecyclerView and gives every holder
 * the same listener passed at construction. The caller keeps the items list, edits it directly and
 * then calls refresh to redraw all rows.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.holder.NotifiedOrderHolder;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;

import java.util.ArrayList;

public class OrderListAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList items;
    private NotifiedOrderHolder.NotifiedOrderListener holderCallback;

    public OrderListAdapter(Context context, ArrayList<OrderSaleDetail> items,
                            NotifiedOrderHolder.NotifiedOrderListener holderCallback) {
        this.context = context;
        this.items = items;
        this.holderCallback = holderCallback;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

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

    /**
     * Every position is its own view type, so holders are created per position and not reused for
     * another row, and the id from getItemId is simply the position.
     */
    @Override
    public int getItemViewType(int i) {
        return i;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        ((NotifiedOrderHolder) vh).bind(items.get(i));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return NotifiedOrderHolder.create(context, inflater, holderCallback);
    }

}
