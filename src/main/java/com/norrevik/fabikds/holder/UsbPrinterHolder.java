package com.norrevik.fabikds.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;

import app.adapter.CustomerSelectAdapter;
import printer.model.PrinterDevice;

/**
 * Renders one printer entry in a printer list. It shows the printer name after a localized label,
 * a type label for the two known type codes, and a switch that is checked when the printer's name
 * matches the adapter's selected entry. Taps on the row, long presses on the row and taps on the
 * device-name view are each reported to the listener with the printer from the last bind. `create`
 * inflates the row at full width, and `bind` must run before any of these events so that the
 * printer is set.
 */
public class UsbPrinterHolder extends RecyclerBaseHolder {

    private PrinterActionListener listener;
    private PrinterDevice printer;
    private TextView printerNameView;
    private TextView printerTypeView;
    private TextView deviceNameView;
    private Switch connectSwitch;
    /**
     * Only its selectedCustomer field is read, once per bind, to decide the switch state.
     */
    private CustomerSelectAdapter printerManager;
    private RelativeLayout layout;

    public interface PrinterActionListener {
        void onDeviceNameClick(PrinterDevice device);

        void onPrinterClick(PrinterDevice device);

        void onPrinterLongClick(PrinterDevice device);
    }

    public UsbPrinterHolder(Context context, View itemView, CustomerSelectAdapter printerManager, PrinterActionListener listener) {
        super(context, itemView);
        this.listener = listener;
        this.printerManager = printerManager;
        bindViews(this.getItemView());
    }

    private void bindViews(View itemView) {
        connectSwitch = itemView.findViewById(R.id.check_connec);
        printerNameView = itemView.findViewById(R.id.name_printer);
        printerTypeView = itemView.findViewById(R.id.type_printer);
        deviceNameView = itemView.findViewById(R.id.device_name);
        layout = itemView.findViewById(R.id.layout_printer);

        deviceNameView.setOnClickListener(this::onDeviceNameClick);
        // The row handles tap and long press, while the device-name view has its own tap listener.
        itemView.setOnClickListener(this::onPrinterClick);
        itemView.setOnLongClickListener(this::onPrinterLongClick);
    }

    private static int layoutResId() {
        return R.layout.adapter_usb_printer_connect;
    }

    private void onDeviceNameClick(View v) {
        listener.onDeviceNameClick(printer);
    }

    private void onPrinterClick(View v) {
        listener.onPrinterClick(printer);
    }

    private boolean onPrinterLongClick(View v) {
        listener.onPrinterLongClick(printer);
        // Returning true consumes the long press, so it is not also handled as a click.
        return true;
    }

    /**
     * Any data that is not a PrinterDevice fails with a ClassCastException here.
     */
    public void bind(Object data) {
        bindPrinter((PrinterDevice) data);
    }


    public static UsbPrinterHolder create(Context context, LayoutInflater layoutInflater, CustomerSelectAdapter printerManager, PrinterActionListener listener) {
        View view = layoutInflater.inflate(layoutResId(), null);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        return new UsbPrinterHolder(context, view, printerManager, listener);
    }


    private void bindPrinter(PrinterDevice printer) {
        this.printer = printer;
        this.printerNameView.setText(context.getResources().getString(R.string.name_printer) + ": " + printer.getPrinterName());
        // For any other type value, the type text is left as it was, which on a recycled row is
        // the previous printer's label.
        if ("PRINT_HS".equals(printer.getType())) {
            printerTypeView.setText(App.getInstance().getString2(R.string.printer_hs));
        } else if ("PRINT_LABLE".equals(printer.getType())) {
            printerTypeView.setText(App.getInstance().getString2(R.string.printer_label));
        }
        // The switch is on when this printer is the currently selected one
        PrinterDevice printerSelected = printerManager.selectedCustomer;
        // Printers are matched by name only, so any printer sharing the selected printer's name
        // also shows as checked. The switch state is set on every bind and is not re-read when the
        // selection changes later.
        if (printerSelected != null && printerSelected.getPrinterName().equals(printer.getPrinterName()))
            connectSwitch.setChecked(true);
        else
            connectSwitch.setChecked(false);

        // The same border drawable is applied on every bind, regardless of the selection state.
        layout.setBackground(resources.getDrawable(R.drawable.border_text_color_text_36));

    }

}
