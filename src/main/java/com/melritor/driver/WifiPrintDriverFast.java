/*
 * Wi-Fi variant that skips the connect-time reset; its 50 ms budget ends an unanswered
 * waitPrintReady after two 30 ms polls.
 */
package com.melritor.driver;

public class WifiPrintDriverFast extends WifiPrintDriver {

    public static WifiPrintDriverFast asWifiFastDriver(BasePrinterDriver driver) {
        if (driver != null && (driver instanceof WifiPrintDriverFast))
            return (WifiPrintDriverFast) driver;
        else
            return new WifiPrintDriverFast();
    }

    @Override
    protected void onConnected() {
    }

    private WifiPrintDriverFast() {
        this.timeoutMs = 50;
    }

}
