package com.huawei.contentsensor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for com.huawei.contentsensor.IImeListener (the content sensor service's callback interface, outside
 * code not served here): the callbacks the input method implements, and a local Stub to implement them on.
 */
public interface IImeListener extends IInterface {
    /**
     * The dialogue text on screen, as JSON.
     */
    void onResult(String result) throws RemoteException;

    void onNotify() throws RemoteException;

    /**
     * Lacks an AIDL Stub's onTransact, so only in-process calls arrive.
     */
    abstract class Stub extends Binder implements IImeListener {
        private static final String DESCRIPTOR = "com.huawei.contentsensor.IImeListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
