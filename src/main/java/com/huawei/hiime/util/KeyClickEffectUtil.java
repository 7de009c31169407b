/*
 * Gives key presses haptic and then audible feedback, driven by Settings. Both Android services
 * sit in static fields filled at class load from the ChocolateApp instance. Each path fetches its
 * service again when the field is null, and logs an error and skips the feedback when it is still
 * null. Sound plays only when it is switched on and the ringer is in normal mode.
 */
package com.huawei.hiime.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.model.storage.prefs.Settings;

/**
 * key click effect util
 */
public final class KeyClickEffectUtil {
    private static AudioManager sAudioManager = (AudioManager) ChocolateApp.getInstance().
            getSystemService(Context.AUDIO_SERVICE);
    private static Vibrator sVibrator = (Vibrator) ChocolateApp.getInstance().
            getSystemService(Context.VIBRATOR_SERVICE);

    /**
     * perform key feedback
     *
     * @param keyCode key code
     */
    public static void performKeyFeedback(int keyCode) {
        vibrateByPreference();
        playKeySound(keyCode);
    }

    /**
     * vibrate by setting
     */
    public static void vibrateByPreference() {
        int timings = Settings.getInstance().getVibratorEffectTiming();
        vibrate(timings);
    }

    /**
     * vibrate by the specified timings
     *
     * @param timings timings
     */
    public static void vibrate(int timings) {
        // A zero or negative timing from settings turns vibration off before any service lookup or
        // logging.
        if (timings <= 0) {
            return;
        }
        Settings settings = Settings.getInstance();
        if (isVibratorMissing()) {
            Logger.error("KeyClickEffectUtil", "no sVibrator !");
            return;
        }
        // Devices that report no vibrator hardware get no feedback and no log entry.
        if (sVibrator.hasVibrator()) {
            int amplitude = settings.getVibratorEffectAmplitude();
            // From O onward the amplitude from settings is applied through a one-shot effect;
            // older versions take only the duration in milliseconds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                sVibrator.vibrate(VibrationEffect.createOneShot(timings, amplitude));
            } else {
                sVibrator.vibrate(timings);
            }
        }
    }

    /**
     * play key sound
     *
     * @param keyCode key code
     */
    public static void playKeySound(int keyCode) {
        if (isAudioManagerMissing()) {
            Logger.error("KeyClickEffectUtil", "no sAudioManager !");
            return;
        }
        // A silent or vibrate ringer blocks the sound but not the vibration that
        // performKeyFeedback runs before it.
        if (!Settings.getInstance().isSoundOn() || isSoundSilent()) {
            return;
        }

        float vol = 1.0F;
        int streamType = AudioManager.STREAM_SYSTEM;
        int nonRingVol = sAudioManager.getStreamVolume(streamType);
        // Below 4 the volume stays 1.0; otherwise it is 4 divided by the stream volume, so 8 gives
        // 0.5 and 4 gives 1.0.
        if (nonRingVol >= 0x04) {
            vol = 4.0F / nonRingVol;
        }
        int soundEffect = AudioManager.FX_KEYPRESS_STANDARD;
        switch (keyCode) {
            // space
            case 32:
                soundEffect = AudioManager.FX_KEYPRESS_SPACEBAR;
                break;
            // delete
            case -5:
                soundEffect = AudioManager.FX_KEYPRESS_DELETE;
                break;
            // enter
            case 10:
                soundEffect = AudioManager.FX_KEYPRESS_RETURN;
                break;
            default:
                break;
        }
        // Only keys left on the standard effect use the app's SoundPool; the three special keys
        // use platform sound effects.
        if (soundEffect == AudioManager.FX_KEYPRESS_STANDARD) {
            playSoundPool(vol);
        } else {
            sAudioManager.playSoundEffect(soundEffect, vol);
        }
    }

    /**
     * Plays the app's key press sound id at vol on both channels, with priority 0, no loop and
     * rate 1.0; a null pool means nothing plays.
     */
    private static void playSoundPool(float vol) {
        SoundPool soundPool = ChocolateApp.getInstance().getSoundPool();
        if (soundPool != null) {
            soundPool.play(ChocolateApp.getInstance().getKeyPressSoundId(), vol, vol, 0, 0, 1.0f);
        }
    }

    /**
     * check whether it is silent mode
     *
     * @return true if silent mode; false otherwise
     */
    private static boolean isSoundSilent() {
        // Reporting silent when the manager is absent stops callers from playing any sound.
        if (isAudioManagerMissing()) {
            Logger.error("KeyClickEffectUtil", "no audioManager !");
            return true;
        }
        return sAudioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    private static boolean isAudioManagerMissing() {
        if (sAudioManager == null) {
            sAudioManager = (AudioManager) ChocolateApp.getInstance().
                    getSystemService(Context.AUDIO_SERVICE);
        }
        return sAudioManager == null;
    }

    private static boolean isVibratorMissing() {
        if (sVibrator == null) {
            sVibrator = (Vibrator) ChocolateApp.getInstance().
                    getSystemService(Context.VIBRATOR_SERVICE);
        }
        return sVibrator == null;
    }
}
