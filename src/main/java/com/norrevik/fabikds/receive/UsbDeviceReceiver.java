/*
 * Receives USB broadcasts and forwards each one to a single registered UsbDeviceCallback. The
 * permission action splits into granted or denied by the EXTRA_PERMISSION_GRANTED flag, while
 * attach and detach map straight across. Nothing happens until setListener has been called, and
 * broadcasts that arrive before that are dropped.
 */
package com.norrevik.fabikds.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * Turns USB permission answers and attach/detach broadcasts into UsbDeviceCallback calls.
 */
public class UsbDeviceReceiver extends BroadcastReceiver {
    /**
     * Only broadcasts whose action equals this string are read as permission answers; any other
     * unknown action falls through every branch and is ignored.
     */
    public static final String ACTION_USB_PERMISSION = "com.norrevik.fabikds.USB_PERMISSION";
    private UsbDeviceCallback listener;

    public void setListener(UsbDeviceCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener the broadcast is discarded, not queued for later.
        if (listener == null) return;
        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        String action = intent.getAction();
        if (ACTION_USB_PERMISSION.equals(action)) {
            // A missing grant extra counts as denied, because the default passed here is false.
            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                listener.onPermissionGranted(device);
            } else {
                listener.onPermissionDenied(device);
            }
        } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            listener.onDeviceAttached(device);
        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            listener.onDeviceDetached(device);
        }
    }

    public interface UsbDeviceCallback {
        void onPermissionGranted(UsbDevice device);

        void onPermissionDenied(UsbDevice device);

        void onDeviceAttached(UsbDevice device);

        void onDeviceDetached(UsbDevice device);
    }
}
