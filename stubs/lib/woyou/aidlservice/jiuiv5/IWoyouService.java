// Stand-in for woyou.aidlservice.jiuiv5.IWoyouService (the Woyou/Sunmi built-in printer's AIDL interface, not
// served): the methods the app calls. Stub.asInterface returns a service living in this process; for a binder of
// another process it returns a proxy whose calls fail with RemoteException, as this stand-in knows no wire protocol.
package woyou.aidlservice.jiuiv5;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IWoyouService extends IInterface {

    void cutPaper(ICallback callback) throws RemoteException;

    void openDrawer(ICallback callback) throws RemoteException;

    void printText(String text, ICallback callback) throws RemoteException;

    void sendRAWData(byte[] data, ICallback callback) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub it has no onTransact, so calls arriving from another process
     * reach no method; only in-process callers found through queryLocalInterface are served.
     */
    abstract class Stub extends Binder implements IWoyouService {
        private static final String DESCRIPTOR = "woyou.aidlservice.jiuiv5.IWoyouService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWoyouService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IWoyouService) {
                return (IWoyouService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IWoyouService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private static RemoteException unsupported() {
                return new RemoteException("remote " + DESCRIPTOR + " is not supported by this stand-in");
            }

            @Override
            public void cutPaper(ICallback callback) throws RemoteException {
                throw unsupported();
            }

            @Override
            public void openDrawer(ICallback callback) throws RemoteException {
                throw unsupported();
            }

            @Override
            public void printText(String text, ICallback callback) throws RemoteException {
                throw unsupported();
            }

            @Override
            public void sendRAWData(byte[] data, ICallback callback) throws RemoteException {
                throw unsupported();
            }
        }
    }
}
