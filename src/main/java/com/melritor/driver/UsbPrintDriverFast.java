/*
 * USB driver variant with its own cast-or-create factory; its constructor sets the same 500 ms
 * poll budget.
 */
package com.melritor.driver;

public class UsbPrintDriverFast extends UsbPrintDriver {

    public static UsbPrintDriverFast asUsbFastDriver(BasePrinterDriver driver) {
        if (driver != null && (driver instanceof UsbPrintDriverFast)) {
            return (UsbPrintDriverFast) driver;
        }
        return new UsbPrintDriverFast();
    }

    public UsbPrintDriverFast() {
        timeoutMs = 500;
    }

}
