/*
 * Binder interface for a printer service, with a stub that receives calls and a proxy that sends
 * them. On the receiving side, PrinterServiceStub.onTransact matches a transaction code, checks
 * the interface token, unpacks the arguments in a fixed order, calls the local implementation and
 * writes an exception header followed by any return value. On the sending side, Proxy packs
 * arguments in that same order, makes a blocking transact call and rethrows any exception the
 * remote side reported. Callback arguments travel as binders and are turned back into
 * PrinterCallback objects through PrinterCallbackStub.asInterface.
 */
package com.obnovia.printerservice;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

public interface PrinterService extends IInterface {
    void registerCallback(PrinterCallback cb);

    void unregisterCallback(PrinterCallback cb);

    void init();

    /**
     * Along with printBitmap, the only methods that declare RemoteException, which lets a failed
     * transact or a rethrown remote exception from Proxy reach the caller.
     */
    void sendCommand(int cmd, PrinterCallback cb) throws RemoteException;
    void printTextCallback(String text, PrinterCallback cb);

    void printTextWithStyle(String text, Map style, PrinterCallback cb);

    void printTable(String[] headers, List rows, PrinterCallback cb);

    void printBitmap(Bitmap bitmap, PrinterCallback cb) throws RemoteException;

    void printBitmapWithStyle(Bitmap bitmap, Map style, PrinterCallback cb);

    void printTextEx(String text, int fontSize, int align, int bold, boolean encrypt, PrinterCallback cb);

    void printBarcode(String data, int symbology, int lineHeight, PrinterCallback cb);

    void setPrintMode(int mode, PrinterCallback cb);

    void sendRawData(byte[] data, PrinterCallback cb);

    int getPrinterStatus(PrinterCallback cb);

    boolean isPrinterReady(PrinterCallback cb);

    String getPrinterSerialNo();

    String getPrinterModel();


    /**
     * Abstract base for the service side: a subclass implements the PrinterService methods and
     * onTransact routes incoming binder calls to them.
     */
    abstract class PrinterServiceStub extends Binder implements PrinterService {

        private static final String DESCRIPTOR = "com.obnovia.printerservice.IPrinterService";

