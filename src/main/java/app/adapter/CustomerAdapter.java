/*
 * Shows a caller-owned list of print jobs as RecyclerView rows. Every row is a PrintingHolder
 * built with the same listener, and each bind hands over the job at that position. The row count
 * is read straight from the shared list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.holder.PrintingHolder;

import java.util.ArrayList;

/**
 * Rows of the print queue (PrintJob), each with a delete button.
 */
public class CustomerAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Held by reference, not copied. This class has no refresh method, so a caller that changes
     * the list must notify the adapter itself.
     */
    private final ArrayList jobs;
    private final PrintingHolder.PrintingListener listener;

    public CustomerAdapter(Context context, ArrayList jobs, PrintingHolder.PrintingListener listener) {
        this.context = context;
        this.jobs = jobs;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return jobs.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        ((PrintingHolder) vh).bind(jobs.get(i));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type argument is ignored; one holder kind serves every row.
        return PrintingHolder.create(context, inflater, listener);
    }
}
