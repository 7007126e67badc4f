/*
 * Queues print jobs for one configured printer and works through them on a background thread.
 * addTask appends a job to a list and to a map keyed by creation time, and start2 runs a loop that
 * takes the head job, connects through one of four paths (the Woyou service, the Obnovia service,
 * USB or network), prints, and removes the job only when printing reports completion. Label
 * printers get one bitmap per unit of each sale line, with toppings split over extra labels by
 * counts set on the store; receipt printers get one bitmap per sale line. The state field, written
 * by connection attempts, service callbacks and addTask, decides whether a job prints, waits or is
 * retried. The listener hears of each removal and of the loop ending.
 */
package com.norrevik.fabikds.service.printer;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.IBinder;
import android.text.TextUtils;

import app.database.PrinterDao;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.bussiness.NotificationHelper;
import com.norrevik.fabikds.model.sale.Sale;
import com.norrevik.fabikds.model.sale.SaleDetail2;
import com.norrevik.fabikds.model.sale.SaleTopping;
import com.norrevik.fabikds.receive.UsbDeviceReceiver;
import com.norrevik.fabikds.service.printer.baserendeer.BasePrintRenderer;
import com.norrevik.fabikds.service.printer.baserendeer.ReceiptHtmlHelper;
import com.norrevik.fabikds.service.printer.baserendeer.ReceiptRenderer;
import com.norrevik.fabikds.util.AppLogger;
import com.norrevik.fabikds.util.AppUtils;
import com.norrevik.fabikds.util.DateTimeUtils;
import com.norrevik.fabikds.util.ModelConverter;
import com.norrevik.fabikds.util.SyncServiceLauncher;
import com.melritor.driver.BasePrinterDriver;
import com.melritor.driver.UsbPrintDriver;
import com.melritor.driver.UsbPrintDriverFast;
import com.melritor.driver.WifiPrintDriver;
import com.melritor.driver.WifiPrintDriverFast;
import com.melritor.driver.WoyouServiceDriver;
import com.melritor.driver.ObnoviaPrinterDriver;
import com.obnovia.printerservice.PrinterService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import printer.model.LogoFile;
import printer.model.PrintJob;
import printer.model.PrinterDevice;

import woyou.aidlservice.jiuiv5.IWoyouService;

