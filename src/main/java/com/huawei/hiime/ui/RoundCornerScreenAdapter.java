/*
 * Keeps the app-wide navigation-bar flag in step with a global system setting while the input
 * method runs. Construction casts the context to LatinIME, caches its input view, records whether
 * a navigation bar exists, and registers an observer on the "navigationbar_is_min" setting. Each
 * change of that setting re-reads the flag and asks the input method to invalidate its keyboard
 * view. Call unregisterObserver when done, and refreshInputView after the input view is replaced.
 */
package com.huawei.hiime.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.LatinIME;
import com.huawei.hiime.ui.view.LatinKeyboardView;
import com.huawei.hiime.util.SystemUtil;

/**
 * 圆角屏适配类。
 *
 */
public class RoundCornerScreenAdapter {
    private Context context;
    private ContentResolver contentResolver;
    private LatinIME latinIme;
    private LatinKeyboardView inputView;
    /**
     * The Handler is created while this object is constructed, so change callbacks run on the
     * looper of the constructing thread. The flag is refreshed before the redraw so the keyboard
     * sees the new value.
     */
    private ContentObserver settingsObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            applyNavigationBarSetting();
            refreshKeyboard();
        }
    };

    public RoundCornerScreenAdapter(Context context) {
        this.context = context;
        setUp();
    }

    private void setUp() {
        // The context passed in must be a LatinIME; any other context fails this cast with a
        // ClassCastException.
        latinIme = (LatinIME) context;
        inputView = this.latinIme.getInputView();
        applyNavigationBarSetting();
        contentResolver = context.getContentResolver();
        contentResolver.registerContentObserver(Settings.Global.getUriFor("navigationbar_is_min"),
            true, settingsObserver);
    }

    public void refreshInputView() {
        if (latinIme != null) {
            inputView = latinIme.getInputView();
        }
    }

    private void refreshKeyboard() {
        if (latinIme != null) {
            latinIme.invalidateKeyboardView();
        }
    }

    private void applyNavigationBarSetting() {
        ChocolateApp.getInstance().setNavigationBarShown(SystemUtil.hasNavigationBar());
    }

    public void unregisterObserver() {
        if (contentResolver != null && settingsObserver != null) {
            contentResolver.unregisterContentObserver(settingsObserver);
            // Clearing the resolver makes any later call skip the unregister step.
            contentResolver = null;
        }
    }
}
