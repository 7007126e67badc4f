/*
 * Singleton printer driver that passes cut, drawer, text and raw-byte requests to a bound woyou
 * service interface. bindWoyouService asks the application context to bind when no interface is
 * held, and setService stores the interface. Each print method catches any exception from its
 * call, prints the stack trace and drops the stored interface, so the next bindWoyouService call
 * binds again; sendText and sendBytes then return false.
 */
package com.melritor.driver;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.norrevik.fabikds.app.App;

import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * 通过 woyou 打印服务打印
 */
public class WoyouServiceDriver extends BasePrinterDriver {
    private static WoyouServiceDriver instance;
    private IWoyouService service;

    /**
     * Creates the single instance on the first call; later calls return that same object.
     */
    public static WoyouServiceDriver getInstance() {
        if (instance == null) {
            instance = new WoyouServiceDriver();
        }
        return instance;
    }


    /**
     * Returns true only when an interface is already held; otherwise it sends a bind request with
     * auto-create and returns false at once, without waiting for the connection.
     */
    public boolean bindWoyouService(final ServiceConnection connService) {
        if (service != null) {
            return true;
        } else {
            Intent intent = new Intent();
            intent.setPackage("woyou.aidlservice.jiuiv5");
            intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
            App.getInstance().bindService(intent, connService, Context.BIND_AUTO_CREATE);
            return false;
        }
    }

    public void setService(IWoyouService service) {
        this.service = service;
    }

    @Override
    public void cutPaper() {
        try {
            service.cutPaper(null);

        } catch (Exception e) {

            e.printStackTrace();

            service = null;

        }
        try {
            // Blocks the calling thread for five seconds after the cut, whether or not the cut
            // call succeeded.
            Thread.sleep(5000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openCashDrawer() {
        try {
            service.openDrawer(null);
        } catch (Exception e) {
            e.printStackTrace();
            service = null;
        }

    }

    @Override
    public boolean sendText(String text) {
        boolean result = true;
        try {
            // With no interface set, this line throws inside the try and takes the same path as a
            // failed call, giving false.
            service.printText(text, null);

        } catch (Exception e) {
            e.printStackTrace();
            service = null;
            result = false;

        }
        return result;
    }

    @Override
    public boolean sendBytes(byte[] data) {
        boolean result = true;
        try {
            service.sendRAWData(data, null);

        } catch (Exception e) {
            e.printStackTrace();
            service = null;
            result = false;

        }
        return result;
    }
}
