/*
 * Prints bitmaps through a bound remote printer service instead of a raw byte transport. Callers
 * first call bindPrinterService, and the ServiceConnection they supply must pass the bound service
 * to setPrinterService; until then printBitmap returns false. The inherited text and byte hooks
 * send nothing and return false.
 */
package com.melritor.driver;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.RemoteException;

import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.util.AppUtils;
import com.obnovia.printerservice.PrinterCallback;
import com.obnovia.printerservice.PrinterService;

public class ObnoviaPrinterDriver extends BasePrinterDriver {
    private static ObnoviaPrinterDriver instance;
    private PrinterService printerService;

    /**
     * Creates the single instance on first call and returns the same object afterwards.
     */
    public static ObnoviaPrinterDriver getInstance() {
        if (instance == null) {
            instance = new ObnoviaPrinterDriver();
        }
        return instance;
    }

    /**
     * Returns true only when a service is already set; otherwise it starts an asynchronous bind by
     * package and action and returns false, so false does not mean the bind failed.
     */
    public boolean bindPrinterService(ServiceConnection pPrintServiceConnection) {
        if (printerService != null)
            return true;
        Intent intent = new Intent();
        intent.setPackage("com.obnovia.printerservice");
        intent.setAction("com.obnovia.printerservice.IPrinterService");
        App.getInstance().bindService(intent, pPrintServiceConnection, Context.BIND_AUTO_CREATE);
        return false;
    }

    public void setPrinterService(PrinterService pPrinterService) {
        printerService = pPrinterService;
    }

    @Override
    public boolean sendText(String pLabelCommand) {
        return false;
    }

    @Override
    public boolean sendBytes(byte[] pData) {
        return false;
    }

    /**
     * Sends no cut command and only pauses the calling thread for several seconds, which spaces
     * out copies in printBitmap.
     */
    @Override
    public void cutPaper() {
        try {
            if (AppUtils.getModel().contains("")) {
                Thread.sleep(7000);
            } else {
                Thread.sleep(5000);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public boolean printBitmap(Bitmap bitmap, boolean openDrawer, int paperWidth, int copies, int density) {
        if (printerService == null)
            return false;
        try {
            for (int i = 0; i < copies; i++) {
                printerService.printBitmap(bitmap, null);
                printerService.sendCommand(0x0F, new PrinterCallback.PrinterCallbackStub() {
                    @Override
                    public void onResult(int i, String msg) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onProgress(long hasDoneSize, long totalSize) {
                    }
                });
                cutPaper();
            }
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

}
