/*
 * Binder callback interface through which a print service reports a result code and message,
 * progress as current and total counts, and completion. PrinterCallbackStub is the receiving side:
 * a local implementation registers itself under the descriptor, and onTransact turns each incoming
 * transaction code into a call on the matching method. asInterface turns a binder into a
 * PrinterCallback, giving the local object when the binder lives in this process and a Proxy
 * otherwise.
 */
package com.obnovia.printerservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PrinterCallback extends IInterface {
    void onResult(int resultCode, String resultMessage);

    void onComplete();

    void onProgress(long current, long total);

    abstract class PrinterCallbackStub extends Binder implements PrinterCallback {
        public static PrinterCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof PrinterCallback))) {
                return ((PrinterCallback) iin);
            }
            return new PrinterCallbackStub.Proxy(obj);
        }

        private static final String DESCRIPTOR = "com.obnovia.printerservice.IPrinterCallback";

        /**
         * Codes run result, progress, complete, which differs from the declaration order; the
         * sender must use the same numbers, for example onProgress is FIRST_CALL_TRANSACTION + 1,
         * which is 2.
         */
        static final int TRANSACTION_onResult = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onProgress = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onComplete = (IBinder.FIRST_CALL_TRANSACTION + 2);

        /**
         * Attaching under the descriptor makes queryLocalInterface return this object, which
         * asInterface uses to skip the Proxy in-process.
         */
        public PrinterCallbackStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each callback case checks the interface token, reads arguments in the order the sender
         * wrote them and writes nothing to reply; codes not matched go to Binder's default
         * handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onResult: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onResult(data.readInt(), data.readString());
                    return true;
                }
                case TRANSACTION_onProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onProgress(data.readLong(), data.readLong());
                    return true;
                }
                case TRANSACTION_onComplete: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onComplete();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        // 代理不转发回调方法，调用时抛出异常
        private static class Proxy implements com.obnovia.printerservice.PrinterCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public void onResult(int resultCode, String resultMessage) {
                throw new UnsupportedOperationException();
            }

            public void onComplete() {
                throw new UnsupportedOperationException();
            }

            public void onProgress(long current, long total) {
                throw new UnsupportedOperationException();
            }

        }
    }
}