        /**
         * Registering this object under DESCRIPTOR lets asInterface find it through
         * queryLocalInterface when caller and service share a process.
         */
        public PrinterServiceStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local stub when the binder belongs to this process,
         * and otherwise a Proxy that marshals calls through the binder.
         */
        public static PrinterService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof PrinterService))) {
                return ((PrinterService) iin);
            }
            return new PrinterServiceStub.Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }


        /**
         * Codes do not follow declaration order: init, serial number and model take offsets 0 to
         * 2, the callback pair 3 and 4, then sendCommand through isPrinterReady 5 to 16. Both
         * sides must agree; with FIRST_CALL_TRANSACTION being 1, sendCommand travels as code 6.
         */
        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 3);

        static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 4);

        static final int TRANSACTION_init = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_getPrinterSerialNo = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_getPrinterModel = (IBinder.FIRST_CALL_TRANSACTION + 2);

        static final int TRANSACTION_sendCommand = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_printTextCallback = (IBinder.FIRST_CALL_TRANSACTION + 6);

        static final int TRANSACTION_printTextWithStyle = (IBinder.FIRST_CALL_TRANSACTION + 7);

        static final int TRANSACTION_printTable = (IBinder.FIRST_CALL_TRANSACTION + 8);

        static final int TRANSACTION_printBitmap = (IBinder.FIRST_CALL_TRANSACTION + 9);

        static final int TRANSACTION_printBitmapWithStyle = (IBinder.FIRST_CALL_TRANSACTION + 10);

        static final int TRANSACTION_printTextEx = (IBinder.FIRST_CALL_TRANSACTION + 11);

        static final int TRANSACTION_printBarcode = (IBinder.FIRST_CALL_TRANSACTION + 12);

        static final int TRANSACTION_setPrintMode = (IBinder.FIRST_CALL_TRANSACTION + 13);

        static final int TRANSACTION_sendRawData = (IBinder.FIRST_CALL_TRANSACTION + 14);

        static final int TRANSACTION_getPrinterStatus = (IBinder.FIRST_CALL_TRANSACTION + 15);

        static final int TRANSACTION_isPrinterReady = (IBinder.FIRST_CALL_TRANSACTION + 16);


        /**
         * Each case reads fields in exactly the order the sender wrote them, so adding or
         * reordering a parameter needs the same change on both sides; a mismatch misreads every
         * later field.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the descriptor query with this interface's name, with no exception
                // header.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    // enforceInterface throws a SecurityException when the token written by the
                    // caller does not name this interface.
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder gives a null callback; a binder from another process becomes a
                    // PrinterCallbackStub.Proxy, whose callback methods throw
                    // UnsupportedOperationException when invoked.
                    this.registerCallback(PrinterCallback.PrinterCallbackStub.asInterface(data.readStrongBinder()));
                    // writeNoException marks success in the reply so the caller's readException
                    // returns normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    this.unregisterCallback(PrinterCallback.PrinterCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_init: {
                    data.enforceInterface(DESCRIPTOR);
                    this.init();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPrinterSerialNo: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getPrinterSerialNo();
                    reply.writeNoException();
                    // The result string follows the no-exception header, so a reader must call
                    // readException before readString.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getPrinterModel: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getPrinterModel();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_sendCommand: {
                    data.enforceInterface(DESCRIPTOR);
                    this.sendCommand(data.readInt(), PrinterCallback.PrinterCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_printTextCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    this.printTextCallback(data.readString(), PrinterCallback.PrinterCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_printTextWithStyle: {
                    data.enforceInterface(DESCRIPTOR);
                    // The style map is read with this class's loader, which is used to rebuild any
                    // Parcelable or Serializable values inside it.
                    this.printTextWithStyle(data.readString(), data.readHashMap(this.getClass().getClassLoader()), PrinterCallback.PrinterCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_printTable: {
                    data.enforceInterface(DESCRIPTOR);
                    // The headers array and then the rows list are read, the list using the same
                    // class loader as the style maps, before the callback binder.
                    this.printTable(data.createStringArray(), data.readArrayList(this.getClass().getClassLoader()), PrinterCallback.PrinterCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_printBitmap: {
                    data.enforceInterface(DESCRIPTOR);
                    Bitmap _arg0;
                    // A leading int says whether a bitmap follows: 0 passes null without reading
                    // more, any other value makes Bitmap.CREATOR read the bitmap from the
                    // following bytes.
                    if ((0 != data.readInt())) {
                        _arg0 = Bitmap.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.printBitmap(_arg0, PrinterCallback.PrinterCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_printBitmapWithStyle: {
                    data.enforceInterface(DESCRIPTOR);
                    Bitmap _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = Bitmap.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.printBitmapWithStyle(_arg0, data.readHashMap(this.getClass().getClassLoader()), PrinterCallback.PrinterCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_printTextEx: {
                    data.enforceInterface(DESCRIPTOR);
                    // Three ints give size, alignment and bold in that order, and the boolean
                    // travels as an int where any non-zero value means true.
                    this.printTextEx(data.readString(), data.readInt(), data.readInt(), data.readInt(), (0 != data.readInt()), PrinterCallback.PrinterCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_printBarcode: {
                    data.enforceInterface(DESCRIPTOR);
                    this.printBarcode(data.readString(), data.readInt(), data.readInt(), PrinterCallback.PrinterCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setPrintMode: {
                    data.enforceInterface(DESCRIPTOR);
                    this.setPrintMode(data.readInt(), PrinterCallback.PrinterCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendRawData: {
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray reads a length followed by that many bytes, and yields null
                    // when the sender wrote a null array.
                    this.sendRawData(data.createByteArray(), PrinterCallback.PrinterCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPrinterStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getPrinterStatus(PrinterCallback.PrinterCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_isPrinterReady: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isPrinterReady(PrinterCallback.PrinterCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    // The boolean result goes out as an int, 1 for true and 0 for false, and the
                    // sender's side must read it back the same way.
                    int ival = (_result ? 1 : 0);
                    reply.writeInt(ival);
                    return true;
                }
            }
            // Codes not matched above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        // 代理只转发 sendCommand 和 printBitmap，其余方法调用时抛出异常
        private static class Proxy implements com.obnovia.printerservice.PrinterService {
            /**
             * Binder of the remote service; every forwarded call transacts on it and asBinder
             * hands it back.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Packs the token, the command and the callback's binder, waits for the reply, then
             * rethrows any exception the service wrote.
             */
            public void sendCommand(int cmd, PrinterCallback cb) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(cmd);
                    // A null callback goes out as a null binder, which the stub turns back into a
                    // null PrinterCallback.
                    _data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
                    // Flag 0 makes the call two-way, so this thread blocks until the service has
                    // run sendCommand and replied.
                    mRemote.transact(TRANSACTION_sendCommand, _data, _reply, 0);
                    // Rethrows an exception the service recorded in the reply; after the stub's
                    // writeNoException it only reads the header and returns.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void printBitmap(Bitmap bitmap, PrinterCallback cb) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the same 1 or 0 presence flag the stub's printBitmap case reads
                    // before deciding whether to build a Bitmap; for example a null bitmap writes
                    // just 0 and the stub passes null on.
                    if ((bitmap != null)) {
                        _data.writeInt(1);
                        bitmap.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
                    mRemote.transact(TRANSACTION_printBitmap, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void registerCallback(PrinterCallback cb) {
                throw new UnsupportedOperationException();
            }

            public void unregisterCallback(PrinterCallback cb) {
                throw new UnsupportedOperationException();
            }

            public void init() {
                throw new UnsupportedOperationException();
            }

            public void printTextCallback(String text, PrinterCallback cb) {
                throw new UnsupportedOperationException();
            }

            public void printTextWithStyle(String text, Map style, PrinterCallback cb) {
                throw new UnsupportedOperationException();
            }

            public void printTable(String[] headers, List rows, PrinterCallback cb) {
                throw new UnsupportedOperationException();
            }

            public void printBitmapWithStyle(Bitmap bitmap, Map style, PrinterCallback cb) {
                throw new UnsupportedOperationException();
            }

            public void printTextEx(String text, int fontSize, int align, int bold, boolean encrypt, PrinterCallback cb) {
                throw new UnsupportedOperationException();
            }

            public void printBarcode(String data, int symbology, int lineHeight, PrinterCallback cb) {
                throw new UnsupportedOperationException();
            }

            public void setPrintMode(int mode, PrinterCallback cb) {
                throw new UnsupportedOperationException();
            }

            public void sendRawData(byte[] data, PrinterCallback cb) {
                throw new UnsupportedOperationException();
            }

            public int getPrinterStatus(PrinterCallback cb) {
                throw new UnsupportedOperationException();
            }

            public boolean isPrinterReady(PrinterCallback cb) {
                throw new UnsupportedOperationException();
            }

            public String getPrinterSerialNo() {
                throw new UnsupportedOperationException();
            }

            public String getPrinterModel() {
                throw new UnsupportedOperationException();
            }


        }
    }
}
