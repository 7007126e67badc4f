/*
 * Prints over a raw TCP socket. connect2 opens the socket with a 5 s timeout, wraps its streams,
 * sets the inherited state to 1 and runs onConnected, which resets the printer. Writes go through
 * writeRaw, which flushes each buffer and records the write time that isStale reads.
 * waitPrintReady and waitForBatchDone poll the input stream until replies stop or a poll budget
 * runs out. An I/O error in either calls disconnect, which closes the socket and sets state to 0.
 */
package com.melritor.driver;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norrevik.fabikds.util.AppLogger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class WifiPrintDriver extends BasePrinterDriver {
    private byte waitFlag;

    protected final String className = getClass().getName();

    public Socket socket = null;

    public DataOutputStream output = null;

    public DataInputStream input = null;

    /**
     * -1 until the first successful write, which makes isStale true before anything is written.
     */
    private long lastWriteTime = -1;
    /**
     * Kept after disconnect, so isConnectedTo still matches the last host while state is 0.
     */
    private String connectedHost;
    private Handler handler;

    /**
     * Returns the given driver when it is already a WifiPrintDriver, including
     * WifiPrintDriverFast, otherwise a new unconnected instance.
     */
    public static WifiPrintDriver asWifiDriver(BasePrinterDriver driver) {
        if (driver != null && (driver instanceof WifiPrintDriver))
            return (WifiPrintDriver) driver;
        else
            return new WifiPrintDriver();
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

    private synchronized void setConnectionState(int state) {
        // Only states 1 and 0 post a handler message.
        AppLogger.logVerbose(this.className, "setState() " + this.state + " -> " + state);
        this.state = state;

        switch (state) {
            case 1:
                this.sendStateMessage(32, 19);
                break;

            case 0:
                this.sendStateMessage(33, 16);
                break;
        }
    }

    /**
     * Flushes after every buffer so data leaves at once, and stamps lastWriteTime. On IOException
     * the socket is closed and state drops to 0, so later writes return false without touching the
     * stream.
     */
    private boolean writeRaw(byte[] buffer) {
        try {
            this.output.write(buffer);
            output.flush();
            lastWriteTime = System.currentTimeMillis();
            return true;
        } catch (IOException e) {
            AppLogger.logError(this.className, "Exception during write", e);
            this.disconnect();
            return false;
        }
    }


    @Override
    public void waitPrintReady() {
        AppLogger.logDebug(className, "BEGIN waitPrintReady ");
        try {
            // The empty write flushes the stream and refreshes lastWriteTime.
            sendBytes(new byte[]{});
            waitFlag = 0;
            int k = 0;
            int check = 0;
            boolean reverseFeedBack = false;
            // Polls every pollIntervalMs. Once any reply has arrived, 30 silent polls in a row end
            // the wait, and each reply resets both counters. With 1000 ms and 30 ms, k > 33 ends
            // the wait after 34 silent polls when the printer never answers.
            do {
                Thread.sleep(pollIntervalMs);
                if (input.available() == 0) {
                    if (reverseFeedBack) check++;
                    if (check >= 30) {
                        AppLogger.logInfo(className, "Check waitPrintReady to finish " + k);
                        break;
                    }
                } else {
                    reverseFeedBack = true;
                    byte[] buffer = new byte[50];
                    // Reads up to 50 bytes; the reply is only logged and is not interpreted.
                    int readCount = input.read(buffer);
                    String response = new String(buffer, StandardCharsets.UTF_8);
                    AppLogger.logInfo(className, "state  waitPrintReady print " + k + "/ " + response);
                    k = 0;
                    check = 0;
                }

                k++;
                if (k > timeoutMs / pollIntervalMs) {
                    AppLogger.logInfo(className, "Time  waitPrintReady out");
                    break;
                }
            } while (true);
        } catch (IOException e) {
            AppLogger.logError(this.className, "disconnected", e);
            this.disconnect();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }



    /**
     * Stale means not connected, or more than 30000 ms since the last successful write; a
     * connection idle for 31 s counts as stale even if the socket is still open.
     */
    public boolean isStale() {
        if (state != 1) {
            return true;
        }
        if (System.currentTimeMillis() - lastWriteTime > 30000) {
            AppLogger.logVerbose(className, "Time too late ");
            return true;
        }
        return false;
    }

    /**
     * Closes any previous socket first. A connect failure or a timeout within 5000 ms posts a
     * failure flag and returns false. On success, state is set to 1 before onConnected, so the
     * reset bytes pass the state checks in writeBytes and initPrinter.
     */
    public boolean connect2(String pHost, int pPort) {
        if (this.socket != null) {
            try {
                this.socket.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            this.socket = null;
        }

        boolean flag = false;
        try {
            this.socket = new Socket();
            this.socket.connect(new InetSocketAddress(pHost, pPort), 5000);

            if (this.socket != null) {
                this.output = new DataOutputStream(this.socket.getOutputStream());
                this.input = new DataInputStream(this.socket.getInputStream());
                this.connectedHost = pHost;
                this.setConnectionState(1);
                this.onConnected();
                flag = false;
                AppLogger.logVerbose(this.className, "Conectede wifi " + pHost);
            } else {
                this.output = null;
                this.input = null;
                AppLogger.logVerbose(this.className, "Conectede fail");
                flag = true;
            }
        } catch (IOException e1) {
            this.sendFlagMessage(33);
            AppLogger.logVerbose(this.className, "Conectede fail");
            return false;
        }

        if (flag) {
            this.disconnect();
            return false;
        } else {
            this.sendFlagMessage(34);
            return true;
        }

    }

    public boolean writeText(String pMessageText) {
        if (this.state != 1)
            return false;

        byte[] buffer = null;
        try {
            // Encodes with the inherited charsetName, UTF-8 by default.
            buffer = pMessageText.getBytes(this.charsetName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return this.writeRaw(buffer);
    }

    public boolean writeBytes(byte[] pByteArray) {
        if (this.state != 1)
            return false;
        return this.writeRaw(pByteArray);
    }

    public boolean isConnectedTo(String pHost) {
        if (this.connectedHost != null) {
            return this.connectedHost.equals(pHost);
        }
        else
            return false;
    }

    /**
     * Runs right after connecting and sends three NUL bytes, a 100 ms pause, then ESC @.
     */
    protected void onConnected() {
        this.resetPrinter();
    }

    @Override
    public boolean sendText(String pLabelCommand) {
        return this.writeText(pLabelCommand);
    }

    @Override
    public boolean sendBytes(byte[] pData) {
        return this.writeBytes(pData);
    }

    public WifiPrintDriver() {
        // Starts disconnected with a 1000 ms poll budget.
        this.state = 0;
        this.timeoutMs = 1000;
    }


    @Override
    public boolean waitForBatchDone(ArrayList all_printPageSetByteArr) {
        AppLogger.logDebug(className, "BEGIN mConnectedThread");
        try {
            sendBytes(new byte[]{});
            waitFlag = 0;
            int k = 0;
            int check = 0;
            boolean reverseFeedBack = false;
            do {
                Thread.sleep(20);
                if (all_printPageSetByteArr.size() > 1) {
                    AppLogger.logInfo(className, "add them");
                    break;
                }

                if (input.available() == 0) {
                    if (reverseFeedBack) check++;
                    if (check >= 400) {
                        this.disconnect();
                        AppLogger.logInfo(className, "Check to finish " + k + "/ " + all_printPageSetByteArr.size());
                        break;
                    }
                } else {
                    reverseFeedBack = true;
                    byte[] buffer = new byte[50];
                    int readCount = input.read(buffer);
                    String response = new String(buffer, StandardCharsets.UTF_8);
                    AppLogger.logInfo(className, "state print " + k + "/ " + response);
                    k = 0;
                    check = 0;
                }
                k++;
                if (k > 600) {
                    AppLogger.logInfo(className, "Time out");
                    this.disconnect();
                    break;
                }
            } while (true);
        } catch (IOException e) {
            AppLogger.logError(this.className, "disconnected", e);
            this.disconnect();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return true;
    }


    @Override
    public synchronized void disconnect() {
        AppLogger.logVerbose(className, "================stop========>");
        try {
            // A null socket throws here and the error is only printed, so disconnect can be
            // repeated; the streams stay assigned, but state 0 blocks writes.
            socket.close();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        this.socket = null;
        this.setConnectionState(0);
    }

}
