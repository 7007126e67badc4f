/*
 * Shows a caller-owned list of done items as DoneOrderDetailHolder rows that have no listener. The
 * row count follows the shared list. With no refresh method, the list's owner must notify the
 * adapter after any change.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.holder.DoneOrderDetailHolder;

import java.util.ArrayList;

/**
 * Done-item history list: one DoneOrderDetailHolder row per OrderSaleDetail of the shared list.
 */
public class SimpleSaleAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList items;

    public SimpleSaleAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getItemCount() {
        return items.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        ((DoneOrderDetailHolder) vh).bind(items.get(i));
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Rows are built without any callback, so they carry no actions back to this adapter's
        // caller.
        return DoneOrderDetailHolder.create(context, inflater);
    }
}
