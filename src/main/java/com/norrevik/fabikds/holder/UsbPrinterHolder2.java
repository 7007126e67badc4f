/*
 * Lists one attached USB device as a tappable row and marks the adapter's selected device. bind
 * labels the row with PrinterIdentifier's description, or with the device id and name when that
 * description is empty. It then picks the background from the adapter's selectedDevice, and a tap
 * sends the bound device to UsbPrinterListener.
 */
package com.norrevik.fabikds.holder;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.service.printer.PrinterIdentifier;

import app.adapter.UsbDeviceAdapter;

public class UsbPrinterHolder2 extends RecyclerBaseHolder {
    private TextView tableNumberView;
    private UsbDevice device;
    private UsbPrinterListener listener;
    private UsbDeviceAdapter adapter;
    private RelativeLayout layout;

    public UsbPrinterHolder2(Context context, View view, UsbDeviceAdapter adapter, UsbPrinterListener listener) {
        super(context, view);
        this.listener = listener;
        this.adapter = adapter;
        bindViews(getItemView());
    }

    private void bindViews(View view) {
        tableNumberView = (TextView) view.findViewById(R.id.table_number);
        layout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
        view.setOnClickListener(this::onRowClick);
    }

    /**
     * Reports whichever device was last bound; before the first bind this is null.
     */
    private void onRowClick(View view) {
        listener.onRowClick(device);
    }

    private static int getLayoutId() {
        return R.layout.adapter_usb_printer;
    }

    public static UsbPrinterHolder2 create(Context context, LayoutInflater inflater, UsbDeviceAdapter adapter, UsbPrinterListener listener) {
        View itemView = inflater.inflate(getLayoutId(), null);
        int width = RecyclerView.LayoutParams.MATCH_PARENT;
        int height = RecyclerView.LayoutParams.WRAP_CONTENT;
        itemView.setLayoutParams(new RecyclerView.LayoutParams(width, height));
        return new UsbPrinterHolder2(context, itemView, adapter, listener);
    }

    private void bindDevice(UsbDevice device) {
        this.device = device;
        String message = PrinterIdentifier.describePrinter(device.getProductId(), device.getVendorId(), device);
        // TextUtils.isEmpty covers both null and empty descriptions, so either falls back to the
        // id and name; for example, an id of 1003 gives 1003 and a dash followed by the device
        // name.
        if (!TextUtils.isEmpty(message))
            tableNumberView.setText(message);
        else
            tableNumberView.setText(device.getDeviceId() + "-" + device.getDeviceName());
        // Selection is matched by device name, not object identity, so a separate UsbDevice object
        // for the same device still highlights. Both branches set a background, so a recycled row
        // never keeps the highlight.
        if (adapter.selectedDevice != null && adapter.selectedDevice.getDeviceName().equals(device.getDeviceName())) {
            layout.setBackgroundColor(resources.getColor(R.color.color_E0EBF4));
        } else {
            layout.setBackground(resources.getDrawable(R.drawable.white_button_selector_transparent));
        }
    }

    public void bind(Object object) {
        bindDevice((UsbDevice) object);
    }

    public interface UsbPrinterListener {
        void onRowClick(UsbDevice device);
    }
}
