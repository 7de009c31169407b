package com.huawei.hiime;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.huawei.arch.base.BaseApplication;
import com.huawei.hiaction.httpclient.openapi.HttpClient;
import com.huawei.hiime.activity.UserProtocolDialogHelper;
import com.huawei.hiime.cloud.dictSync.HmsHelper;
import com.huawei.hiime.manager.EmojiManager;
import com.huawei.hiime.manager.TypefaceManager;
import com.huawei.hiime.model.out.imagine.ImagineEngine;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.mvvm.AppModule;
import com.huawei.hiime.mvvm.util.SysUtils;
import com.huawei.hiime.ui.theme.ThemeManager;
import com.huawei.hiime.util.Logger;

/**
 * 输入法的Application：进程内唯一，保存屏幕尺寸、键盘高度、键盘风格和导航栏状态，
 * 并持有主题、字体、联想引擎、按键音和用户协议弹框这些全局对象。
 */
public class ChocolateApp extends BaseApplication {
    private static final String TAG = "ChocolateApp";

    /**
     * Set in onCreate; null before the application object is created.
     */
    private static ChocolateApp sInstance;

    private int screenWidth;

    private int screenHeight;

    /**
     * Set by ThemeManager.setWindowDimension2 from the current theme and screen width.
     */
    private int keyboardHeight;

    /**
     * The keyboard style, 1 for the pure layout and 2 for the classic one, as saved in Settings.
     */
    private int setting;

    /**
     * Whether the navigation bar is shown; with it hidden the keyboard reaches the rounded screen
     * corners.
     */
    private boolean navigationBarShown = true;

    private ThemeManager themeManager;

    private TypefaceManager typefaceManager;

    private ImagineEngine imagineEngine;

    private UserProtocolDialogHelper userProtocolDialogHelper;

    private SoundPool soundPool;

    private int keyPressSoundId;

    public static ChocolateApp getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the managers below are built, so getInstance() already works while they
        // are constructed.
        sInstance = this;
        Logger.info(TAG, "onCreate");
        HttpClient.init(this);
        // The server requests carry the device id, so it is set before any repository exists.
        AppModule.setImei(SysUtils.getImei(this));
        updateScreenSize();
        setting = Settings.getInstance().getKeyboardStyle();

        typefaceManager = new TypefaceManager();
        typefaceManager.loadKeyboardFont();
        themeManager = new ThemeManager();
        imagineEngine = new ImagineEngine(this);
        userProtocolDialogHelper = new UserProtocolDialogHelper(this);
        EmojiManager.createInstance(this);

        // A single stream: a new key sound stops the one still playing.
        soundPool = new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build()).build();
        // load is asynchronous; playing this id before it has finished loading plays nothing.
        keyPressSoundId = soundPool.load(this, R.raw.key_press_standard, 1);

        // The account client must exist before any screen asks HmsHelper to sign in.
        HmsHelper.getInstance().connect();
    }

    /**
     * Reads the real size of the display in its current orientation.
     */
    public void updateScreenSize() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics includes system decorations such as the navigation bar, unlike
        // getMetrics.
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        Logger.debug(TAG, "updateScreenSize " + screenWidth + "x" + screenHeight);
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public void setKeyboardHeight(int keyboardHeight) {
        this.keyboardHeight = keyboardHeight;
    }

    public int getSetting() {
        return setting;
    }

    /**
     * Changes only the value in memory; Settings is not written here.
     */
    public void setSetting(int setting) {
        this.setting = setting;
    }

    public void setNavigationBarShown(boolean shown) {
        this.navigationBarShown = shown;
    }

    /**
     * True while the navigation bar is hidden, so that the keyboard's bottom row meets the screen
     * corners.
     */
    public boolean isInitialized() {
        return !navigationBarShown;
    }

    /**
     * The display rotation (0 to 3) as it is now.
     */
    public int getCounter() {
        // Read fresh on each call rather than cached, so it follows a rotation at once.
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getRotation();
    }

    public ThemeManager getThemeManager() {
        return themeManager;
    }

    public TypefaceManager getTypefaceManager() {
        return typefaceManager;
    }

    public ImagineEngine getImagineEngine() {
        return imagineEngine;
    }

    public UserProtocolDialogHelper getUserProtocolDialogHelper() {
        return userProtocolDialogHelper;
    }

    public SoundPool getSoundPool() {
        return soundPool;
    }

    public int getKeyPressSoundId() {
        return keyPressSoundId;
    }
}
