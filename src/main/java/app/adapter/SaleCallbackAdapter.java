/*
 * Shows OrderSaleDetail rows through OrderDetailHolder3 in a RecyclerView, with one listener
 * shared by all holders. The adapter stores the caller's list reference, so changes the caller
 * makes to that list appear after refresh, which redraws every row.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.holder.OrderDetailHolder3;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;

import java.util.ArrayList;

public class SaleCallbackAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList items;
    private OrderDetailHolder3.OrderDetailListener holderCallback;

    public SaleCallbackAdapter(Context context, ArrayList<OrderSaleDetail> items,
                               OrderDetailHolder3.OrderDetailListener holderCallback) {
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
     * Returning the position makes each row a separate view type; ten items mean ten holder types,
     * and no holder is reused for a different position.
     */
    @Override
    public int getItemViewType(int i) {
        return i;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        ((OrderDetailHolder3) vh).bind(items.get(i));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return OrderDetailHolder3.create(context, inflater, holderCallback);
    }
}
