// Stand-in for the HiAI NLU service's binder interface (outside code not served here): the calls
// NLUAPILocalService makes on the bound service, in the AIDL form, for a service in this process.
package com.huawei.hiai.nlu.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface INLUService extends IInterface {
    String getWordSegment(String req, INLUCallback callback) throws RemoteException;

    String getEntity(String req, INLUCallback callback) throws RemoteException;

    String getChatNlpResult(String req, INLUCallback callback) throws RemoteException;

    int systemInit() throws RemoteException;

    /** Base of a service implementation; its binder is handed to the client on binding. */
    abstract class Stub extends Binder implements INLUService {
        private static final String DESCRIPTOR = "com.huawei.hiai.nlu.service.INLUService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind the binder, or null when the binder carries none. */
        public static INLUService asInterface(IBinder binder) {
            // A foreign binder gives null here, where an AIDL Stub returns a Proxy.
            return binder == null ? null : (INLUService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
