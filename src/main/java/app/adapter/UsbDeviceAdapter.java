/*
 * Shows the attached UsbDevice objects from a caller-owned list as UsbPrinterHolder2 rows. Each
 * holder gets this adapter along with the listener, so it can reach the shared selectedDevice
 * field. The row count follows the list, which is kept by reference.
 */
package app.adapter;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.holder.UsbPrinterHolder2;

import java.util.ArrayList;

/**
 * Attached USB devices offered as printers; the holder highlights selectedDevice.
 */
public class UsbDeviceAdapter extends RecyclerView.Adapter {
    /**
     * A public field with no change notice; rows show a new selection only after they are rebound.
     */
    public UsbDevice selectedDevice;
    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList devices;
    private final UsbPrinterHolder2.UsbPrinterListener listener;

    public UsbDeviceAdapter(Context context, ArrayList devices, UsbPrinterHolder2.UsbPrinterListener listener) {
        this.context = context;
        this.devices = devices;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        ((UsbPrinterHolder2) vh).bind(devices.get(i));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing this adapter gives every holder access to selectedDevice.
        return UsbPrinterHolder2.create(context, inflater, this, listener);
    }
}
