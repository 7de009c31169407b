/*
 * Stand-in for com.iflytek.business.speech.RecognitionListener (outside code not served here): the
 * callbacks of the speech service, with the Binder-backed Stub that callers extend.
 */
package com.iflytek.business.speech;

import android.content.Intent;
import android.os.Binder;
import android.os.IInterface;
import android.os.RemoteException;

public interface RecognitionListener extends IInterface {
    void onBuffer(byte[] buffer) throws RemoteException;

    void onEnd(Intent results) throws RemoteException;

    void onError(int errorCode) throws RemoteException;

    void onInit() throws RemoteException;

    void onPartialResult(RecognizerResult results) throws RemoteException;

    void onRecordEnd() throws RemoteException;

    void onRecordStart() throws RemoteException;

    void onResult(RecognizerResult results) throws RemoteException;

    void onSpeechEnd() throws RemoteException;

    void onSpeechStart() throws RemoteException;

    void onVolumeGet(int volume) throws RemoteException;

    void onGrammarResult(int resultType, String jsonStr, int httpStatus) throws RemoteException;

    abstract class Stub extends Binder implements RecognitionListener {
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }
}
