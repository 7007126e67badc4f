/*
 * Shared base for receipt renderers: it turns an HTML render request into a bitmap by polling an
 * offscreen engine, and it holds page-layout rules read from the printer's extra data. Subclasses
 * pace their output with calculateLinesPerPage, isPageBreak and waitBetweenPages, and label each
 * page with formatPageTitle. renderToBitmap sleeps and then blocks on a task run by the main
 * looper, so it must be called off the main thread.
 */
package com.norrevik.fabikds.service.printer.baserendeer;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.model.sale.Sale;
import com.norrevik.fabikds.util.AppLogger;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import printer.model.PrinterDevice;

public class BasePrintRenderer {
    public static int defaultPaddingTop;
    public static int defaultPaddingBottom;
    public int paddingTop;
      public int paddingBottom;
    private long timeoutMillis;
    protected int pageNumber;
    private int attempts;

    private void pause() {
        try {
            Thread.sleep(30L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    protected int calculateLinesPerPage(PrinterDevice printer) {
        long delayMultiplier = printer.getExtraData().getTimeDelayCommand();

        int linesPerPage;
        // Values above 100 are divided by 100 with the fraction dropped, so 750 gives 7 and 150
        // gives 1; 100 or less gives 5.
        if (delayMultiplier > 100L) {
            linesPerPage = (int) delayMultiplier / 100;
        } else {
            linesPerPage = 5;
        }

        return linesPerPage;
    }

    protected String formatPageTitle(Sale sale, int mode, String title, int pageNo, int totalPages) {
        if (!TextUtils.isEmpty(sale.getFoodbookOrderId())) {
            // Mode 1 or 3 adds the order id from getFoodbookOrderId when one exists; without one,
            // mode 2 or 3 puts the sale note before the title instead. With title T on page 2 of
            // 3, any other mode yields "T - (2/3)".
            return (mode == 1 || mode == 3) ? title +" - "+ sale.getFoodbookOrderId() + " - (" +  pageNo + "/" + totalPages + ")" : title + " - (" + pageNo + "/" + totalPages + ")";
        } else {
            return (mode == 2 || mode == 3) ? sale.getSaleNote() + " / " + title + "(" + pageNo + "/" + totalPages + ")</br>" : title + " - (" + pageNo + "/" + totalPages + ")";
        }
    }

    protected boolean isPageBreak(PrinterDevice printer) {
        int breakEvery = printer.getExtraData().getTotalFeedInDelay();
        // The interval is held between 1 and 10: zero or negative becomes 5 and anything above 10
        // becomes 10, so with an interval of 4, pages 4 and 8 break.
        if (breakEvery <= 0) {
            breakEvery = 5;
        }

        if (breakEvery > 10) {
            breakEvery = 10;
        }

        return this.pageNumber % breakEvery == 0;
    }

    protected void waitBetweenPages(int delaySeconds) {
        try {
            AppLogger.logVerbose("PrinterBussines", "pendtime .... " + delaySeconds);
            // The argument counts 100 ms units, so 5 waits 500 ms; an interrupt is logged and the
            // wait simply ends early.
            Thread.sleep(delaySeconds * 100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        AppLogger.logVerbose("PrinterBussines", "finish pending");
    }

    protected Bitmap renderToBitmap(RenderRequest request) {
        AppLogger.logVerbose("PrinterBussines", "render start ");
        long startTime = System.currentTimeMillis();
        this.attempts = 0;
        this.timeoutMillis = request.getTimeoutMillis();
        // The timeout is capped at 30 s whatever the request asks for.
        if (this.timeoutMillis > 30000L) {
            this.timeoutMillis = 30000L;
        }

        HtmlBitmapRenderer engine = new HtmlBitmapRenderer(App.getInstance());
        engine.load(request);
        this.attempts = 0;

        // Polls every 30 ms, and the attempt count times 30 bounds the wait. A 3000 ms timeout
        // allows about 100 polls. On timeout the engine is not released and null is returned, as
        // it is when the thread is interrupted, so callers must handle null.
        do {
            ++this.attempts;
            this.pause();
            if (engine.isReady()) {
                // The WebView is drawn on the main thread, where it was built and measured.
                FutureTask<Bitmap> capture = new FutureTask<>(engine::captureBitmap);
                new Handler(Looper.getMainLooper()).post(capture);
                Bitmap bmp;
                try {
                    // get blocks this thread until the main looper has run the capture.
                    bmp = capture.get();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                } catch (ExecutionException e) {
                    // A failure inside captureBitmap surfaces as an unchecked exception that
                    // carries the original cause.
                    throw new IllegalStateException(e.getCause());
                }
                long duration = System.currentTimeMillis() - startTime;
                AppLogger.logVerbose("PrinterBussines", "render Succes " + duration + "/ " + bmp.getHeight());
                engine.release();
                return bmp;
            }
        } while (this.attempts * 30L <= this.timeoutMillis);

        AppLogger.logVerbose("PrinterBussines", "render timeout");
        return null;
    }

    public BasePrintRenderer() {
        // Instance padding is copied from the static defaults at construction, so changing the
        // statics later leaves existing renderers unchanged.
        this.paddingTop = defaultPaddingTop;
        this.paddingBottom = defaultPaddingBottom;
        this.timeoutMillis = 30000L;
        this.pageNumber = 1;
    }
}
