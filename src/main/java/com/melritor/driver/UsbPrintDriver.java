/*
 * Drives a USB printer by claiming interface 0 of a device and writing bulk transfers to its OUT
 * endpoint. setUsbManager must be called before connect. connect picks the endpoints, sets
 * currentState to 1 and remembers the device. Each write checks currentState before bulkWrite
 * splits the data into 16 KiB chunks, and waitPrintReady reads the IN endpoint, when there is one,
 * to pace large rasters. disconnect releases the interface, forgets the device and sets
 * currentState back to 0.
 */
package com.melritor.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norrevik.fabikds.util.AppLogger;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class UsbPrintDriver extends BasePrinterDriver {
    private final String usbLogTag = "HsUsbPrintDriver";
    /**
     * 1 after a successful connect, 0 at first and after disconnect.
     */
    private int currentState;
    private UsbManager usbManager;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbDevice device;
    private UsbEndpoint inEndpoint;
    private UsbEndpoint outEndpoint;

    private String encodingName = "UTF-8";

    /**
     * While this is null, sendFlagMessage and sendStateMessage post nothing.
     */
    private Handler handler;

    private void forgetDevice() {
        this.device = null;
    }

    /**
     * Returns the given driver when it is already a UsbPrintDriver, including UsbPrintDriverFast,
     * otherwise a new unconnected instance, so an existing connection is kept.
     */
    public static UsbPrintDriver asUsbDriver(BasePrinterDriver driver) {
        if (driver != null && (driver instanceof UsbPrintDriver)) {
            return (UsbPrintDriver) driver;
        }
        return new UsbPrintDriver();
    }

    private void setupEndpoints(UsbDeviceConnection connection,
                                UsbInterface usbInterface) {
        // DriverException here is caught by connect, which then returns false.
        if (usbInterface.getEndpointCount() == 0) {
            throw new DriverException("the Usb device not endpoint!!!!!!!");
        }
        this.connection = connection;
        this.usbInterface = usbInterface;
        // Endpoint 0 is the fallback OUT endpoint; the loop replaces it with the last bulk OUT
        // endpoint found, and inEndpoint becomes the last bulk IN endpoint or keeps its earlier
        // value if there is none.
        this.outEndpoint = usbInterface.getEndpoint(0);
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endPoint = usbInterface.getEndpoint(i);
            if (endPoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (endPoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    AppLogger.logVerbose(usbLogTag, "valid end point out" + i);
                    outEndpoint = endPoint;
                }
            }
            if (endPoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (endPoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    this.inEndpoint = endPoint;
                    AppLogger.logVerbose(usbLogTag, "valid end point in" + i);
                }
            }
        }
    }

    private void sendFlagMessage(int flag) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("flag", flag);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    private void sendStateMessage(int flag, int state) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("flag", flag);
            bundle.putInt("state", state);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * Only states 1 and 0 post a handler message.
     */
    private synchronized void setPrinterState(int state) {
        this.currentState = state;
        switch (state) {
            case 1:
                this.sendStateMessage(32, 18);
                break;
            case 0:
                this.sendStateMessage(32, 16);
                break;
        }
    }

    /**
     * Sends slices of 4 * 4096 = 16384 bytes with a 3000 ms timeout each; 40000 bytes go as 16384,
     * 16384 and 7232. A negative transfer result stops the loop and makes the result false, and an
     * empty array makes no transfer and returns true.
     */
    private boolean bulkWrite(byte[] pByteArray) {
        int tempLength = 0;

        int defaultSize = 4 * 4096;
        int index = 0;
        int i = 0;
        boolean state = false;
        byte[] temp_array = null;
        while (index != pByteArray.length) {

            i = index + defaultSize;
            if (i >= pByteArray.length) i = pByteArray.length;
            temp_array = Arrays.copyOfRange(pByteArray, index, i);

            tempLength = this.connection.bulkTransfer(this.outEndpoint, temp_array, temp_array.length, 3000);
            if (tempLength < 0) break;
            index = i;
        }
        if (tempLength >= 0) state = true;

        return state;
    }

    @Override
    public void waitPrintReady() {
        // Without a bulk IN endpoint there is nothing to poll, so batches are not paced.
        if (inEndpoint == null) {
            return;
        }
        byte[] curCmd = new byte[]{};
        AppLogger.logDebug(usbLogTag, "BEGIN waitPrintReady " + new String(curCmd, StandardCharsets.UTF_8));
        try {
            sendBytes(curCmd);

            int k = 0;

            do {
                Thread.sleep(pollIntervalMs);
                byte[] inBuff = new byte[20];
                // Each poll sleeps pollIntervalMs, then reads up to 20 bytes with a 5 ms timeout,
                // and any byte received ends the wait. With 500 ms and 30 ms the loop gives up
                // after 17 silent polls, about 0.5 to 0.6 s.
                int ret = connection.bulkTransfer(inEndpoint, inBuff, inBuff.length, 5);
                String response = new String(inBuff, StandardCharsets.UTF_8);
                if (ret > 0) {
                    AppLogger.logInfo(usbLogTag, "Done");
                    return;
                }
                k++;
                if (k > timeoutMs / pollIntervalMs) break;
            } while (true);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public boolean isNotConnected() {
        return this.currentState != 1;
    }


    public boolean writeText(String pData) {
        if (this.currentState != 1) return false;

        byte[] pByteArray = null;
        try {
            // Uses encodingName, UTF-8, not the inherited charsetName.
            pByteArray = pData.getBytes(this.encodingName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return this.bulkWrite(pByteArray);
    }

    public boolean writeBytes(byte[] pData) {
        if (this.currentState != 1) return false;
        return this.bulkWrite(pData);
    }

    /**
     * Any exception, including a missing UsbManager or an interface without endpoints, yields
     * false without a handler message.
     */
    public boolean connect(UsbDevice device) {
        try {
            if (this.usbManager == null) {
                throw new DriverException(
                        "the UsbManager has not been set,please invoke setUsbManager mothod to set UsbManager");
            }
            UsbInterface usbInterface = device.getInterface(0);
            UsbDeviceConnection connection = this.usbManager
                    .openDevice(device);
            if (connection != null) {
                // Passing true forces the claim, detaching any kernel driver bound to the
                // interface.
                if (connection.claimInterface(usbInterface, true)) {
                    this.setupEndpoints(connection, usbInterface);
                    sendFlagMessage(34);
                    this.setPrinterState(1);
                    AppLogger.logDebug(usbLogTag, "Connect to device.");
                    // device is stored last, so isConnectedTo stays false until the connect has
                    // fully succeeded.
                    this.device = device;
                    return true;
                } else {
                    AppLogger.logDebug(usbLogTag, "Cannot connect to device.");
                    connection.close();
                    sendFlagMessage(33);
                    return false;
                }

            } else {
                sendFlagMessage(33);
                AppLogger.logDebug(usbLogTag, "Cannot connect to device.2");
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Matches by UsbDevice.getDeviceName and is false while no device is remembered.
     */
    public boolean isConnectedTo(UsbDevice device) {
        if (this.device != null) {
            AppLogger.logVerbose(this.usbLogTag, "Device curent " + this.device.getDeviceName());
            return this.device.getDeviceName().equals(device.getDeviceName());
        } else {
            return false;
        }

    }

    public void setUsbManager(UsbManager pUsbManager) {
        this.usbManager = pUsbManager;
    }


    @Override
    public boolean sendText(String pLabelCommand) {
        return this.writeText(pLabelCommand);
    }

    @Override
    public boolean sendBytes(byte[] pData) {
        return this.writeBytes(pData);
    }

    @Override
    public synchronized void disconnect() {
        // Releases and closes only if a connection was ever opened; currentState still returns to
        // 0, which blocks further writes.
        if (this.connection != null) {
            this.connection.releaseInterface(this.usbInterface);
            this.connection.close();
        }
        this.forgetDevice();
        this.setPrinterState(0);
    }

    public UsbPrintDriver() {
        currentState = 0;
        // Halves the inherited 1000 ms budget used by waitPrintReady.
        timeoutMs = 500;
    }

}
