/*
 * Stand-in for com.iflytek.business.speech.SpeechServiceUtil (outside code not served here): there is
 * no microphone on this machine, so the recogniser hears only what a run's own call to hear gives it.
 * A recognition then answers with that text through the listener, as one result word
 * ({"ws":[{"cw":[{"w":TEXT}]}]}), and ends; with nothing heard it ends in the no-speech error.
 */
package com.iflytek.business.speech;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechServiceUtil {
    /** error code reported when the recogniser heard no speech */
    public static final int ERROR_NO_SPEECH = 10118;

    /** what was said and not yet recognised */
    private static String heard;

    private RecognitionListener listener;

    /** The user says this: the next recognition hears it. */
    public static void hear(String text) {
        heard = text;
    }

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
        String said = heard;
        heard = null;
        try {
            if (said == null) {
                listener.onError(ERROR_NO_SPEECH);
                return;
            }
            JSONObject word = new JSONObject().put("cw", new JSONArray().put(new JSONObject().put("w", said)));
            listener.onResult(new RecognizerResult(new JSONObject().put("ws", new JSONArray().put(word)).toString()));
            listener.onEnd(null);
        } catch (RemoteException e) {
            listener = null;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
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
