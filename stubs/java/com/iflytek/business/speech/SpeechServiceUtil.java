/*
 * Stand-in for com.iflytek.business.speech.SpeechServiceUtil (outside code not served here): there is
 * no speech recogniser on this machine, so the engine initialises and every recognition ends in
 * an error that says no engine is available.
 */
package com.iflytek.business.speech;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public class SpeechServiceUtil {
    /** error code reported when no recognition engine is available */
    public static final int ERROR_NO_ENGINE = 20001;

    private RecognitionListener listener;

    /**
     * Told when the speech service is ready or gone.
     */
    public interface ISpeechInitListener {
        void onSpeechInit(int errorCode);

        void onSpeechUninit();
    }

    /**
     * Connects to the speech service; as a bound service would, it reports itself ready afterwards on
     * the main thread.
     */
    public SpeechServiceUtil(Context context, final ISpeechInitListener initListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initListener.onSpeechInit(0);
            }
        });
    }

    public void initRecognitionEngine(RecognitionListener listener, Intent intent) {
        this.listener = listener;
        try {
            listener.onInit();
        } catch (RemoteException e) {
            this.listener = null;
        }
    }

    public void startRecognize(Intent intent) {
        if (listener == null) {
            return;
        }
        try {
            listener.onError(ERROR_NO_ENGINE);
        } catch (RemoteException e) {
            listener = null;
        }
    }

    public void stopRecognize() {
        if (listener == null) {
            return;
        }
        try {
            listener.onEnd(null);
        } catch (RemoteException e) {
            listener = null;
        }
    }

    public void destroy() {
        listener = null;
    }
}
