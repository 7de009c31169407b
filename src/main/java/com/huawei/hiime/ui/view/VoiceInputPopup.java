/*
 * Shows a bottom-anchored popup that turns speech into text for the input method and passes each
 * recognized word to a VoiceInputCallback. startVoiceInput connects to the speech service, or
 * reuses it, and mSpeechInitListener starts the recognition engine with an online or offline
 * intent, setting engineInited first. The engine's onInit posts MSG_SEND_INIT, and the handler
 * shows the popup through show2 only if engineInited is set and the popup is not already showing.
 * show2 checks the network, takes transient audio focus and starts recognition.
 * MRecognitionListener turns every engine callback into a message for MyActionHandler, so view
 * updates, result parsing and hiding all run on the handler's thread. mStopPress records whether
 * the user stopped listening; isRecording and the restart-after-end and network logic read it.
 */
package com.huawei.hiime.ui.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.LatinIME;
import com.huawei.hiime.R;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.NetWorkUtil;
import com.huawei.hiime.util.PermissionUtils;
import com.huawei.hiime.util.SystemUtil;
import com.iflytek.business.speech.PackageUtils;
import com.iflytek.business.speech.RecognitionListener;
import com.iflytek.business.speech.RecognizerResult;
import com.iflytek.business.speech.SpeechServiceUtil;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceInputPopup extends PopupWindow
        implements View.OnClickListener {
    private static final String TAG = "VoiceInputPopup";

    /**
     * These codes share one handler with the MSG_BASE-derived codes below (10001, 10003, 10004,
     * 10007), so they must not collide with them; 10005 and 10006 fill gaps in that range.
     */
    private static final int MSG_UPDATE_VOLUME            = 10005;
    private static final int MSG_HIDE                     = 10006;
    private static final int MSG_START_WRITING            = 12000;
    private static final int MSG_AUDIO_VIEW_DISAPPEAR     = 11000;

    /**
     * MSG_BASE itself is the message that carries recognition results, both partial and final.
     */
    private static final int MSG_BASE = 10000;
    public static final int MSG_LISTENING_BEGIN = MSG_BASE + 1;
    private static final int MSG_NET_RESUME = MSG_BASE + 3;
    private static final int MSG_SEND_INIT = MSG_BASE + 4;
    public static final int MSG_HIDE_SOFT_KEYBOARD = MSG_BASE + 7;

    /**
     * onVolumeGet divides the raw engine volume by this, so a reading of 25 reaches
     * VoiceView.setVolume as 0.25.
     */
    private static final float VOLUME_SCALE = 100.0f;

    /**
     * Set just before the engine is initialized and cleared by every MSG_SEND_INIT, so one engine
     * init can show the popup at most once.
     */
    private boolean engineInited = false;
    private static final int DEL_POSITION_INDEX = 0;

    /**
     * Stays null until the first startVoiceInput and again after release; onClick's off button and
     * onNetworkChanged's stop path rely on it being set by then.
     */
    private SpeechServiceUtil mService;
    private Context mContext;
    private View mParentView;

    private View mContentView;
    private VoiceView mVoiceView;
    private ImageView mDelteView;
    private ImageView mKeyboardView;
    private ImageView mOnView;
    private ImageView mOffView;
    private boolean mIsNetWorkAvaiable;
    private LinearLayout mNoNetLayout;
    private TextView mNetMessageView;

    private AudioManager mAudioManager;
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener;
    private MRecognitionListener mMRecognitionListener;
    private long mLastSetVolumTimes = 0L;

    /**
     * Set by startVoiceInput and cleared by hide; every use is null-checked, so taps that arrive
     * after hide do nothing on the input method side.
     */
    private LatinIME mInputMethodService;

    private float mWidthRatio;
    private float mHeightRatio;
    private int mWidth;
    private int mHeight;

    /**
     * submitDiscernText receives recognized text one word at a time, onPrepareShowVoiceInputPopup
     * runs just before the popup appears, and showHorCandidateVieww runs at the end of hide.
     */
    public interface VoiceInputCallback{
        void submitDiscernText(CharSequence text);
        void onPrepareShowVoiceInputPopup();
        void showHorCandidateVieww();
    }

    private VoiceInputCallback mCallBack;
    /**
     * Filled once by initRecognizerExtras and sent with every startRecognize call.
     */
    private Intent mIntent = new Intent();

    /**
     * True after the off button or hide; onNetworkChanged and MSG_NET_RESUME restart recording
     * only while it is false.
     */
    private boolean mStopPress = false;

    public VoiceInputPopup(Context context, View parentView) {
        this.mContext = context;
        mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        mAudioFocusChangeListener = new AudioFocusChangeListener();
        mParentView = parentView;
        initViews();
        initRecognizerExtras();
        mMRecognitionListener = new MRecognitionListener();

        // The handler binds to the Looper of the constructing thread, so the popup must be built
        // on a thread that has one. It is created last, but the view listeners only reach it when
        // events fire, after construction.
        mUIHandler = new MyActionHandler(this);
    }

    private void initViews() {
        mContentView = View.inflate(mContext, R.layout.voice_input, null);
        mVoiceView = (VoiceView) mContentView.findViewById(R.id.voice_interaction_area);
        setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.emui_color_gray_3)));
        mNoNetLayout = (LinearLayout) mContentView.findViewById(R.id.voice_no_network);
        // The second child is treated as the title TextView and restyled only when more than one
        // child exists, so a layout with a single child skips this.
        if (mNoNetLayout.getChildCount() > 1) {
            TextView mountainTitle = (TextView) mNoNetLayout.getChildAt(1);
            mountainTitle.setTypeface(
                    ChocolateApp.getInstance().getTypefaceManager().getTypeface(4));
        }

        mNetMessageView = (TextView) mContentView.findViewById(R.id.voice_no_network_text);

        mDelteView = (ImageView) mContentView.findViewById(R.id.voice_del_view);
        mKeyboardView = (ImageView) mContentView.findViewById(R.id.voice_keyboard_view);
        mOnView = (ImageView) mContentView.findViewById(R.id.voice_on_view);
        mOffView = (ImageView) mContentView.findViewById(R.id.voice_off_view);

        updatePaddingForIcon();

        mKeyboardView.setOnClickListener(this);
        mOnView.setOnClickListener(this);
        mOffView.setOnClickListener(this);
        mDelteView.setOnClickListener(this);
        mDelteView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Starts the input method's repeated deletion. Returning false leaves the long
                // press unconsumed, so the platform can still deliver a click on release.
                if (mInputMethodService != null) {
                    mInputMethodService.sendLongPressDeleteMsg(DEL_POSITION_INDEX);
                }

                return false;
            }
        });
        // Ends repeated deletion on release or when the finger leaves the key. Returning false
        // keeps the normal click and long-click handling running.
        mDelteView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                    if (mInputMethodService != null) {
                        mLastSetVolumTimes = System.currentTimeMillis();
                    }
                }else if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                    if (mInputMethodService != null) {
                        mInputMethodService.removeLongPressDeleteMsg();
                    }
                }else if(motionEvent.getAction() == MotionEvent.ACTION_MOVE){
                    mLastSetVolumTimes = System.currentTimeMillis();
                    float x = motionEvent.getRawX();
                    float y = motionEvent.getRawY();
                    int[] loc = new int[2];
                    view.getLocationOnScreen(loc);
                    // Raw screen coordinates are compared with the view's on-screen bounds. For a
                    // key at (100, 200) that is 80 px wide, a move to rawX 190 makes containX
                    // false and stops the repeat.
                    boolean containX = x >= loc[0] && x <= loc[0] + view.getWidth();
                    boolean containY = y >= loc[1] && y <= loc[1] + view.getHeight();
                    if ((!containX || !containY) && mInputMethodService != null) {
                        mInputMethodService.removeLongPressDeleteMsg();
                    }
                }

                return false;
            }
        });
        initSizes();
        setWidth(mWidth);
        setHeight(mHeight);
        setContentView(mContentView);
    }

    private void initSizes() {
        // With base and parent base both 1, the resource fraction comes back as a plain ratio; for
        // example, 50% yields 0.5. SystemUtil then turns each ratio into pixels.
        mWidthRatio = mContext.getResources().getFraction(R.fraction.voice_input_popup_width, 1, 1);
        mHeightRatio = mContext.getResources().getFraction(R.fraction.voice_input_popup_height, 1, 1);
        mWidth = SystemUtil.scaleForLandscape(mWidthRatio);
        mHeight = SystemUtil.scaleForPortrait(mHeightRatio);
    }

    public void setCallback(VoiceInputCallback callback) {
        this.mCallBack = callback;
    }

    /**
     * Starts voice input for the input method. The speech service is connected on first use; the
     * popup shows once the recognition engine reports its init (MSG_SEND_INIT).
     */
    public void startVoiceInput(LatinIME service) {
        // On the first call the service wrapper is created and calls mSpeechInitListener itself.
        // On later calls the listener is invoked directly with 0, which re-initializes the engine
        // on the existing service and leads again to MSG_SEND_INIT.
        mInputMethodService = service;
        if (null == mService) {
            mService = new SpeechServiceUtil(mContext, mSpeechInitListener);
        } else {
            mSpeechInitListener.onSpeechInit(0);
        }
    }

    public void show2() {
        // showAtLocation needs the parent's window token, so the popup is not shown if the parent
        // is missing or detached.
        if (mParentView == null || mParentView.getWindowToken() == null) {
            Logger.error(TAG, "showVoicePopup:parentView is null or parentView has removed from window.");
            return;
        }
        if (mCallBack != null) {
            mCallBack.onPrepareShowVoiceInputPopup();
        }

        setAttachedInDecor(false);
        showAtLocation(mParentView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
        mContentView.setVisibility(View.VISIBLE);
        mStopPress = false;
        updateNetworkState();
        // Audio focus is requested only together with recording. hide gives focus back only under
        // the same flag, which keeps the request and the release paired.
        if (mIsNetWorkAvaiable) {
            mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            startRecord();
        }
        // Fires 50 ms later whether or not recording started, and tells the input method to leave
        // handwriting for voice.
        mUIHandler.sendEmptyMessageDelayed(MSG_START_WRITING, 50);
    }

    private void startRecord() {
        Logger.info(TAG, "startRecorder audio source not active");
        if (null == mService) {
            Logger.error(TAG, "startRecorder null == mService");
            return;
        }
        // Makes the wave view visible, then starts recognition and shows the off button while
        // listening. showIdleState reverses these visibility changes.
        mUIHandler.sendEmptyMessage(MSG_LISTENING_BEGIN);
        mService.startRecognize(mIntent);
        mStopPress = false;
        mOnView.setVisibility(View.INVISIBLE);
        mOffView.setVisibility(View.VISIBLE);
    }

    private void initRecognizerExtras(){
        // Fixed engine extras reused for every recognition. The online init intent repeats the
        // same sample rate and audio source.
        mIntent.putExtra("yudian_engine_type", 0x00000010);
        mIntent.putExtra("recaudiosource", 0x00000001);
        mIntent.putExtra("samplerate", 16000);
        mIntent.putExtra("vad_end_time", 0x000003E8);
        mIntent.putExtra("vad_front_time", 0x000007D0);
        mIntent.putExtra("asr_sch", "0");
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * The order matters: first stop repeated deletion and the wave-refresh loop, then stop
     * recognition, then reset the UI and dismiss. The input method reference is dropped last,
     * after the callback (which must already be set) has restored the candidate view.
     */
    public void hide() {
        if (null != mInputMethodService) {
            mInputMethodService.removeLongPressDeleteMsg();
        }

        if(mUIHandler.hasMessages(MSG_AUDIO_VIEW_DISAPPEAR)){
            mUIHandler.removeMessages(MSG_AUDIO_VIEW_DISAPPEAR);
        }

        // This uses the network state from the last check, which is the same condition under which
        // recording and audio focus were started.
        if (mIsNetWorkAvaiable) {
            // 释放资源
            if (null != mService) {
                mService.stopRecognize();
            }
            mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
        }
        mStopPress = true;
        mContentView.setVisibility(View.INVISIBLE);
        showIdleState();
        dismiss();
        mCallBack.showHorCandidateVieww();
        mInputMethodService = null;
    }

    public void hideKeyboard() {
        // This uses the static input method instance, not mInputMethodService. In handleError,
        // MSG_HIDE is queued before MSG_HIDE_SOFT_KEYBOARD, so hide has already cleared that field
        // when this runs.
        LatinIME ime = LatinIME.getLatinIME();
        if (ime != null) {
            ime.requestHideSelf(0);
            ime.hideWindow();
        }
    }

    private void updateNetworkState() {
        // Caches the result; hide later reads it to decide whether to stop recognition and release
        // focus.
        mIsNetWorkAvaiable = NetWorkUtil.isNetworkAvailable();
        if (mIsNetWorkAvaiable) {
            mNoNetLayout.setVisibility(View.GONE);
        } else {
            mNoNetLayout.setVisibility(View.VISIBLE);
            showNetworkError();
        }
    }

    /**
     * Reacts to connectivity changes only while a service exists. Recording restarts as soon as
     * the network returns, if the popup is showing and stop has not been pressed.
     */
    public void onNetworkChanged() {
        // Losing the network stops recognition but leaves mStopPress alone. As a result, a later
        // reconnect while the popup is still showing resumes recording without a tap.
        if (null == mService) {
            return;
        }
        if (NetWorkUtil.isNetworkAvailable()) {
            mNoNetLayout.setVisibility(View.GONE);
            if (isShowing() && !mStopPress) {
                mIsNetWorkAvaiable = true;
                mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                startRecord();
            }
        } else {
            mNoNetLayout.setVisibility(View.VISIBLE);
            mService.stopRecognize();
            showIdleState();
        }
    };

    public void release() {
        // Clearing the field makes the next startVoiceInput create and connect a new service.
        if (null != mService) {
            mService.destroy();
            mService = null;
        }
    }

    /**
     * Focus changes are only logged; losing focus does not pause recognition.
     */
    private static class AudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener{

        @Override
        public void onAudioFocusChange(int focusChange) {
            Logger.debug("VoiceInputPopup", "onAudioFocusChange:" + focusChange);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.voice_del_view:
                if (mInputMethodService != null) {
                    // The numbers passed to setVibrateAndSound select the feedback for each key
                    // and are passed through unchanged.
                    mInputMethodService.setVibrateAndSound(-5);
                    mInputMethodService.sendDelteEvent();
                }
                break;
            case R.id.voice_keyboard_view:
                if (mInputMethodService != null) {
                    mInputMethodService.setVibrateAndSound(10);
                    mInputMethodService.voiceToHandWrite();
                }
                // Hiding is delayed 50 ms and routed through the handler, which lets the switch to
                // handwriting run before the popup is dismissed.
                mUIHandler.sendEmptyMessageDelayed(MSG_HIDE, 50);

                break;
            case R.id.voice_off_view:
                Logger.info(TAG, "voice_off_view isNetWorkAvaiable " + mIsNetWorkAvaiable);
                // Refreshes the network flag so that hide's release logic matches the current
                // state.
                updateNetworkState();
                mStopPress = true;
                // This assumes the service exists. That holds whenever the popup is showing,
                // because showing only follows engine init on a live service.
                mService.stopRecognize();
                showIdleState();
                if (null != mInputMethodService) {
                    mInputMethodService.setVibrateAndSound(5);
                }
                break;
            case R.id.voice_on_view:
                Logger.info(TAG, "voice_on_view isNetWorkAvaiable " + mIsNetWorkAvaiable);
                updateNetworkState();
                mStopPress = false;
                // Without a network the tap only marks the session as active, so onNetworkChanged
                // starts recording once the network returns.
                if (mIsNetWorkAvaiable) {
                    mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    startRecord();
                }
                if (null != mInputMethodService) {
                    mInputMethodService.setVibrateAndSound(5);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Turns engine callbacks into handler messages. No view is touched directly here; the
     * callbacks only post messages.
     */
    private class MRecognitionListener extends RecognitionListener.Stub {

        @Override
        public void onBuffer(byte[] buffer) throws RemoteException {
            // No Op
        }

        @Override
        public void onEnd(Intent results) throws RemoteException {
            // Drops the wave to zero 10 ms after the session ends. MSG_NET_RESUME, sent with the
            // same delay, is queued after it and restarts listening if the user has not stopped
            // and the network is up, which keeps listening continuous.
            Message msg = Message.obtain();
            msg.what = MSG_UPDATE_VOLUME;
            msg.obj = 0.0d;
            mUIHandler.sendMessageDelayed(msg, 10);
            if (null != results) {
                Bundle bundle = results.getExtras();
                Logger.debug(TAG, "onEnd(), start----Intent " + (null != bundle ? bundle.toString() : null));
            }

            mUIHandler.sendEmptyMessageDelayed(MSG_NET_RESUME, 10);
        }

        @Override
        public void onError(int errorCode) throws RemoteException {
            Logger.error(TAG, "onError start----arg0 " + errorCode);
            handleError(errorCode);
        }

        @Override
        public void onInit() throws RemoteException {
            Logger.info(TAG, "onInit start----");
            mUIHandler.sendEmptyMessage(MSG_SEND_INIT);
        }

        /**
         * Partial and final results use the same message, so both pass through parseResult and
         * submitDiscernText.
         */
        @Override
        public void onPartialResult(RecognizerResult results) throws RemoteException {
            Message msg = Message.obtain();
            msg.what = MSG_BASE;
            msg.obj = results;
            mUIHandler.sendMessage(msg);
        }

        @Override
        public void onRecordEnd() throws RemoteException {
            Logger.info(TAG, "onRecordEnd start---- ");
        }

        @Override
        public void onRecordStart() throws RemoteException {
            Logger.info(TAG, "onRecordStart start---- ");
        }

        @Override
        public void onResult(RecognizerResult results) throws RemoteException {
            Message msg = Message.obtain();
            msg.what = MSG_BASE;
            msg.obj = results;
            mUIHandler.sendMessage(msg);
        }

        @Override
        public void onSpeechEnd() throws RemoteException {
            Logger.info(TAG, "onSpeechEnd start---- ");
        }

        @Override
        public void onSpeechStart() throws RemoteException {
            Logger.info(TAG, "onSpeechStart start---- ");
        }

        @Override
        public void onVolumeGet(int volume) throws RemoteException {
            // A volume of 0 still updates the view, but only non-zero readings refresh
            // mLastSetVolumTimes.
            if (0 != volume) {
                mLastSetVolumTimes = System.currentTimeMillis();
            }
            Logger.info("onVolumeGet", "onVolumeGet start----:" + volume + " : " + mLastSetVolumTimes);
            Message msg = Message.obtain();
            msg.what = MSG_UPDATE_VOLUME;
            msg.obj = (double)volume / VOLUME_SCALE;
            // Volume updates are delayed 50 ms before reaching the handler; updateVolume then adds
            // one more post to the view's queue.
            mUIHandler.sendMessageDelayed(msg, 50);
        }

        @Override
        public void onGrammarResult(int resultType, String jsonStr, int httpStatus) throws RemoteException {
            // No Op
        }

        private void handleError(int errorCode) {
            // Two codes hide the popup, open or dismiss the permission page and then hide the
            // keyboard. Three codes are ignored and leave the session running. Every other code
            // hides the popup and shows a short service-unavailable toast.
            switch (errorCode) {
                case 810011:
                    mUIHandler.sendEmptyMessage((MSG_HIDE));
                    PermissionUtils.openPermissionPage(mContext);
                    mUIHandler.sendEmptyMessage((MSG_HIDE_SOFT_KEYBOARD));
                    break;
                case 20006:
                    mUIHandler.sendEmptyMessage((MSG_HIDE));
                    PermissionUtils.dismissPermissionPage(mContext);
                    mUIHandler.sendEmptyMessage(MSG_HIDE_SOFT_KEYBOARD);
                    break;
                case 10114:
                case 10118:
                case 10140:
                    // these errors are ignored
                    break;
                default:
                    mUIHandler.sendEmptyMessage((MSG_HIDE));
                    showServiceUnavailable();
                    break;
            }
        }
    }

    private void showServiceUnavailable() {
        String serviceUnavailable = mContext.getString(R.string.voice_service_unavailable);
        Toast.makeText(mContext, serviceUnavailable, Toast.LENGTH_SHORT).show();
    }

    /**
     * Holds the popup weakly, so messages still queued after the popup is collected are dropped.
     */
    private static class MyActionHandler extends Handler {
        WeakReference<VoiceInputPopup> mVoiceInputPopup = null;

        public MyActionHandler(VoiceInputPopup voiceInputPopup) {
            mVoiceInputPopup = new WeakReference<VoiceInputPopup>(voiceInputPopup);
        }

        public void handleMessage(android.os.Message msg) {

            VoiceInputPopup voiceInputPopup = mVoiceInputPopup.get();
            if (voiceInputPopup == null) {
                return;
            }

            switch (msg.what) {
                case MSG_LISTENING_BEGIN:
                    voiceInputPopup.mVoiceView.setVisibility(View.VISIBLE);
                    break;
                case MSG_NET_RESUME:
                    if (voiceInputPopup.isRecording() && NetWorkUtil.isNetworkAvailable()) {
                        Logger.info(TAG, "startRecorder ");
                        voiceInputPopup.startRecord();
                    }
                    break;
                // While the wave view exists, this message re-posts itself every 50 ms. It
                // refreshes the wave only when the amplitude is at or below 0.03, and only hide's
                // removeMessages ends the loop.
                case MSG_AUDIO_VIEW_DISAPPEAR:
                    if(voiceInputPopup.mVoiceView != null) {
                        if(voiceInputPopup.mVoiceView.getAmplitude() <=0.03f) {
                            voiceInputPopup.mVoiceView.refresh();
                        }
                        voiceInputPopup.mUIHandler.sendEmptyMessageDelayed(MSG_AUDIO_VIEW_DISAPPEAR, 50);
                    }
                    break;
                case MSG_BASE:
                    if (msg.obj instanceof RecognizerResult) {
                        voiceInputPopup.parseResult(((RecognizerResult) msg.obj).mXmlDoc);
                    } else {
                        voiceInputPopup.mCallBack.submitDiscernText(msg.obj + "");
                    }
                    break;
                case MSG_UPDATE_VOLUME:
                    voiceInputPopup.updateVolume((Double)msg.obj);
                    break;
                case MSG_START_WRITING:
                    if(voiceInputPopup.mInputMethodService != null) {
                        voiceInputPopup.mInputMethodService.handWriteToVoice();
                    }
                    break;
                case MSG_HIDE:
                    voiceInputPopup.hide();
                    break;
                case MSG_HIDE_SOFT_KEYBOARD:
                    voiceInputPopup.hideKeyboard();
                    break;
                case MSG_SEND_INIT:
                    if (voiceInputPopup.engineInited && !voiceInputPopup.isShowing()) {
                        voiceInputPopup.show2();
                    }
                    // Cleared on every MSG_SEND_INIT, even when the popup was already showing, so
                    // a repeated onInit without a new init does not show it again.
                    voiceInputPopup.engineInited = false;
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Expects the shape {"ws":[{"cw":[{"w":...}]}]} and takes the first candidate of each segment.
     * For {"ws":[{"cw":[{"w":"hi"}]},{"cw":[{"w":"there"}]}]} it submits "hi" and then "there". A
     * missing key throws JSONException, which ends parsing, though words already submitted stay
     * submitted.
     */
    private void parseResult(String jsonResult) {
        try {
            JSONObject json = new JSONObject(jsonResult);

            JSONArray words = json.getJSONArray("ws");
            if(null == words) {
                return;
            }

            for(int i = 0; i < words.length(); i++) {
                JSONObject jsonWord = words.getJSONObject(i);
                if(null == jsonWord) {
                    continue;
                }

                JSONArray word = jsonWord.getJSONArray("cw");
                if(null == word) {
                    continue;
                }

                JSONObject result = word.getJSONObject(0);
                if(null == result) {
                    continue;
                }

                String oneResult = result.getString("w");
                // Empty candidates are skipped so that no blank text reaches the callback.
                if(!TextUtils.isEmpty(oneResult)){
                    mCallBack.submitDiscernText(oneResult);
                }
            }

        } catch (JSONException e) {
            Logger.error(TAG, e.getMessage());
        }

    }
    private SpeechServiceUtil.ISpeechInitListener mSpeechInitListener = new SpeechServiceUtil.ISpeechInitListener() {

        @Override
        public void onSpeechUninit() {
            Logger.info(TAG, "enter onSpeechUninit");

            // No Op
        }

        @Override
        public void onSpeechInit(int errorCode) {
            Logger.info(TAG, "enter onSpeechInit");
            // Registers the application and user identifiers with the speech library before each
            // engine init.
            PackageUtils packageUtils = PackageUtils.getInstance(mContext);
            packageUtils.setAppid("YOUR_APP_ID");
            packageUtils.setUsrid("YOUR_USER_ID");
            Intent intent = null;
            // The engine type is chosen from the network state at init time; a later network
            // change does not re-init the engine.
            if (NetWorkUtil.isNetworkAvailable()) {
                intent = buildOnlineIntent();
            } else {
                intent = buildOfflineIntent();
            }
            // Must be set before initRecognitionEngine, because the onInit that follows posts
            // MSG_SEND_INIT, and that message only shows the popup while this flag is true.
            engineInited = true;
            mService.initRecognitionEngine(mMRecognitionListener, intent);
            Logger.info(TAG, "exit onSpeechInit");
        }
    };

    /**
     * Offline engine setup: the wake and local engines share one resource type, and grammars are
     * flushed.
     */
    private Intent buildOfflineIntent() {
        Intent intent = new Intent();
        Bundle wake = new Bundle();
        wake.putInt("engine_res_type", 0x00000103);
        intent.putExtra("engine_wake", wake);
        Bundle local = new Bundle();
        local.putInt("engine_res_type", 0x00000103);
        intent.putExtra("engine_local", local);
        intent.putExtra("grammars_flush", true);
        return intent;
    }

    /**
     * Online engine setup: a session timeout for the web engine, plus the same sample rate and
     * audio source as mIntent.
     */
    private Intent buildOnlineIntent() {
        Intent intent = new Intent();
        Bundle passDataLogin = new Bundle();
        passDataLogin.putInt("session_timeout", 8000);
        intent.putExtra("engine_web", passDataLogin);
        intent.putExtra("samplerate", 16000);
        intent.putExtra("recaudiosource", 0x00000001);
        return intent;
    }

    /**
     * Reports the user's stop/start choice, not whether the engine is actually capturing audio.
     */
    public boolean isRecording(){
        return !mStopPress;
    }

    private void updateVolume(final double volumePercentage) {
        // Posts to the view's queue so that setVolume and its invalidate run on the view's thread.
        mVoiceView.post(new Runnable() {
            @Override
            public void run() {
                mVoiceView.setVolume((float) volumePercentage);
            }
        });
    }

    private MyActionHandler mUIHandler;

    /**
     * The opposite of the visibility changes in startRecord: the on button appears and the off
     * button and wave are hidden.
     */
    private void showIdleState() {
        mOnView.setVisibility(View.VISIBLE);
        mOffView.setVisibility(View.INVISIBLE);
        mVoiceView.setVisibility(View.INVISIBLE);
    }

    private void updatePaddingForIcon() {
        Resources res = mContext.getResources();
        int padding = 0;
        // The orientation is read once, when the views are built, so later rotation does not
        // change this padding.
        if (SystemUtil.isLandscape()) {
            padding = res.getDimensionPixelOffset(R.dimen.voice_delete_icon_padding_land);
        } else {
            padding = res.getDimensionPixelOffset(R.dimen.voice_delete_icon_padding);
        }
        mDelteView.setPadding(padding, padding, padding, padding);
    }
    private void showNetworkError() {
        Resources res = mContext.getResources();
        String noNetwork = res.getText(R.string.voice_network_error_text).toString();
        mNetMessageView.setText(noNetwork);
    }
}
