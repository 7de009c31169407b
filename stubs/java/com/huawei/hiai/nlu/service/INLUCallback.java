// Stand-in for the HiAI NLU service's result callback interface (outside code not served here):
// the service hands a request's JSON result to onResult, in the AIDL form, within this process.
package com.huawei.hiai.nlu.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface INLUCallback extends IInterface {
    void onResult(String jsonResult) throws RemoteException;

    /** Base of a client callback, as NLUAPILocalService creates one per request. */
    abstract class Stub extends Binder implements INLUCallback {
        private static final String DESCRIPTOR = "com.huawei.hiai.nlu.service.INLUCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
