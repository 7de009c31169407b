/*
 * Owns one instance of each theme and of the keyboard dimension holder, and reloads all of them
 * together. refresh and reload both run loadAllThemes. That method records the orientation, loads
 * dimensions, sets the app's keyboard height, and then loads each theme in a fixed order. The
 * instances are created once and refilled in place, so references returned by the getters stay
 * valid across reloads.
 */
package com.huawei.hiime.ui.theme;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.SystemUtil;

/**
 * @brief 主题管理
 */
public class ThemeManager {
    /**
     * Holds -1 until the first load, then 2 in landscape and 1 in portrait.
     */
    int themeType = -1;

    private KeyboardDimenInfo keyboardDimenInfo = new KeyboardDimenInfo();

    // 键盘公共组件
    private CommonTheme commonTheme = new CommonTheme();

    // 全键盘
    private QwertyKeyboardTheme qwertyKeyboardTheme = new QwertyKeyboardTheme();

    // 9键
    private NineKeyboardTheme nineKeyboardTheme = new NineKeyboardTheme();

    // 候选区
    private CandidateKeyboardTheme candidateKeyboardTheme = new CandidateKeyboardTheme();

    // 候选区:水平
    private HorizontalCandidateTheme horizontalCandidateTheme = new HorizontalCandidateTheme();

    // 候选区:垂直
    private VerticalCandidateTheme verticalCandidateTheme = new VerticalCandidateTheme();

    // 候选区:矩阵
    private MatrixCandidateTheme matrixCandidateTheme = new MatrixCandidateTheme();

    //悬浮窗视图
    private PopupWindowTheme popupWindowTheme = new PopupWindowTheme();

    //泡泡样式
    private BubbleTheme bubbleTheme = new BubbleTheme();

    public void refresh() {
        loadAllThemes();
    }

    public void reload() {
        loadAllThemes();
    }


    /**
     * Takes the orientation's keyboard height from KeyboardDimenInfo and scales it by the screen
     * width (the screen height in landscape) over 1080, truncating toward zero. For example, a
     * portrait height of 800 on a 1440-wide screen gives 800 × 1.333 = 1066.67, stored as 1066.
     * Before KeyboardDimenInfo has loaded, the height is 0, and so is the result.
     */
    public void setWindowDimension2() {
        float setHeight = 0f;
        int width = 0;
        if (SystemUtil.isLandscape()) {
            setHeight = getKeyboardDimenInfo().getLandscapeKeyboardHeight();
            width = ChocolateApp.getInstance().getScreenHeight();
        } else {
            setHeight = getKeyboardDimenInfo().getPortraitKeyboardHeight();
            width = ChocolateApp.getInstance().getScreenWidth();
        }

        int NewHeight = (int) (setHeight * (width * 1.0f / 1080.0f));

        Logger.debug("ThemeManager",
                "setWindowDimension()" + ", windowHeight:" + NewHeight + ",screenWidth:" + width);
        ChocolateApp.getInstance().setKeyboardHeight(NewHeight);
    }

    private void loadAllThemes() {
        themeType = SystemUtil.isLandscape() ? 2 : 1;

        // 首先重置键盘和候选区, 拿到键盘的原始尺寸
        keyboardDimenInfo.load();
        // Must follow the dimension load, because it reads the keyboard heights that load fills
        // in.
        setWindowDimension2();

        // 键盘公共组件
        commonTheme.loadResources();

        // 全键盘
        qwertyKeyboardTheme.loadResources();

        // 9键
        nineKeyboardTheme.loadResources();

        // 候选区-水平
        horizontalCandidateTheme.loadResources();

        // 候选区-垂直
        verticalCandidateTheme.loadResources();

        // 候选区-矩阵
        matrixCandidateTheme.loadResources();

        // 候选区
        candidateKeyboardTheme.build();

        //悬浮窗视图
        popupWindowTheme.loadTheme();

        //泡泡样式
        bubbleTheme.build();
    }

    /**
     * Reflects the orientation at the last load, not necessarily the current one.
     */
    public int getThemeType() {
        return themeType;
    }

    public CommonTheme getCommonTheme() {
        return commonTheme;
    }

    public QwertyKeyboardTheme getQwertyKeyboardTheme() {
        return qwertyKeyboardTheme;
    }

    public NineKeyboardTheme getNineKeyboardTheme() {
        return nineKeyboardTheme;
    }

    public HorizontalCandidateTheme getHorizontalCandidateTheme() {
        return horizontalCandidateTheme;
    }

    public VerticalCandidateTheme getVerticalCandidateTheme() {
        return verticalCandidateTheme;
    }

    public MatrixCandidateTheme getMatrixCandidateTheme() {
        return matrixCandidateTheme;
    }

    public CandidateKeyboardTheme getCandidateKeyboardTheme() {
        return candidateKeyboardTheme;
    }

    public KeyboardDimenInfo getKeyboardDimenInfo() {
        return keyboardDimenInfo;
    }

    public PopupWindowTheme getPopupWindowTheme() {
        return popupWindowTheme;
    }

    public BubbleTheme getBubbleTheme() {
        return bubbleTheme;
    }
}
