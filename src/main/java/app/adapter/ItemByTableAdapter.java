/*
 * Binds the SaleDetail2 rows of one sale into a RecyclerView through TableInfoHolder. The sale
 * passed at construction goes to every holder when it is created, while each row's own detail
 * reaches the holder later through bindObject. refresh redraws the whole list after the caller
 * changes the items list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.holder.TableInfoHolder;
import com.norrevik.fabikds.model.sale.Sale;
import com.norrevik.fabikds.model.sale.SaleDetail2;

import java.util.ArrayList;

public class ItemByTableAdapter extends RecyclerView.Adapter {
    private Sale saleHandler;
    private Context context;
    private LayoutInflater inflater;
    private ArrayList items;
    private TableInfoHolder.TableInfoListener holderCallback;

    public ItemByTableAdapter(Context context, Sale sale,
                              ArrayList<SaleDetail2> items,
                              TableInfoHolder.TableInfoListener holderCallback) {
        this.context = context;
        this.items = items;
        this.saleHandler = sale;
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
     * Each position gets its own view type, so a new holder, carrying the same sale and callback,
     * is made for each position rather than reused across rows.
     */
    public int getItemViewType(int i) {
        return i;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        ((TableInfoHolder) vh).bindObject(items.get(i));
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return TableInfoHolder.create(context, inflater, saleHandler, holderCallback);
    }
}