public class PrinterTaskManager extends BasePrintRenderer {
    /**
     * Values for the connection state field. STATE_IDLE below shares 0 with STATE_NONE, and
     * STATE_CHECKING shares 1 with STATE_ACTION, so these constants compare only by number.
     */
    public static int STATE_CHECKING = 1;
    public static int STATE_CONNECTED = 2;
    public static int STATE_NOT_CONNECTED = 3;
    public static int STATE_USB_NOT_FOUND = 4;
    public static int STATE_DISCONNECTED = 5;
    public static int STATE_NONE = 0;
    /**
     * Values for printState: STATE_ACTION while a job is being handled, STATE_NONE once it is
     * dropped or a print attempt ends.
     */
    public static int STATE_ACTION = 1;
    public static int STATE_IDLE = 0;
    private String logTag = PrinterTaskManager.class.getCanonicalName();
    /**
     * The printer this manager serves. reloadPrinterConfig overwrites its connection fields in
     * place, and connectPrinter reads them again on every attempt.
     */
    public PrinterDevice printerConfig;
    /**
     * Second index of the queued jobs, from creation time to job. It is kept in step with taskList
     * under the object lock so removeTaskById can find a job without scanning.
     */
    protected Map taskMap = new HashMap<>();
    private UsbManager usbManager;
    /**
     * The job queue in arrival order. Index 0 is the job being worked on and stays there until
     * some path removes it.
     */
    private ArrayList taskList = new ArrayList<>();
    private Thread printThread;
    /**
     * Written by connectPrinter, by the service callbacks, by resetState and by the public
     * setters. Read on the print thread by prepareDevice and waitForPrinter, so a callback can end
     * a wait.
     */
    public int state;
    public int printState;
    private TaskListener listener;
    /**
     * The driver chosen by the last connectPrinter call. It is replaced on each attempt and used
     * by every print method.
     */
    private BasePrinterDriver printerDriver;
    /**
     * Name of the USB device from the last USB connection attempt; it stays empty for the other
     * connection types.
     */
    private String deviceName;
    /**
     * Counts consecutive network connection failures. When it reaches maxRetryCount (2, set in the
     * constructor), prepareDevice resets it, reloads the config, notifies and sleeps.
     */
    private int retryCount;
    private int maxRetryCount;
    /**
     * Only reset to 0, when a KDS job is removed by id.
     */
    private int idleCount;
    private int maxWaitCount = 10;
    private PrinterDao configStore;
    /**
     * Hands the bound binder to the WoyouServiceDriver singleton and marks the printer connected.
     * On disconnect it clears the binder and sets the state to STATE_IDLE. These callbacks arrive
     * on the main thread, not the print thread.
     */
    private ServiceConnection cloudServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            WoyouServiceDriver.getInstance().setService(IWoyouService.Stub.asInterface(service));
            setState(STATE_CONNECTED);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            WoyouServiceDriver.getInstance().setService(null);
            setState(STATE_IDLE);
        }
    };
    /**
     * Same pattern as the Woyou connection, but for the ObnoviaPrinterDriver singleton.
     */
    private ServiceConnection b06ServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ObnoviaPrinterDriver.getInstance().setPrinterService(PrinterService.PrinterServiceStub.asInterface(service));
            AppLogger.logVerbose(logTag, "Connected b06");
            setState(STATE_CONNECTED);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            AppLogger.logVerbose(logTag, "Connected b06 onServiceDisconnected");
            ObnoviaPrinterDriver.getInstance().setPrinterService(null);
            setState(STATE_IDLE);
        }
    };

    /**
     * Starts idle with no action running, at most two network retries before a config reload, and
     * the shared PrinterDao for reloads.
     */
    public PrinterTaskManager(PrinterDevice config, UsbManager usbManager) {
        this.state = STATE_IDLE;
        this.printState = STATE_NONE;
        this.deviceName = "";
        this.retryCount = 0;
        this.maxRetryCount = 2;
        this.idleCount = 0;
        this.configStore = PrinterDao.getInstance(App.getInstance());
        this.usbManager = usbManager;
        this.printerConfig = config;
    }

    /**
     * Multi-label path for a sale line with nested toppings. It prints one label set per unit of
     * each topping, so a topping with quantity 2 yields two sets. The first label shows up to
     * getCountToppingFirst sub-toppings with prices. Any remaining sub-toppings go on follow-up
     * slips of up to getCountToppingOther each.
     */
    private void printGroupedItems(Sale sale, SaleDetail2 detail, PrinterDevice device, String title, int totalQuantity, int columns) {
        LogoFile config = App.getInstance().getOrderManager().getStore().getExtraLabel();
        Iterator toppingIterator = detail.getToppings().iterator();

        while (toppingIterator.hasNext()) {
            SaleTopping topping = (SaleTopping) toppingIterator.next();

            for (int i = 0; i < topping.getQuantity(); ++i) {
                // Before each label, when the base renderer reports a page break, it pauses via
                // waitBetweenPages using the line count from calculateLinesPerPage.
                if (this.isPageBreak(device)) {
                    int skipLines = this.calculateLinesPerPage(device);
                    this.waitBetweenPages(skipLines);
                }

                // The sub-topping trimming below is done on this copy rather than on the topping
                // held by the sale.
                SaleTopping copy = ModelConverter.deepCopySaleItem(topping);
                // Unit price shown on the label: the topping's own price plus price times raw
                // quantity for each sub-topping. Example: 30 plus sub-toppings 2×5 and 1×10 gives
                // 50.
                double basePrice = copy.getPriceOrg() + sumSubItemAmount(copy);
                // Per-label total: the line amount is divided by the topping quantity. Example:
                // computed total 80 plus sub-topping amount 20, with quantity 2, gives 50 on each
                // label.
                double total = (copy.getComputedTotal() + copy.sumSubToppingAmount()) / topping.getQuantity();
                ArrayList toppings = copy.getSubToppings();
                String pageTitle = this.formatPageTitle(sale, columns, title, this.pageNumber, totalQuantity);
                Bitmap bitmap;
                // Example with first count 3 and other count 4 and ten sub-toppings: the first
                // label carries 3, and the remaining 7 exceed 4, so two slips follow with 4 and
                // then 3.
                if (toppings.size() > config.getCountToppingFirst()) {
                    ArrayList mainTopings = new ArrayList();
                    ArrayList subTopings = new ArrayList();
                    mainTopings.addAll(toppings.subList(0, config.getCountToppingFirst()));
                    subTopings.addAll(toppings.subList(config.getCountToppingFirst(), toppings.size()));
                    copy.getSubToppings().clear();
                    copy.getSubToppings().addAll(mainTopings);
                    bitmap = renderToBitmap(ReceiptRenderer.renderItemBill(sale, basePrice, total, detail, copy, pageTitle, DateTimeUtils.formatDottedDateTime(sale.getStartDate()), device));
                    this.printerDriver.printLabel(bitmap, "1", device.getExtraData());
                    if (subTopings.size() > config.getCountToppingOther()) {
                        ArrayList subList = new ArrayList();

                        for (int j = 0; j < subTopings.size(); ++j) {
                            SaleTopping subTopping = (SaleTopping) subTopings.get(j);
                            subList.add(subTopping);
                            // A chunk is flushed when it reaches the configured size, or at the
                            // last sub-topping if it is shorter. So no sub-topping is left
                            // unprinted and no empty slip is sent.
                            if (subList.size() == config.getCountToppingOther()) {
                                this.printItemChunk(subList, copy, detail, pageTitle, sale.getStartDate(), device);
                                subList.clear();
                            } else if (j == subTopings.size() - 1) {
                                this.printItemChunk(subList, copy, detail, pageTitle, sale.getStartDate(), device);
                                subList.clear();
                            }
                        }
                    } else {
                        // The remainder fits on one slip. It holds at least one entry, because
                        // this branch runs only when there are more sub-toppings than the first
                        // count.
                        this.printItemChunk(subTopings, copy, detail, pageTitle, sale.getStartDate(), device);
                    }
                } else {
                    bitmap = renderToBitmap(ReceiptRenderer.renderItemBill(sale, basePrice, total, detail, copy, pageTitle, DateTimeUtils.formatDottedDateTime(sale.getStartDate()), device));
                    this.printerDriver.printLabel(bitmap, "1", device.getExtraData());
                }

                // Frees the pixel memory of the first label's bitmap once it has been sent; chunk
                // bitmaps are recycled in printItemChunk. Failures are ignored so the loop goes
                // on.
                try {
                    bitmap.recycle();
                } catch (Exception ignored) {
                }
            }
        }

    }

    /**
     * Replaces the copy's sub-toppings with this chunk, renders them with renderItemSlip and
     * prints one copy. The caller's copy is left holding the last chunk printed.
     */
    private void printItemChunk(ArrayList subToppings, SaleTopping topping, SaleDetail2 detail, String pageTitle, long startDate, PrinterDevice device) {
        topping.getSubToppings().clear();
        topping.getSubToppings().addAll(subToppings);
        Bitmap bitmap = renderToBitmap(ReceiptRenderer.renderItemSlip(detail, topping, pageTitle, DateTimeUtils.formatDottedDateTime(startDate), device));
        this.printerDriver.printLabel(bitmap, "1", device.getExtraData());

        try {
            bitmap.recycle();
        } catch (Exception ignored) {
        }

    }

    /**
     * Multi-label path for a sale line without nested toppings. It prints one label per unit of
     * the line quantity and advances pageNumber once per unit. Toppings beyond
     * getCountToppingFirst move to renderSaleTotal slips of up to getCountToppingOther each,
     * flushed the same way as in printGroupedItems.
     */
    private void printProductItems(Sale sale, SaleDetail2 detail, PrinterDevice device, String title, int totalQuantity, int columns) {
        LogoFile config = App.getInstance().getOrderManager().getStore().getExtraLabel();

        for (int q = 0; q < detail.getQuantity(); ++q) {
            if (this.isPageBreak(device)) {
                int skipLines = this.calculateLinesPerPage(device);
                this.waitBetweenPages(skipLines);
            }

            SaleDetail2 copy = ModelConverter.deepCopyInvoice(detail);
            // Unit price is the line price plus price times raw quantity for each topping, and the
            // total is the line amount divided by the line quantity. Example: 40 with toppings 5×2
            // gives 50; an amount of 150 over quantity 3 gives 50.
            double basePrice = copy.getPriceOrg() + sumItemAmount(copy);
            double total = (copy.getComputedTotal() + copy.sumToppingAmount()) / detail.getQuantity();
            ArrayList toppings = copy.getToppings();
            String pageTitle = this.formatPageTitle(sale, columns, title, this.pageNumber, totalQuantity);
            Bitmap bitmap;
            if (toppings.size() > config.getCountToppingFirst()) {
                ArrayList mainTopings = new ArrayList();
                ArrayList subTopings = new ArrayList();
                mainTopings.addAll(toppings.subList(0, config.getCountToppingFirst()));
                subTopings.addAll(toppings.subList(config.getCountToppingFirst(), toppings.size()));
                // Trims the copy to the first count of toppings for the priced label; the rest are
                // printed by printItemBatch below.
                copy.getToppings().clear();
                copy.getToppings().addAll(mainTopings);
                bitmap = renderToBitmap(ReceiptRenderer.renderSaleBill(sale, basePrice, total, copy, pageTitle, DateTimeUtils.formatDottedDateTime(sale.getStartDate()), device));
                this.printerDriver.printLabel(bitmap, "1", device.getExtraData());
                if (subTopings.size() > config.getCountToppingOther()) {
                    ArrayList subList = new ArrayList();

                    for (int i = 0; i < subTopings.size(); ++i) {
                        subList.add((SaleTopping) subTopings.get(i));
                        if (subList.size() == config.getCountToppingOther()) {
                            this.printItemBatch(subList, copy, pageTitle, sale.getStartDate(), device);
                            subList.clear();
                        } else if (i == subTopings.size() - 1) {
                            this.printItemBatch(subList, copy, pageTitle, sale.getStartDate(), device);
                            subList.clear();
                        }
                    }
                } else {
                    this.printItemBatch(subTopings, copy, pageTitle, sale.getStartDate(), device);
                }
            } else {
                bitmap = renderToBitmap(ReceiptRenderer.renderSaleBill(sale, basePrice, total, copy, pageTitle, DateTimeUtils.formatDottedDateTime(sale.getStartDate()), device));
                this.printerDriver.printLabel(bitmap, "1", device.getExtraData());
            }

            // Numbering goes up once per unit, not once per label, so follow-up topping slips
            // share the number of their main label.
            ++this.pageNumber;

            try {
                bitmap.recycle();
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Puts this batch of toppings on the copy, renders it with renderSaleTotal and prints one
     * copy. It leaves the copy holding the last batch.
     */
    private void printItemBatch(ArrayList toppings, SaleDetail2 copy, String pageTitle, long startDate, PrinterDevice device) {
        copy.getToppings().clear();
        copy.getToppings().addAll(toppings);
        Bitmap bitmap = renderToBitmap(ReceiptRenderer.renderSaleTotal(copy, pageTitle, DateTimeUtils.formatDottedDateTime(startDate), device));
        this.printerDriver.printLabel(bitmap, "1", device.getExtraData());

        try {
            bitmap.recycle();
        } catch (Exception ignored) {
        }

    }

    /**
     * Prints a label job. pageNumber restarts at 1 for each sale, and the title and column setting
     * are computed once and shared by all lines.
     */
    private void printSale(Sale sale, PrinterDevice deviceConfig) {
        this.pageNumber = 1;
        int totalQuantity = sale.getTotalQuantity();
        // When getSourceDeli is empty, a fixed value is stored on the sale object itself before
        // the title is built from it.
        if (TextUtils.isEmpty(sale.getSourceDeli())) {
            sale.setSourceDeli("10000171");
        }

        String title = ReceiptHtmlHelper.buildReceiptTitleWithSpaces(sale);
        LogoFile config = App.getInstance().getOrderManager().getStore().getExtraLabel();
        int columns = config.getDisplayOnTitle();
        Iterator detailIterator = sale.getSaleDetails().iterator();

        while (detailIterator.hasNext()) {
            SaleDetail2 detail = (SaleDetail2) detailIterator.next();
            // In multi-label mode, lines with nested toppings go to printGroupedItems and others
            // to printProductItems. Otherwise printItems gives one label per unit, with no topping
            // split.
            if (config.isUseMultipleLabels()) {
                if (detail.hasNestedToppings()) {
                    this.printGroupedItems(sale, detail, deviceConfig, title, totalQuantity, columns);
                } else {
                    this.printProductItems(sale, detail, deviceConfig, title, totalQuantity, columns);
                }
            } else {
                this.printItems(sale, detail, deviceConfig, title, totalQuantity, columns);
            }
        }

    }

    /**
     * Only sets the interrupt flag. runTasks checks it between jobs, and the sleeps in the connect
     * paths throw on it.
     */
    private void stopThread(Thread thread) {
        if (thread != null) {
            thread.interrupt();
        }

    }

    /**
     * Runs on every job removal and cancels the app notification with id 1001.
     */
    private void requestPrinterRefresh() {
        NotificationHelper notificationHelper = new NotificationHelper(App.getInstance());
        notificationHelper.cancelNotification(1001);
    }

    /**
     * Connects, and if that works, prints the job. The job is removed only when checkPrinterStatus
     * reports completion. If the connection fails, the job stays at the head, unless prepareDevice
     * dropped it, and printState stays STATE_ACTION until the next attempt.
     */
    private void handleDevice(PrintJob task) {
        boolean checkClose = false;
        PrinterDevice config = task.getPrinter();
        AppLogger.logVerbose(this.logTag, "Device " + config.getTypeConnected());
        AppLogger.logVerbose(this.logTag, "start check devices");
        boolean connected = this.prepareDevice(task);
        if (connected) {
            checkClose = this.checkPrinterStatus(task, config);
            AppLogger.logVerbose(this.logTag, "Prinfisnish " + checkClose);
            // Only receipt order jobs call the driver's prepare after printing; label and
            // self-test jobs skip it.
            if (task.isPrintOrder() && !config.isPrintLabel()) {
                this.printerDriver.prepare();
            }

            // When the current job is the only one queued, the driver waits on the batch before
            // the job is removed.
            if (this.taskList.size() == 1) {
                AppLogger.logVerbose(this.logTag, "Check and close " + this.taskList.size());
                this.printerDriver.waitForBatchDone(this.taskList);
            }

            if (checkClose) {
                AppLogger.logVerbose(this.logTag, "Finish and remove");
                this.removeTask(task);
                // A completed job ends the failure streak, so the next network failure starts
                // counting from zero.
                this.retryCount = 0;
            }

            this.printState = STATE_NONE;
        }

    }

    private void runTasks() {
        // The loop ends when every job has been removed or the thread is interrupted; a job whose
        // print attempt fails stays at index 0 and is retried on the next pass, so removal is what
        // moves the queue forward.
        PrintJob task;
        while (!Thread.currentThread().isInterrupted() && (task = this.peekTask()) != null) {
            this.processTask(task);
        }

        // Fires once each time the loop ends, whether the queue drained or the thread was
        // interrupted, and passes this printer's connection key.
        if (this.listener != null) {
            this.listener.onTasksFinished(this.printerConfig.getConnectionKey());
        }

    }

    /**
     * Returns the head job without removing it. It is synchronized so it does not read the list
     * during an add, clear or removal.
     */
    private synchronized PrintJob peekTask() {
        return this.taskList.size() == 0 ? null : (PrintJob) this.taskList.get(0);
    }

    /**
     * Polls every 20 ms, for up to 751 polls (about 15 s), for the state to leave
     * STATE_DISCONNECTED. A service callback or a new addTask (through resetState) ends the wait
     * early with 0. A timeout or exception returns 1, and an interrupt is re-flagged so runTasks
     * stops.
     */
    private int waitForPrinter() {
        int loopIndex = 0;

        try {
            do {
                Thread.sleep(20L);
                ++loopIndex;
                if (this.state != STATE_DISCONNECTED) {
                    return 0;
                }
            } while (loopIndex <= 750);

            return 1;
        } catch (Exception e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * Prints the job on the connected driver and returns whether it may be removed. Self-test jobs
     * print a label or a device-info receipt and are removed here. Label jobs go to printSale.
     * Receipt order jobs go to printPreviewPages. Other actions print nothing. Only the receipt
     * self-test can return false.
     */
    private boolean checkPrinterStatus(PrintJob task, PrinterDevice config) {
        AppLogger.logVerbose(this.logTag, "Connected=> devices " + task.getAction() + "/ " + config.isPrintLabel());
        boolean checkClose = true;
        Bitmap bitmap;

        if (task.isPrinterTest()) {
            AppLogger.logVerbose(this.logTag, "Printer selftest =>" + config.isPrintLabel());
            if (config.isPrintLabel()) {
                bitmap = this.renderToBitmap(ReceiptRenderer.renderSelfTest(config));
                this.printerDriver.printLabel(bitmap, "1", config.getExtraData());
            } else {
                bitmap = this.renderToBitmap(ReceiptRenderer.renderDeviceInfo(config));
                // If rendering gives no bitmap, nothing is printed and the result stays true.
                if (bitmap != null) {
                    checkClose = this.printerDriver.printBitmap(bitmap, false, config.getDelayMillis(), 1, config.getExtraNumber());
                }
            }

            this.removeTask(task);
        } else if (config.isPrintLabel()) {
            this.printSale(task.getSaleSnapshot(), config);
        } else {
            AppLogger.logVerbose(this.logTag, "start gen bitmap ");
            if (task.isPrintOrder()) {
                this.printPreviewPages(task.getSaleSnapshot(), config);
            }
        }

        return checkClose;
    }

    /**
     * A job with no printer attached is dropped at once. Every other job goes through connect and
     * print.
     */
    private void processTask(PrintJob task) {
        this.printState = STATE_ACTION;
        AppLogger.logVerbose(this.logTag, "Aciton state " + this.printState);
        PrinterDevice config = task.getPrinter();
        if (config == null) {
            this.removeTask(task);
            AppLogger.logVerbose(this.logTag, "Not found Printer " + task.getAction());
            this.printState = STATE_NONE;
        } else {
            this.handleDevice(task);
        }
    }

    /**
     * Connects, and on failure decides what happens to the job; it returns true only for a
     * connected printer. Failed drawer-open jobs are dropped instead of retried. A missing USB
     * device reloads the config, notifies and sleeps 20 s. A failed network connection counts
     * toward the retry limit. Example: the first failure returns at once and the loop retries; the
     * second reloads, notifies and sleeps 10 s.
     */
    private boolean prepareDevice(PrintJob task) {
        AppLogger.logVerbose(this.logTag, "Connecting devices");
        boolean connect = true;
        this.connectPrinter();
        AppLogger.logVerbose(this.logTag, "Connected " + this.state);
        // A bind or USB connect attempt that did not succeed. The wait lets a service callback or
        // a new job change the state before the loop tries again.
        if (this.state == STATE_DISCONNECTED) {
            connect = false;
            if (task.isOpenDrawer()) {
                this.removeTask(task);
            }

            this.waitForPrinter();
        } else if (this.state == STATE_USB_NOT_FOUND) {
            connect = false;
            this.reloadPrinterConfig();
            // The localized message carries a #name placeholder, which is replaced by the printer
            // name in parentheses.
            SyncServiceLauncher.broadcastNotification(App.getInstance().getString2(R.string.print_usb_not_found).replace("#name", "( " + this.printerConfig.getPrinterName() + " )"));

            try {
                Thread.sleep(20000L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                e.printStackTrace();
            }
        } else if (this.state == STATE_NOT_CONNECTED) {
            ++this.retryCount;
            connect = false;
            if (task.isOpenDrawer()) {
                this.removeTask(task);
            }

            if (this.retryCount >= this.maxRetryCount) {
                this.retryCount = 0;
                this.reloadPrinterConfig();
                SyncServiceLauncher.broadcastNotification(App.getInstance().getString2(R.string.print_not_connect).replace("#name", "( " + this.printerConfig.getPrinterName() + ", Ip:" +
                        this.printerConfig.getIp() + " )"));

                try {
                    AppLogger.logVerbose(this.logTag, "Sleeep " + this.printerConfig.getConnectionKey() + "/ 10000");
                    Thread.sleep(10000L);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    e.printStackTrace();
                }
            }
        }

        return connect;
    }

    /**
     * Copies the stored connection settings (IP, port, USB ids, connection type, extra code) into
     * the shared printerConfig. The next connectPrinter then uses any edits made since this
     * manager was built; nothing changes if the stored row is gone.
     */
    private void reloadPrinterConfig() {
        PrinterDevice printer = this.configStore.getByDeviceId(this.printerConfig.getPrinterDeviceId());
        if (printer != null) {
            this.printerConfig.setIp(printer.getIp());
            this.printerConfig.setPort(printer.getPort());
            this.printerConfig.setProductId(printer.getProductId());
            this.printerConfig.setVendorId(printer.getVendorId());
            this.printerConfig.setTypeConnected(printer.getTypeConnected());
            this.printerConfig.getExtraData().setIdentifyPrinter(printer.getExtraCode());
        }

    }

    /**
     * Called from addTask, so a new job ends a wait in waitForPrinter. Other states are left
     * alone.
     */
    private void resetState() {
        if (this.state == STATE_DISCONNECTED) {
            this.state = STATE_IDLE;
        }

    }

    /**
     * Chooses the connection path from printerConfig and records the outcome in state. Network
     * failures become STATE_NOT_CONNECTED, other failures STATE_DISCONNECTED, and a missing USB
     * device STATE_USB_NOT_FOUND. prepareDevice reads the state field rather than this return
     * value.
     */
    private int connectPrinter() {
        boolean connected = false;
        int connectState;
        if (!this.printerConfig.isWifiConnected()) {
            // For the two service printers, a true bind result marks the printer connected
            // straight away; the service callback sets the state again when the binder arrives.
            if (this.printerConfig.isSunmi()) {
                connected = this.connectService();
                if (connected) {
                    connectState = STATE_CONNECTED;
                } else {
                    connectState = STATE_DISCONNECTED;
                }
            } else if (this.printerConfig.isB06Mini()) {
                connected = this.connectB06();
                if (connected) {
                    connectState = STATE_CONNECTED;
                } else {
                    connectState = STATE_DISCONNECTED;
                }
            } else {
                UsbDevice device = AppUtils.findUsbDevice(this.printerConfig, this.usbManager);
                if (device == null) {
                    AppLogger.logVerbose(this.logTag, "Search Not Found printer ");
                    this.setState(STATE_USB_NOT_FOUND);
                    return this.state;
                }

                AppLogger.logVerbose(this.logTag, "label => " + this.printerConfig.isPrintLabel());
                UsbPrintDriver driver;
                if (this.printerConfig.isPrintLabel()) {
                    // The current driver is passed to the factory, which returns the USB driver to
                    // use; label printers get the fast variant.
                    driver = UsbPrintDriverFast.asUsbFastDriver(this.printerDriver);
                } else {
                    driver = UsbPrintDriver.asUsbDriver(this.printerDriver);
                }

                connected = this.connectUsbDevice(device, driver);
                if (connected) {
                    connectState = STATE_CONNECTED;
                } else {
                    connectState = STATE_DISCONNECTED;
                }
            }
        } else {
            this.state = STATE_CHECKING;
            WifiPrintDriver driver;
            if (this.printerConfig.isPrintLabel()) {
                driver = WifiPrintDriverFast.asWifiFastDriver(this.printerDriver);
            } else {
                driver = WifiPrintDriver.asWifiDriver(this.printerDriver);
            }

            connected = this.connectNetDevice(driver, this.printerConfig.getIp(), this.printerConfig.getPort());
            if (!connected) {
                connectState = STATE_NOT_CONNECTED;
            } else {
                connectState = STATE_CONNECTED;
            }
        }

        this.setState(connectState);
        return connected ? STATE_CONNECTED : this.state;
    }

    /**
     * Makes the Woyou singleton the active driver and returns the bind call's result, not whether
     * the binder has arrived.
     */
    private boolean connectService() {
        WoyouServiceDriver instance = WoyouServiceDriver.getInstance();
        this.printerDriver = WoyouServiceDriver.getInstance();
        return instance.bindWoyouService(this.cloudServiceConnection);
    }

    /**
     * Reuses the driver when it is already open to this device. Otherwise it drops any other
     * connection and connects, provided USB permission has been granted.
     */
    private boolean connectUsbDevice(UsbDevice device, UsbPrintDriver driver) {
        driver.setUsbManager(this.usbManager);
        this.printerDriver = driver;
        this.deviceName = device.getDeviceName();
        boolean connected = false;
        if (!driver.isNotConnected()) {
            connected = driver.isConnectedTo(device);
            AppLogger.logVerbose(this.logTag, "Connected dv id => " + device.getDeviceName() + "/=> " + connected);
            if (connected) {
                return true;
            }

            driver.disconnect();
        } else {
            AppLogger.logVerbose(this.logTag, "Not connect usb device, start connected device");
        }

        if (this.usbManager.hasPermission(device)) {
            connected = driver.connect(device);
        } else {
            // The permission answer arrives later as an ACTION_USB_PERMISSION broadcast, so this
            // attempt counts as failed and the job is retried after the wait in prepareDevice.
            AppLogger.logVerbose(this.logTag, "Request usb " + this.printerConfig.getConnectionKey());
            PendingIntent permissionIntent = PendingIntent.getBroadcast(App.getInstance(), 0, new Intent(UsbDeviceReceiver.ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE);
            this.usbManager.requestPermission(device, permissionIntent);
            connected = false;
        }

        return connected;
    }

    private boolean connectNetDevice(WifiPrintDriver driver, String ip, int port) {
        this.printerDriver = driver;
        boolean connect = false;
        // The socket is reused only if it is open to the same IP and was written to in the last
        // 30 s; the port is not compared.
        if (!driver.isStale() && driver.isConnectedTo(ip)) {
            AppLogger.logVerbose(this.logTag, "Alread connected");
            connect = true;
        } else {
            connect = driver.connect2(ip, port);
        }

        return connect;
    }

    /**
     * Makes the Obnovia singleton the active driver and returns the bind call's result.
     */
    private boolean connectB06() {
        ObnoviaPrinterDriver instance = ObnoviaPrinterDriver.getInstance();
        this.printerDriver = ObnoviaPrinterDriver.getInstance();
        AppLogger.logVerbose(this.logTag, "Connecting b06");
        return instance.bindPrinterService(this.b06ServiceConnection);
    }

    /**
     * Sum of price times raw quantity over the line's toppings, with the addition in the for
     * header so it runs after each element is read. Example: 5×2 and 3×1 give 13; no toppings give
     * 0.
     */
    private static double sumItemAmount(SaleDetail2 saleItem) {
        double totalAmount = 0.0D;

        SaleTopping item;
        for (Iterator itemIterator = saleItem.getToppings().iterator(); itemIterator.hasNext(); totalAmount += item.getPriceOrg() * item.getRawQuantity()) {
            item = (SaleTopping) itemIterator.next();
        }

        return totalAmount;
    }

    /**
     * Same sum over a topping's sub-toppings. An empty list gives 0.
     */
    private static double sumSubItemAmount(SaleTopping topping) {
        double totalAmount = 0.0D;
        ArrayList subItems = topping.getSubToppings();

        for (int i = 0; i < subItems.size(); ++i) {
            SaleTopping subTopping = (SaleTopping) subItems.get(i);
            totalAmount += subTopping.getRawQuantity() * subTopping.getPriceOrg();
        }

        return totalAmount;
    }

    private void runLoop() {
        this.runTasks();
    }

    /**
     * Receipt path: prints each sale line as its own bitmap by placing it alone on a copy of the
     * sale, with the print call in the for header so it runs after each render. Example: three
     * lines with a sheet number of 2 give three bitmaps, each printed twice, rendered with
     * positions 1 to 3 of 3. A sheet number of zero or less prints once.
     */
    private void printPreviewPages(Sale sale, PrinterDevice deviceConfig) {
        int copies = deviceConfig.getExtraData().getSheetNumber();
        if (copies <= 0) {
            copies = 1;
        }

        Sale saleCopy = Sale.copyOf(sale);
        ArrayList saleDetails = new ArrayList();
        int i = 0;
        int count = sale.getSaleDetails().size();
        Bitmap bitmap;
        for (Iterator detailIterator = sale.getSaleDetails().iterator(); detailIterator.hasNext(); this.printerDriver.printBitmap(bitmap, false, deviceConfig.getDelayMillis(), copies, deviceConfig.getExtraNumber())) {
            SaleDetail2 detail = (SaleDetail2) detailIterator.next();
            ++i;
            saleDetails.clear();
            saleDetails.add(detail);
            saleCopy.setSaleDetails(saleDetails);
            bitmap = this.renderToBitmap(ReceiptRenderer.renderReturnSlip(saleCopy, i, count));
        }

    }

    /**
     * Single-label path. For nested toppings, each topping unit gets one label, priced from a copy
     * of the whole line and with the line total divided by that topping's quantity. Otherwise each
     * unit of the line gets one label. pageNumber advances per label in both cases.
     */
    private void printItems(Sale sale, SaleDetail2 detail, PrinterDevice deviceConfig, String title, int totalQuantity, int columns) {
        int q;
        if (detail.hasNestedToppings()) {
            Iterator toppingIterator = detail.getToppings().iterator();

            while (toppingIterator.hasNext()) {
                SaleTopping topping = (SaleTopping) toppingIterator.next();

                for (q = 0; q < topping.getQuantity(); ++q) {
                    if (this.isPageBreak(deviceConfig)) {
                        int skipLines = this.calculateLinesPerPage(deviceConfig);
                        this.waitBetweenPages(skipLines);
                    }

                    SaleDetail2 copy = ModelConverter.deepCopyInvoice(detail);
                    double basePrice = copy.getPriceOrg() + sumItemAmount(copy);
                    double total = (copy.getComputedTotal() + copy.sumToppingAmount()) / topping.getQuantity();
                    Bitmap bitmap = this.renderToBitmap(ReceiptRenderer.renderItemBill(sale, basePrice, total, detail, topping, this.formatPageTitle(sale, columns, title, this.pageNumber, totalQuantity), DateTimeUtils.formatDottedDateTime(sale.getStartDate()), deviceConfig));
                    this.printerDriver.printLabel(bitmap, "1", deviceConfig.getExtraData());
                    ++this.pageNumber;

                    try {
                        bitmap.recycle();
                    } catch (Exception ignored) {
                    }
                }
            }
        } else {
            for (q = 0; q < detail.getQuantity(); ++q) {
                if (this.isPageBreak(deviceConfig)) {
                    int skipLines = this.calculateLinesPerPage(deviceConfig);
                    this.waitBetweenPages(skipLines);
                }

                SaleDetail2 copy = ModelConverter.deepCopyInvoice(detail);
                double basePrice = copy.getPriceOrg() + sumItemAmount(copy);
                double total = (copy.getComputedTotal() + copy.sumToppingAmount()) / detail.getQuantity();
                Bitmap bitmap = this.renderToBitmap(ReceiptRenderer.renderSaleBill(sale, basePrice, total, detail, this.formatPageTitle(sale, columns, title, this.pageNumber, totalQuantity), DateTimeUtils.formatDottedDateTime(sale.getStartDate()), deviceConfig));
                this.printerDriver.printLabel(bitmap, "1", deviceConfig.getExtraData());
                ++this.pageNumber;

                try {
                    bitmap.recycle();
                } catch (Exception ignored) {
                }
            }
        }

    }

    /**
     * Interrupts the print thread and closes the driver. If no connection was ever attempted,
     * printerDriver is null, and that exception is caught and printed along with any other.
     */
    public void release() {
        try {
            this.stopThread(this.printThread);
            this.printerDriver.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppLogger.logInfo(this.logTag, "Relase printer bussiness");
    }

    public void removeTask(PrintJob task) {
        // tasks are keyed by their creation time
        synchronized (this) {
            this.taskMap.remove(task.getCreatedTime());
            this.taskList.remove(task);
        }
        // Runs outside the lock, so listener code does not hold the queue lock while it runs.
        this.requestPrinterRefresh();
        if (this.listener != null) {
            this.listener.onTaskRemoved();
        }

    }

    /**
     * Empties both indexes together under the lock, without notifying the listener.
     */
    public synchronized void clearTasks() {
        this.taskList.clear();
        this.taskMap.clear();
    }

    /**
     * Looks the job up by creation time, the key used in addTask. An unknown id changes nothing.
     * No notification or listener call is made here.
     */
    public synchronized void removeTaskById(long printId) {
        PrintJob task = (PrintJob) this.taskMap.remove(printId);
        if (task != null) {
            AppLogger.logVerbose(this.logTag, "Remove succ " + task.getPrinter());
            this.taskList.remove(task);
            if (task.isKdsPrinter()) {
                this.idleCount = 0;
            }
        }

    }

    /**
     * Interrupts any running print thread and starts a new one. The old loop stops at its next
     * check of the interrupt flag, so it can briefly finish its current job alongside the new one.
     */
    public void start2() {
        this.stopThread(this.printThread);
        this.printThread = new Thread(this::runLoop);
        this.printThread.start();
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    /**
     * Also called from the service callbacks, so it runs on threads other than the print thread.
     */
    public void setState(int state) {
        this.state = state;
    }

    public void resetStateToIdle() {
        this.state = STATE_IDLE;
    }

    /**
     * Reads the list size without the lock.
     */
    public boolean isQueueEmpty() {
        return this.taskList.size() == 0;
    }

    /**
     * Appends to both indexes. A duplicate creation time replaces the map entry while the list
     * keeps both jobs. When the list reaches 50, the whole queue, including this job, is cleared.
     * resetState then ends any wait on a disconnected printer.
     */
    public synchronized void addTask(PrintJob task) {
        AppLogger.logVerbose(this.logTag, "Add task " + task.getAction());
        this.taskList.add(task);
        this.taskMap.put(task.getCreatedTime(), task);
        if (this.taskList.size() == 50) {
            this.clearTasks();
        }

        this.resetState();
    }

    /**
     * Returns the live queue rather than a copy; its head is the job being processed.
     */
    public ArrayList getTaskList() {
        return this.taskList;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    /**
     * False when no config is set; otherwise it reports whether the config is a KDS device.
     */
    public boolean isConfigEnabled() {
        return this.printerConfig == null ? false : this.printerConfig.isKdsDevice();
    }

    /**
     * Callbacks from the print thread: onTasksFinished when the loop ends, with the printer's
     * connection key, and onTaskRemoved after each removeTask.
     */
    public interface TaskListener {
        void onTasksFinished(String connectionKey);

        void onTaskRemoved();
    }
}
