/*
 * Lazily created singleton that shows at most one onboarding guide at a time over the keyboard.
 * Every show method first checks that guides are enabled (Chinese locale, read at construction and
 * by refreshEnabledState) and that no guide is showing, then checks its own preference flags and
 * inputs, reuses currentGuide if it already has the wanted type or replaces it, and shows it.
 * lastCode is shared by the language-key and slide-delete guides, so a keyboard code seen by one
 * changes how the other is shown.
 */
package com.huawei.hiime.ui.view.guide;

import com.huawei.hiime.KeyboardSwitcher;
import com.huawei.hiime.model.storage.prefs.GuidePref;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.presenter.CandidateWordPresenter;
import com.huawei.hiime.ui.view.guide.anim.BaseGuide;
import com.huawei.hiime.ui.view.guide.anim.GuideCandidateWordMode;
import com.huawei.hiime.ui.view.guide.anim.GuideCursorMove;
import com.huawei.hiime.ui.view.guide.anim.GuideLanguageKey;
import com.huawei.hiime.ui.view.guide.anim.GuideShiftKey;
import com.huawei.hiime.ui.view.guide.anim.GuideSlideDelete;
import com.huawei.hiime.ui.view.guide.anim.GuideSymbolLock;
import com.huawei.hiime.ui.view.guide.anim.SmartCandidateWordGuide;
import com.huawei.hiime.util.IMEUtil;

public class GuideController {
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile GuideController instance;
    private BaseGuide currentGuide;
    private boolean enabled = false;
    private int lastCode = -1;

    private GuideController() {
        refreshEnabledState();
    }

    public static GuideController getInstance() {
        if (instance == null) {
            synchronized (GuideController.class) {
                if (instance == null) {
                    instance = new GuideController();
                }
            }
        }
        return instance;
    }

    public void showCursorMoveGuide(CandidateWordPresenter.CandidateState state, KeyboardSwitcher keyboardSwitcher) {
        if (isGuideBlocked()) {
            return;
        }
        if (state == CandidateWordPresenter.CandidateState.STATE_INPUT) {
            return;
        }
        if (!(keyboardSwitcher.isQwertyKeyboard() || keyboardSwitcher.isNineKeyKeyboard()
                || keyboardSwitcher.isEnglishKeyboard())) {
            return;
        }
        // Only style 2, which the preferences guide treats as the classic style, gets this guide.
        if (Settings.getInstance().getKeyboardStyle() != 2) {
            return;
        }

        if (!(currentGuide instanceof GuideCursorMove)) {
            currentGuide = new GuideCursorMove();
        }
        currentGuide.showDefault();
    }


    public void showLanguageKeyGuide(int code) {
        if (isGuideBlocked()) {
            return;
        }

        if (GuidePref.getInstance().isLanguageKeyGuided()) {
            return;
        }

        if (!(currentGuide instanceof GuideLanguageKey)) {
            currentGuide = new GuideLanguageKey();
        }

        // currentGuide has already been replaced above, so returning here leaves a
        // GuideLanguageKey as the current guide, unshown, and lastCode unchanged.
        final boolean chooseKeyboardGuided = GuidePref.getInstance().isPreferredKbdSelected();
        final boolean chooseStyleGuided = GuidePref.getInstance().isPreferredKbdStyleSelected();
        if (!(chooseKeyboardGuided && chooseStyleGuided)) {
            return;
        }

        // show receives true only when a code was recorded before and differs from this one:
        // starting from lastCode -1, codes A then B give false then true, while A then A gives
        // false twice.
        currentGuide.show(lastCode != -1 && code != lastCode);
        lastCode = code;
    }

    public boolean showShiftKeyGuide(int code) {
        if (isGuideBlocked()) {
            return false;
        }

        if (GuidePref.getInstance().isShiftKeyGuided()) {
            return false;
        }

        // This code gets no shift-key guide; the method returns true only when the guide was
        // actually shown.
        if (code == 1157697792) {
            return false;
        }

        if (!(currentGuide instanceof GuideShiftKey)) {
            currentGuide = new GuideShiftKey();
        }
        currentGuide.showDefault();
        return true;
    }

    public boolean showSlideDeleteGuide(CandidateWordPresenter.CandidateState state, int code) {
        if (isGuideBlocked()) {
            return false;
        }

        if (GuidePref.getInstance().isSlideDeleteGuided()) {
            return false;
        }

        // Only while in input state; the first two codes in the check below are the ones the
        // preferences guide stores for its qwerty and nine-key cards.
        if (state != CandidateWordPresenter.CandidateState.STATE_INPUT) {
            return false;
        }

        // Only shown for these keyboard layouts
        if (code != 285282560 && code != 301993984
                && code != 822153472
                && code != 838864896) {
            return false;
        }

        if (!(currentGuide instanceof GuideSlideDelete)) {
            currentGuide = new GuideSlideDelete();
        }
        currentGuide.show(lastCode != -1 && code != lastCode);
        lastCode = code;
        return true;
    }

    public void showCandidateWordModeGuide() {
        if (isGuideBlocked()) {
            return;
        }

        if (!(currentGuide instanceof GuideCandidateWordMode)) {
            currentGuide = new GuideCandidateWordMode();
        }
        currentGuide.showDefault();
    }

    public void showSymbolLockGuide() {
        if (isGuideBlocked()) {
            return;
        }

        if (!(currentGuide instanceof GuideSymbolLock)) {
            currentGuide = new GuideSymbolLock();
        }
        currentGuide.showDefault();
    }

    public void showSmartCandidateWordGuide() {
        if (!isGuideBlocked() && !GuidePref.getInstance().isSmartCandidateWordGuided()) {
            // When a guide of another type exists and its index is -1, that guide's index is set
            // to 1 and the method returns without showing the smart guide; otherwise currentGuide
            // is replaced.
            if (!(currentGuide instanceof SmartCandidateWordGuide)) {
                if (currentGuide != null) {
                    final int guideIndex = currentGuide.getGuideIndex();
                    if (guideIndex == -1) {
                        currentGuide.setGuideIndex(1);
                        return;
                    }
                }
                currentGuide = new SmartCandidateWordGuide();
            }
            currentGuide.showDefault();
        }
    }

    /**
     * A showing guide blocks every new show call, which keeps one guide on screen at a time; it
     * has to be dismissed before another guide can appear.
     */
    private boolean isGuideBlocked() {
        return !enabled || isGuideShowing();
    }

    public void dismissGuide() {
        if (currentGuide != null) {
            currentGuide.dismiss();
        }
    }

    public boolean isGuideShowing() {
        return currentGuide != null && currentGuide.isShowing();
    }

    public final void refreshEnabledState() {
        enabled = IMEUtil.isChineseLocale();
    }

    public void dismissSmartCandidateWordGuide() {
        // Only a showing SmartCandidateWordGuide is dismissed; any other showing guide is left
        // alone.
        if (isGuideShowing() && currentGuide instanceof SmartCandidateWordGuide) {
            currentGuide.dismiss();
        }
    }

    public void onCandidateWordEvent(int event) {
        // Other event values are ignored.
        if (event == 1) {
            showSmartCandidateWordGuide();
        }
    }
}
