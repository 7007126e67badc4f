/*
 * Shows a caller-owned list of saved printers as RecyclerView rows. Each row is a UsbPrinterHolder
 * that receives this adapter, so holders can reach the shared selectedCustomer field. The row
 * count follows the list passed in, which is kept by reference.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.holder.UsbPrinterHolder;

import java.util.ArrayList;

import printer.model.PrinterDevice;

/**
 * Rows of the saved printers; the holder switches on the row of selectedCustomer.
 */
public class CustomerSelectAdapter extends RecyclerView.Adapter {
    /**
     * A plain public field: assigning it sends no change notice, so the rows show a new value only
     * after the caller redraws them.
     */
    public PrinterDevice selectedCustomer;
    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList printers;
    private final UsbPrinterHolder.PrinterActionListener listener;

    public CustomerSelectAdapter(Context context, ArrayList printers, UsbPrinterHolder.PrinterActionListener listener) {
        this.context = context;
        this.printers = printers;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return printers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        ((UsbPrinterHolder) vh).bind(printers.get(i));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Each holder gets this adapter as well as the listener, which is how it reaches
        // selectedCustomer.
        return UsbPrinterHolder.create(context, inflater, this, listener);
    }
}
