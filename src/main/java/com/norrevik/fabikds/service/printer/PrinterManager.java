/*
 * Routes print jobs to per-printer task managers and publishes their combined queues. A job
 * without a printer first gets one from the printer table by job type. It is then queued on the
 * PrinterTaskManager kept for that printer's connection key, and a manager is created and started
 * when no live one exists. Each manager's listener drops it from the map when its tasks finish,
 * and broadcasts every queued task locally when one is removed; the dispatch methods also remove
 * or clear tasks and then broadcast. A single lazily created instance also listens for USB
 * permission broadcasts and returns all managers to idle when permission is granted.
 */
package com.norrevik.fabikds.service.printer;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.database.PrinterDao;

import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.bussiness.NotificationHelper;
import com.norrevik.fabikds.receive.UsbDeviceReceiver;
import com.norrevik.fabikds.util.AppLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import printer.model.PrintJob;
import printer.model.PrinterDevice;

public class PrinterManager {
    private static final String TAG = "com.norrevik.fabikds.service.printer.c";
    protected static PrinterManager instance;
    /**
     * Raw map from printer connection key to its PrinterTaskManager, holding at most one manager
     * per key.
     */
    private final Map printerBusinesses;
    private ArrayList pendingQueue;
    private final PrinterDao printTemplates;
    private final UsbManager usbManager;

    public void submitPrintRequest(PrintJob printJob) {
        AppLogger.logVerbose(TAG, "==>" + printJob.getAction());
        // Assignment must run first because handlePrintRequest drops any job whose printer is
        // still null.
        assignPrinter(printJob);
        handlePrintRequest(printJob);
    }

    private void handlePrintRequest(PrintJob job) {
        PrinterDevice printer = job.getPrinter();
        // Jobs that got no printer from assignPrinter end here without being queued or reported.
        if (printer == null) return;
        AppLogger.logVerbose(TAG, "Printer iD " + printer.getConnectionKey());
        // Get existing business or create new one
        PrinterTaskManager business = (PrinterTaskManager) printerBusinesses.get(printer.getConnectionKey());
        AppLogger.logVerbose(TAG, "Print bussiness " + business);
        // A manager whose queue is empty (its thread has finished) is released and replaced with a
        // fresh one that gets this job as its first task; a manager still working through its
        // queue gets the job queued onto it.
        if (business != null && business.isQueueEmpty()) {
            // The drained manager is released before its map entry is overwritten below, so its
            // resources are not left behind.
            business.release();
            business = null;
        }
        if (business == null) {
            business = new PrinterTaskManager(printer, usbManager);
            // The first job is added before start2 so the new manager already has work when it
            // begins.
            business.addTask(job);
            business.start2();
            business.setListener(new PrinterTaskManager.TaskListener() {
                @Override
                public void onTasksFinished(String connectionKey) {
                    // Removal uses the key handed back by the manager, the same connection key
                    // used for the put below.
                    printerBusinesses.remove(connectionKey);
                }

                @Override
                public void onTaskRemoved() {
                    broadcastPrinterData();
                }
            });
            // Store business
            printerBusinesses.put(printer.getConnectionKey(), business);
        } else {
            // Queue the job on the existing business
            business.addTask(job);
        }
    }

    private void assignPrinter(PrintJob printJob) {
        if (printJob.getPrinter() == null) {
            PrinterDevice template = null;

            // Branch order decides the lookup: a job that is both a document and a label uses the
            // first matching branch, and a job that matches none gets null.
            if (printJob.canPrintDocument() || printJob.isOpenDrawer()) {
                template = printTemplates.findFirstOther();

            } else if (printJob.isPrintLabel()) {
                template = printTemplates.findFirstPrimary();
            } else if (printJob.isPrintOrder() || printJob.isPrinterSwitchTable()) {
                template = printTemplates.findFirstEnabled();
            }

            printJob.setPrinter(template);
        } else{
            AppLogger.logVerbose(TAG, "Printer " + printJob.getPrinter());
        }
    }

    private void broadcastPrinterData() {

        Intent intent = new Intent();
        intent.setAction("DATACOMMANDPRINTER");
        intent.putExtra("KEY_DATA", collectPrinterData());
        App.getInstance().sendLocalBroadcast(intent);

    }

    private ArrayList collectPrinterData() {
        ArrayList aggregatedTasks = new ArrayList();

        // Values are copied into a new list first, so the loop walks a snapshot of the managers.
        ArrayList<PrinterTaskManager> currentBusinesses = new ArrayList(printerBusinesses.values());
        for (PrinterTaskManager manager : currentBusinesses) {
            aggregatedTasks.addAll(manager.getTaskList());
        }
        return aggregatedTasks;
    }

