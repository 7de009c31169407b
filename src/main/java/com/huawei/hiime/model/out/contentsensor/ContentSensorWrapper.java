/*
 * Keeps one static binding to an external IImeService and passes the dialog text it reports to a
 * single registered listener. bindContentSensor starts the bind only when the caller holds the
 * bind permission. onServiceConnected then stores the service and registers imeListener, whose
 * onResult parses the JSON into a DialogText and forwards it through notifyListener.
 * requestContent stores the listener and asks the service for content, and the reply arrives later
 * through that callback. While no connection exists, requestContent starts binding and reports
 * null at once, so only a request made after the connection is up can get real text.
 */
package com.huawei.hiime.model.out.contentsensor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.contentsensor.IImeListener;
import com.huawei.contentsensor.IImeService;
import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.util.GsonUtil;
import com.huawei.hiime.util.Logger;

public class ContentSensorWrapper {
    private static ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the field makes the next requestContent bind again instead of calling a
            // dead binder.
            imeService = null;
            Logger.info("ContentSensorWrapper", "IImeService onServiceDisconnected.");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.info("ContentSensorWrapper", "IImeService onServiceConnected.");
            imeService = IImeService.Stub.asInterface(service);
            try {
                if (imeService != null) {
                    Logger.info("ContentSensorWrapper", "registerImeCallback.");
                    // Registration runs on every connect, so a reconnected service gets the
                    // callback again.
                    imeService.registerImeCallback(imeListener);
                }
            } catch (RemoteException remoteException) {
                Logger.error("ContentSensorWrapper", "registerImeCallback RemoteException : " + remoteException);
            }
        }
    };

    private static IImeService imeService;

    private static IImeListener imeListener = new com.huawei.contentsensor.IImeListener.Stub() {

        @Override
        public void onResult(String result) throws RemoteException {
            Logger.info("ContentSensorWrapper", "content sensor result callback");
            // The JSON result becomes a DialogText, and the stored listener is called on the
            // thread that delivered this callback.
            DialogText dialogText = GsonUtil.fromJson(result, DialogText.class);
            notifyListener(dialogText);
        }

        @Override
        public void onNotify() throws RemoteException {

        }

    };

    /**
     * Holds the last listener passed to requestContent. Each call replaces it, so replies to
     * earlier requests also go to the newest listener.
     */
    private static IContentSensorListener contentSensorListener;

    public static void bindContentSensor(Context context) {
        if (context == null || context.checkSelfPermission("com.huawei.contentsensor.BIND_CONTENTSENSOR_PERMISSION") != PackageManager.PERMISSION_GRANTED) {
            Logger.error("ContentSensorWrapper", "bindService context is null or contentsensor permission is denied.");
            return;
        }

        Intent intent = new Intent();
        intent.setAction("huawei.intent.action.IME_SERVICE");
        intent.setPackage("com.huawei.contentsensor");
        // BIND_AUTO_CREATE creates the service if needed. A false return means the bind did not
        // start and no connection callback will follow.
        boolean connectRet = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        Logger.debug("ContentSensorWrapper", "bindService ret = " + connectRet);
    }

    public static void unbindContentSensor(Context context) {
        if (context == null) {
            Logger.error("ContentSensorWrapper", "unbindService context is null");
            return;
        }
        try {
            // unbindService throws IllegalArgumentException when this connection is not bound, for
            // example on a second unbind.
            context.unbindService(connection);
        } catch (IllegalArgumentException illegalArgumentException) {
            Logger.error("ContentSensorWrapper", "unbindService IllegalArgumentException : " + illegalArgumentException);
        }
        // onServiceDisconnected is not called for an explicit unbind, so the service reference is
        // cleared here.
        imeService = null;
    }

    public static void requestContent(IContentSensorListener listener) {
        if (listener == null) {
            return;
        }
        ContentSensorWrapper.contentSensorListener = listener;
        // Reading the field once means a disconnect on another thread cannot null it between the
        // check and the call.
        IImeService service = imeService;
        if (service == null) {
            bindContentSensor(ChocolateApp.getInstance());
            // Null tells the listener that no content is available for this request.
            notifyListener((DialogText) null);
            return;
        }
        try {
            service.requestContent(0);
        } catch (RemoteException remoteException) {
            Logger.error("ContentSensorWrapper", "requestContent RemoteException : " + remoteException);
            notifyListener((DialogText) null);
        }
    }

    private static void notifyListener(DialogText dialogText) {
        // The local copy keeps the null check and the call on the same listener.
        IContentSensorListener listener = contentSensorListener;
        if (listener == null) {
            Logger.error("ContentSensorWrapper", "content sensor listener is null.");
            return;
        }
        listener.onDialogTextReceived(dialogText);
    }

    public interface IContentSensorListener {
        void onDialogTextReceived(DialogText dialogText);
    }
}
