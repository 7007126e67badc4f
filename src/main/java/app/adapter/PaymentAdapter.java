/*
 * Shows the caller's list of sales as ticket cards. Each card is a TicketHolder that shares one
 * TicketListener. Binding goes through bindObject with the sale at that position. The board
 * redraws the cards through refresh after it changes the list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.holder.TicketHolder;
import com.norrevik.fabikds.model.sale.Sale;

import java.util.ArrayList;

/**
 * Order-control ticket cards (TicketHolder) of the ticket board.
 */
public class PaymentAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList items;
    private TicketHolder.TicketListener listener;

    /**
     * The list is kept by reference; the board refills it in place and calls refresh().
     */
    public PaymentAdapter(Context context, ArrayList<Sale> items, TicketHolder.TicketListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Redraws every card without per-row animation. Because the adapter keeps no copy of the list
     * to compare against, a full redraw is its only way to reflect changes.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        ((TicketHolder) vh).bindObject(items.get(i));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // All cards share one listener, so the listener must work out which ticket was acted on
        // from what the holder passes back.
        return TicketHolder.create(context, inflater, listener);
    }
}