    public void applyToReadyPrinters(long targetId) {
        Collection<PrinterTaskManager> all = printerBusinesses.values();
        for (PrinterTaskManager eachClient : all) {
            // Only managers with their config enabled lose the task; dispatchCommand with
            // clientFilter false targets the other managers.
            if (eachClient.isConfigEnabled()) {
                eachClient.removeTaskById(targetId);
            }
        }

        broadcastPrinterData();
    }

    public void dispatchCommand(long targetId, boolean clientFilter) {
        // -10 is a sentinel that clears every queue instead of removing a single task id.
        if (targetId == -10L) {
            refreshAll();
        } else {
            // With clientFilter set, applyToReadyPrinters already broadcasts, so this path
            // broadcasts twice.
            if (clientFilter) {
                applyToReadyPrinters(targetId);
            } else {
                Collection<PrinterTaskManager> all = printerBusinesses.values();
                for (PrinterTaskManager eachClient : all) {
                    if (!eachClient.isConfigEnabled()) {
                        eachClient.removeTaskById(targetId);
                    }

                }
            }
        }

        // Cancels notification 1001 after any command, then publishes the updated queues.
        openPrinterPage();
        broadcastPrinterData();
    }

    public void unregisterUsbReceiver() {
        try {
            // Any exception on unregistering is swallowed, so a call made before registration or
            // made twice does not throw.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(usbReceiver);
        } catch (Exception e) {
            // ignore
        }
    }

    private void openPrinterPage() {

        NotificationHelper notificationHelper = new NotificationHelper(App.getInstance());
        notificationHelper.cancelNotification(1001);

    }

    private void refreshAll() {
        for (PrinterTaskManager business : (Collection<PrinterTaskManager>) printerBusinesses.values()) {
            business.clearTasks();
        }
    }

    private UsbDeviceReceiver usbReceiver;
    private Context context;

    protected void registerUsbReceiver() {
        // Khởi tạo receiver
        usbReceiver = new UsbDeviceReceiver();
        usbReceiver.setListener(new UsbDeviceReceiver.UsbDeviceCallback() {
            @Override
            public void onPermissionGranted(UsbDevice device) {
                AppLogger.logVerbose(TAG, "onPermissionGranted " + device);
                onDevicePermissionGranted(device);
            }

            @Override
            public void onPermissionDenied(UsbDevice device) {
                AppLogger.logVerbose(TAG, "onPermissionDenied");

            }

            @Override
            public void onDeviceAttached(UsbDevice device) {

            }

            @Override
            public void onDeviceDetached(UsbDevice device) {

            }
        });

        // Đăng ký BroadcastReceiver
        IntentFilter filter = new IntentFilter();

        filter.addAction(UsbDeviceReceiver.ACTION_USB_PERMISSION);
        // Registered with LocalBroadcastManager and only for the permission action, so it receives
        // permission intents sent as local broadcasts within the app.
        LocalBroadcastManager.getInstance(context).registerReceiver(usbReceiver, filter);

    }


    private void onDevicePermissionGranted(UsbDevice device) {
        String name = device.getDeviceName();

        AppLogger.logVerbose(TAG, "Name grant" + name);

        for (PrinterTaskManager eachClient : (Collection<PrinterTaskManager>) printerBusinesses.values()) {
            AppLogger.logVerbose(TAG, "Gran " + eachClient.getDeviceName());
            // Every manager is reset, not only the one whose device was granted; the granted
            // device name is only logged.
            eachClient.resetStateToIdle();
        }

    }

    public static PrinterManager getInstance(Context context) {
        // The context from the first call is the one kept; later calls return the same instance
        // whatever context they pass.
        if (instance == null) {
            // Tạo đối tượng tại thời điểm đầu tiên
            // cần dùng tới đối tượng này
            instance = new PrinterManager(context);
        }
        return instance;
    }

    public PrinterManager(Context context) {
        this.pendingQueue = new ArrayList();
        this.printerBusinesses = new HashMap();
        this.printTemplates = PrinterDao.getInstance(App.getInstance());
        this.usbManager = (UsbManager) App.getInstance().getSystemService(Context.USB_SERVICE);
        // The context must be stored before registerUsbReceiver runs, because that method
        // registers through LocalBroadcastManager with it.
        this.context = context;
        registerUsbReceiver();

    }

}
