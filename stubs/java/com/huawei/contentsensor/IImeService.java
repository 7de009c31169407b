package com.huawei.contentsensor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for com.huawei.contentsensor.IImeService (the content sensor service, outside code not served here):
 * the two calls the input method makes, and a Stub whose asInterface gives the service behind a local binder;
 * no content sensor runs on this machine, so a foreign binder gives null.
 */
public interface IImeService extends IInterface {
    void registerImeCallback(IImeListener listener) throws RemoteException;

    void requestContent(int type) throws RemoteException;

    abstract class Stub extends Binder implements IImeService {
        private static final String DESCRIPTOR = "com.huawei.contentsensor.IImeService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IImeService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // An AIDL Stub would wrap such a binder in a Proxy.
            return local instanceof IImeService ? (IImeService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
