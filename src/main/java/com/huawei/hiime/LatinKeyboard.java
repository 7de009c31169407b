/*
 * Extends the base keyboard with four kinds of behaviour: it tracks the function keys, styles each
 * key from the theme, keeps shift and alt state, and corrects touch hit tests. The constructor
 * loads label and size resources. It then scans the built key list and stores each recognised key,
 * and some key positions, by the key's first code. Callers must inject a KeyboardSwitcher and a
 * LanguageSwitcher before keys are styled or touched, because both are used without null checks.
 * setImeOptions restyles every LatinKey through the applyStyle dispatch chain. Each LatinKey's
 * isInside goes through isKeyHit, which shares per-touch state (lastHitCode, lastTouchX/Y,
 * lastDistance, spaceHandled) across all keys until resetTouchState or setLookupCodes clears it.
 */
package com.huawei.hiime;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.huawei.hiime.manager.TypefaceManager;
import com.huawei.hiime.model.bean.SoftKeyType;
import com.huawei.hiime.model.storage.prefs.KeyboardStatePref;
import com.huawei.hiime.ui.theme.CommonTheme;
import com.huawei.hiime.ui.theme.NineKeyboardTheme;
import com.huawei.hiime.ui.theme.ThemeManager;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.SystemUtil;
import com.huawei.hiime.util.compat.BuildCompatUtils;

import java.util.List;
import java.util.Locale;

public class LatinKeyboard
    extends Keyboard {
    /**
     * Matched against a popup string in createKeyFromXml to find the key that offers the sharp s
     * as a popup character.
     */
    private static final CharSequence sharpS = "\u00df";

    /**
     * Each key field stays null until registerKey sees a key whose first code matches; every
     * method that uses one checks it for null first.
     */
    private Key fullScreenKey;
    private Key languageKey;
    private Key modeKey;
    private Key handWriteKey;
    private Key settingKey;
    private Key hideKey;
    private Key symbolKey;
    private Key numKey;
    private Key primaryKey;
    private Key altKey;
    private Key nextKey;
    private Key shiftKey;
    private Key enterKey;
    private Key spaceKey;
    private Key nineKey;
    private Key utilityKey;
    private Key emojiKey;

    /**
     * Set only when a key with code -126 is registered; unlike the index fields below it starts at
     * 0 rather than -1.
     */
    private int numKeyIndex;

    /**
     * Positions in the getKeys() list recorded by registerKey; -1 means no key with that code was
     * found.
     */
    private int enterKeyIndex = -1;
    private int altKeyIndex = -1;
    private int nineKeyIndex = -1;
    private int hideKeyIndex = -1;
    private int nextKeyIndex = -1;
    private int symbolKeyIndex = -1;
    private int primaryKeyIndex = -1;
    private int spaceKeyIndex = -1;

    /**
     * Shift and alt state; the methods below keep the shift and alt keys' on flag and icon in step
     * with these values.
     */
    private ShiftStatus shiftStatus = ShiftStatus.OFF;
    private AltStatus altStatus = AltStatus.OFF;

    /**
     * Each array is indexed by pickLabel at positions 0 to 3, so every resource array must hold at
     * least four entries.
     */
    private String[] enterSendLabels;
    private String[] enterGoLabels;
    private String[] enterNextLabels;
    private String[] enterConfirmLabels;
    private String[] enterDoneLabels;
    private String[] enterDefaultLabels;

    /**
     * Only stored and returned here; nothing in this class reads it to change behaviour.
     */
    private boolean enabled = true;
    /**
     * Holds the constructor's language argument; applyModeStyle compares it with R.id.mode_pure.
     */
    int imeOptions;

    private Resources resources;

    /**
     * Filled in by createKeyFromXml when a key with the sharp s popup is parsed; null otherwise.
     */
    public Key sharpSKey;
    public Key sharpSReplacementKey;

    private TypefaceManager typefaceManager;
    private ThemeManager themeManager;

    /**
     * Added to the touch Y before the default containment test of the space key in adjustForSpace.
     */
    private int spacebarVerticalCorrection;

    private String spaceTextCn;
    private String spaceTextEn;
    /**
     * Stored by setImeOptions and read by applyEnterKeyStyle to choose the enter key's text size.
     */
    private int imeAction;

    /**
     * Dereferenced without null checks by styling, pickLabel, refreshLanguageKey and the hit test
     * of code -5, so setKeyboardSwitcher must run before any of them.
     */
    private KeyboardSwitcher keyboardSwitcher;

    /**
     * Once one touch has been claimed by the space key (only with more than one locale), every
     * other key reports outside and getNearestKeys returns only the space key until
     * resetTouchState.
     */
    private boolean spaceHandled;

    /**
     * Weight table indexed by key code; a positive entry marks a candidate. When it is non-null,
     * ordinary keys use the nearby-key correction in adjustForNearby.
     */
    private int[] lookupCodes;
    /**
     * Code chosen for the current touch point; 0 means no key has been chosen yet.
     */
    private int lastHitCode;
    private int lastTouchX;
    private int lastTouchY;
    /**
     * Horizontal distance of the chosen key from the touch; Integer.MAX_VALUE means no key is
     * closer yet, so the first candidate in range wins.
     */
    private int lastDistance;
    /**
     * Required by adjustForSpace, which asks it for the locale count with no null check.
     */
    private LanguageSwitcher languageSwitcher;
    /**
     * Locale kept by setLanguageSwitcher; null when no locale, or only the user's own language, is
     * configured.
     */
    private Locale currentLocale;

    /**
     * The super constructor must already have built the key list, because indexOfCode and initKeys
     * both read getKeys().
     */
    public LatinKeyboard(Context context, int id, int language, int i,
                         int j) {
        super(context, id, language, i, j);
        imeOptions = language;

        resources = context.getResources();

        enterSendLabels = resources.getStringArray(R.array.enter_key_label_send);
        enterGoLabels = resources.getStringArray(R.array.enter_key_label_go);
        enterNextLabels = resources.getStringArray(R.array.enter_key_label_next);
        enterConfirmLabels = resources.getStringArray(R.array.enter_key_label_confirm);
        // The done labels come from the same resource array as the confirm labels, so
        // getDefaultLabel returns a confirm label.
        enterDoneLabels = resources.getStringArray(R.array.enter_key_label_confirm);
        enterDefaultLabels = resources.getStringArray(R.array.enter_key_label_Default);
        spacebarVerticalCorrection = resources.getDimensionPixelOffset(R.dimen.spacebar_vertical_correction);
        // Found once here; it stays -1 when the layout has no key with code 32, and getNearestKeys
        // returns this index while spaceHandled is set.
        spaceKeyIndex = indexOfCode(32);

        spaceTextCn = resources.getString(R.string.space_text_cn);
        spaceTextEn = resources.getString(R.string.space_text_en);

        // Both managers come from the application singleton and are cached; the theme is queried
        // again on each styling call, so theme changes show up on the next restyle.
        typefaceManager = ChocolateApp.getInstance().getTypefaceManager();
        themeManager = ChocolateApp.getInstance().getThemeManager();

        initKeys();
    }

    /**
     * Guards every later read of key.codes[0].
     */
    private boolean isValidKey(Key key) {
        return key != null && key.codes != null && key.codes.length > 0;
    }

    /**
     * Registers each key with its list position; a null key list leaves all key fields null.
     */
    private void initKeys() {
        List<Key> keys = getKeys();
        if (keys == null) {
            return;
        }
        for (int index = 0; index < keys.size(); index++) {
            Key key = keys.get(index);
            registerKey(key, index);
        }
    }

    /**
     * Routes a key to its field by its first code. If two keys share a code, the later one in the
     * list overwrites the earlier one. Keys with unknown codes are ignored.
     */
    private void registerKey(Key key, int index) {
        if (!isValidKey(key)) {
            return;
        }
        int primaryCode = key.codes[0];
        switch (primaryCode) {
            case -133:
                fullScreenKey = key;
                break;
            case -126:
                numKey = key;
                numKeyIndex = index;
                break;
            case -120:
                languageKey = key;
                break;
            case -117:
                settingKey = key;
                break;
            case -103:
                handWriteKey = key;
                break;
            case -6:
                altKey = key;
                altKeyIndex = index;
                break;
            case 10:
                enterKey = key;
                enterKeyIndex = index;
                break;
            case 32:
                spaceKey = key;
                break;
            case -114:
                symbolKey = key;
                symbolKeyIndex = index;
                break;
            case -113:
                nextKey = key;
                nextKeyIndex = index;
                break;
            case -112:
                hideKey = key;
                hideKeyIndex = index;
                break;
            case -111:
                utilityKey = key;
                break;
            case -110:
                modeKey = key;
                break;
            case -109:
                primaryKey = key;
                primaryKeyIndex = index;
                break;
            case -108:
                nineKey = key;
                nineKeyIndex = index;
                break;
            case -2:
                emojiKey = key;
                break;
            case -1:
                shiftKey = key;
                break;
            default:
                break;
        }
    }

    /**
     * Makes every key parsed from XML a LatinKey, so styling and the corrected hit test apply to
     * all of them. For a key whose first code is 's' and whose popup contains the sharp s, it also
     * builds a second key from the same parser position, keeping only the first popup character.
     */
    @Override
    protected Key createKeyFromXml(Resources res, Keyboard.Row parent, int x, int y,
                                   XmlResourceParser parser) {
        Key key = new LatinKey(res, parent, x, y, parser);
        if (key.codes[0] == 's') {
            if (key.popupCharacters != null && key.popupCharacters.toString().contains(sharpS)) {
                sharpSKey = key;
                sharpSReplacementKey = new LatinKey(res, parent, x, y, parser);
                // subSequence(0, 1) keeps one character, so the replacement key offers a single
                // popup character instead of the full list.
                sharpSReplacementKey.popupCharacters = sharpSReplacementKey.popupCharacters.toString().subSequence(0, 1);
            }
        }
        return key;
    }

    /**
     * Key subclass that carries its own style record; applyStyle and setEnterKeyLabel write font,
     * colour and background into softKeyType.
     */
    public class LatinKey
        extends Key {
        public SoftKeyType softKeyType = new SoftKeyType();

        public LatinKey(Resources res, Keyboard.Row parent, int x, int y,
                        XmlResourceParser parser) {
            super(res, parent, x, y, parser);
            // An empty but non-null popup string clears popupResId, so the key gets no popup
            // keyboard from a resource.
            if (this.popupCharacters != null && this.popupCharacters.length() == 0) {
                this.popupResId = 0;
            }
        }

        @Override
        public void onPressed() {
            Logger.debug("LatinKeyboard", "onPressed Letter");
            Logger.debug("LatinKeyboard", "onPressed,[LatinKey.pressed:" + pressed + "]");
            pressed = !pressed;
            Logger.debug("LatinKeyboard", "onPressed,[LatinKey.pressed:" + pressed + "]");
        }

        @Override
        public void onReleased(boolean inside) {
            Logger.debug("LatinKeyboard", "onReleased Letter");
            Logger.debug("LatinKeyboard", "onReleased,[LatinKey.pressed:" + pressed + "]");
            if (inside) {
                super.onReleased(inside);
            }
            else {
                pressed = !pressed;
            }

            Logger.debug("LatinKeyboard", "onReleased,[pkey.pressed:" + pressed + "]");
        }

        @Override
        public boolean isInside(int touchX, int touchY) {
            return isKeyHit(this, touchX, touchY);
        }

        // Hit test of the base key, without the keyboard's touch corrections
        boolean isInsideDefault(int touchX, int touchY) {
            return super.isInside(touchX, touchY);
        }

    }

    /**
     * Rebuilds the enter key for an editor action. It clears the popup, text and preview, picks a
     * label by input mode, and chooses the background and text colour. Go, next, send and done
     * also pass the masked action on to the keyboard switcher.
     */
    void setEnterKeyLabel(int imeAction) {
        if (enterKey != null) {
            enterKey.popupCharacters = null;
            enterKey.iconPreview = null;
            enterKey.popupResId = 0;
            enterKey.text = null;
            int fontColor;

            Drawable keyBg = themeManager.getCommonTheme().getEnterKeyBackground();
            fontColor = themeManager.getCommonTheme().getWhiteColor();

            // Masking keeps IME_FLAG_NO_ENTER_ACTION, so a field with that flag never matches an
            // action case. For example, IME_ACTION_SEND (4) with the flag becomes 0x40000004,
            // which falls to the default label and the neutral colours.
            switch (imeAction & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
                case EditorInfo.IME_ACTION_GO:
                    enterKey.icon = null;
                    enterKey.label = pickLabel(enterGoLabels);
                    keyboardSwitcher.setImeAction(imeAction & (EditorInfo.IME_MASK_ACTION
                                                        | EditorInfo.IME_FLAG_NO_ENTER_ACTION));
                    break;
                case EditorInfo.IME_ACTION_NEXT:
                    enterKey.icon = null;
                    enterKey.label = pickLabel(enterNextLabels);
                    keyboardSwitcher.setImeAction(imeAction & (EditorInfo.IME_MASK_ACTION
                                                        | EditorInfo.IME_FLAG_NO_ENTER_ACTION));
                    break;
                case EditorInfo.IME_ACTION_SEND:
                    enterKey.icon = null;
                    enterKey.label = pickLabel(enterSendLabels);
                    keyboardSwitcher.setImeAction(imeAction & (EditorInfo.IME_MASK_ACTION
                                                        | EditorInfo.IME_FLAG_NO_ENTER_ACTION));
                    break;
                case EditorInfo.IME_ACTION_DONE:
                    enterKey.icon = null;
                    enterKey.label = pickLabel(enterConfirmLabels);
                    keyboardSwitcher.setImeAction(imeAction & (EditorInfo.IME_MASK_ACTION
                                                        | EditorInfo.IME_FLAG_NO_ENTER_ACTION));
                    break;
                // Search shows the theme's search icon with no label and, unlike the other
                // actions, does not pass the action to the keyboard switcher.
                case EditorInfo.IME_ACTION_SEARCH:
                    this.enterKey.icon = themeManager.getCommonTheme().getSearchIcon();
                    this.enterKey.label = null;
                    break;
                // Any other action, including none or one carrying the no-enter flag, gets the
                // default label with the functional background and alpha colour 3 instead of the
                // enter background and white.
                default:
                    enterKey.icon = null;
                    enterKey.label = pickLabel(enterDefaultLabels);
                    // 主题化 默认颜色
                    keyBg = themeManager.getCommonTheme().getFunctionalKeyBackground();
                    fontColor = themeManager.getCommonTheme().getPrimaryAlphaColor3();
                    break;
            }
            // The chosen colours are stored only when the enter key is a LatinKey; a plain Key
            // keeps its label and icon change but no style.
            if (this.enterKey instanceof LatinKey) {
                SoftKeyType softKeyType = ((LatinKey) this.enterKey).softKeyType;
                if (softKeyType != null) {
                    softKeyType.background = keyBg;
                    softKeyType.textColor = fontColor;
                }
            }
        }
    }

    /**
     * Chooses between two language switch icons; only the single style value shown in the
     * comparison gets the second icon, and every other style gets the first.
     */
    void updateLanguageKeyIcon(int keyboardStyle, Context context) {
        Logger.debug("LatinKeyboard", "intLanguageKey");
        if (languageKey != null) {
            if (keyboardStyle != 1157697792) {
                languageKey.icon = context.getDrawable(R.drawable.ic_language_switch_t1_qwerty_en);
            }
            else {
                languageKey.icon = context.getDrawable(R.drawable.ic_language_switch_t1_qwerty_en_tibatan);
            }
        }
    }

    /**
     * Flips between OFF and ON; from LOCKED it also goes to OFF, so one toggle releases a lock.
     */
    public void toggleShift() {
        if (shiftKey == null) {
            return;
        }

        CommonTheme commonTheme = themeManager.getCommonTheme();
        if (ShiftStatus.OFF == shiftStatus) {
            shiftStatus = ShiftStatus.ON;
            shiftKey.on = true;
            shiftKey.icon = commonTheme.getShiftCapitalIcon();
        }
        else {
            shiftStatus = ShiftStatus.OFF;
            shiftKey.on = false;
            shiftKey.icon = commonTheme.getShiftIcon();
        }
    }

    public void toggleAlt() {
        if (altKey == null) {
            return;
        }

        CommonTheme commonTheme = themeManager.getCommonTheme();
        if (AltStatus.OFF == altStatus) {
            altStatus = AltStatus.ON;
            altKey.on = true;
            altKey.icon = commonTheme.getUnderwordPressedIcon();
        }
        else {
            altStatus = AltStatus.OFF;
            altKey.on = false;
            altKey.icon = commonTheme.getUnderwordIcon();
        }
    }

    public void setFullScreenState(boolean full) {
        if (fullScreenKey == null) {
            return;
        }
        if (full) {
            fullScreenKey.icon = themeManager.getCommonTheme().getExitFullScreenIcon();
        }
        else {
            fullScreenKey.icon = themeManager.getCommonTheme().getFullScreenIcon();
        }
    }

    /**
     * Reports false when the layout has no shift key, whatever shiftStatus holds.
     */
    public boolean isShiftLocked() {
        if (shiftKey != null) {
            return ShiftStatus.LOCKED == shiftStatus;
        }

        return false;
    }

    /**
     * Sets or clears the lock directly; clearing always lands on OFF, never on ON.
     */
    public void setShiftLocked(boolean shiftLocked) {
        if (shiftKey != null) {
            if (shiftLocked) {
                shiftKey.on = true;
                shiftKey.icon = themeManager.getCommonTheme().getShiftLockIcon();
                shiftStatus = ShiftStatus.LOCKED;
            }
            else {
                shiftKey.on = false;
                shiftKey.icon = themeManager.getCommonTheme().getShiftIcon();
                shiftStatus = ShiftStatus.OFF;
            }
        }
    }

    @Override
    public boolean setShifted(boolean uppercase) {
        if (shiftKey != null) {
            CommonTheme commonTheme = themeManager.getCommonTheme();
            boolean shiftChanged = false;
            if (!uppercase) {
                shiftChanged = shiftStatus != ShiftStatus.OFF;
                shiftStatus = ShiftStatus.OFF;
                shiftKey.on = false;
                shiftKey.icon = commonTheme.getShiftIcon();
            }
            else {
                if (shiftStatus == ShiftStatus.OFF) {
                    shiftStatus = ShiftStatus.ON;
                    shiftKey.icon = commonTheme.getShiftCapitalIcon();
                    shiftChanged = true;
                }
            }

            return shiftChanged;
        }
        else {
            return super.setShifted(uppercase);
        }
    }

    @Override
    public boolean isShifted() {
        if (shiftKey != null) {
            return shiftStatus != ShiftStatus.OFF;
        }
        else {
            return super.isShifted();
        }
    }

    @Override
    public boolean setAltOn(boolean uppercase) {
        if (altKey != null) {
            CommonTheme commonTheme = themeManager.getCommonTheme();
            boolean altChanged = false;
            if (!uppercase) {
                altChanged = altStatus != AltStatus.OFF;
                altStatus = AltStatus.OFF;
                altKey.on = false;
                altKey.icon = commonTheme.getUnderwordIcon();
            }
            else {
                if (altStatus == AltStatus.OFF) {
                    altChanged = altStatus == AltStatus.OFF;
                    altStatus = AltStatus.ON;
                    altKey.icon = commonTheme.getUnderwordPressedIcon();
                }
            }

            return altChanged;
        }
        else {
            return super.setAltOn(uppercase);
        }
    }

    @Override
    public boolean isAltOn() {
        if (altKey != null) {
            return altStatus != AltStatus.OFF;
        }
        else {
            return super.isAltOn();
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Stores the action for applyEnterKeyStyle and then restyles and un-presses every LatinKey.
     * Plain keys and nulls are skipped. The keyboard switcher must already be set, because
     * applyStyle queries it.
     */
    public void setImeOptions(int imeAction) {
        this.imeAction = imeAction;
        List<Key> oldKeys = getKeys();
        for (Key oldKey : oldKeys) {
            if (oldKey == null || !(oldKey instanceof LatinKey)) {
                continue;
            }
            LatinKey key = (LatinKey) oldKey;
            applyStyle(key);
            resetPressed(key);
        }
    }

    /**
     * Style table used only for the number keyboard. Codes not listed get the default size, colour
     * and fun-key background.
     */
    private void applyKeyStyleByCode(int primaryCode, SoftKeyType softKeyType, CommonTheme commonTheme,
                                     LatinKey key) {
        switch (primaryCode) {
            case -132:
            case -5:
                softKeyType.background = commonTheme.getFunctionalKeyBackground();
                softKeyType.textSize = commonTheme.getNumKeyFontSize();
                softKeyType.textColor = commonTheme.getPrimaryAlphaColor1();
                break;
            case -119:
            case -302:
                softKeyType.background = commonTheme.getFunctionalKeyBackground();
                break;
            case 10: // enter
                softKeyType.textSize = commonTheme.getFunctionKeyEnterTextSize();
                softKeyType.textColor = commonTheme.getPrimaryAlphaColor3();
                softKeyType.background = commonTheme.getFunctionalKeyBackground();
                break;
            case 32: // space
                applySpaceKeyStyle(key, softKeyType, commonTheme);
                break;
            case 37:
                softKeyType.textSize = commonTheme.getDefaultKeyFontSize();
                softKeyType.textColor = commonTheme.getPrimaryAlphaColor1();
                softKeyType.background = commonTheme.getFunctionalKeyBackground();
                softKeyType.typeface = typefaceManager.getTypeface(0);
                break;
            case -301:
                applyBackKeyStyle(key, softKeyType, commonTheme);
                break;
            default:
                softKeyType.textSize = commonTheme.getNumKeyFontSize();
                softKeyType.textColor = commonTheme.getPrimaryAlphaColor1();
                softKeyType.background = commonTheme.getFunKeyBackground();
                break;
        }
    }

    /**
     * The icon follows the stored symbol-lock preference, so calling this again after the
     * preference changes swaps lock and unlock.
     */
    private void applyLockKeyStyle(LatinKey key, SoftKeyType softKeyType,
                                   CommonTheme commonTheme) {
        if (KeyboardStatePref.getInstance().isSymbolLock()) {
            key.icon = resources.getDrawable(R.drawable.icon_lock);
        }
        else {
            key.icon = resources.getDrawable(R.drawable.icon_unlock);
        }
        applyLeftSideBackground(softKeyType, commonTheme);
    }

    /**
     * A highlighted language key gets only the enter background, and its label and size stay
     * unchanged. Otherwise the label follows the mode, and the password-keyboard check runs last
     * so it overrides the mode-based label.
     */
    private void applyLanguageKeyStyle(LatinKey key, SoftKeyType softKeyType,
                                       CommonTheme commonTheme) {
        if (keyboardSwitcher.isLanguageKeyHighlighted()) {
            softKeyType.background = commonTheme.getEnterKeyBackground();
        }
        else {
            softKeyType.textSize = commonTheme.getSpaceKeyTextSize();
            softKeyType.textColor = commonTheme.getPrimaryAlphaColor2();
            softKeyType.background = commonTheme.getFunctionalKeyBackground();
            if (keyboardSwitcher.isChineseMode() || keyboardSwitcher.isChineseVariantMode()) {
                softKeyType.typeface = typefaceManager.getTypeface(0);
                key.label = resources.getString(R.string.label_pinyin_btn_back);
            }
            else {
                softKeyType.typeface = typefaceManager.getTypeface(0);
                key.label = resources.getString(R.string.label_alpha_key);
            }
            if (KeyboardStatePref.getInstance().isPasswordKeyboardShowing()) {
                key.label = resources.getString(R.string.label_alpha_key);
            }
        }
    }

    /**
     * Typeface 4 is used for Chinese mode and typeface 0 for every other mode.
     */
    private void applyAltKeyStyle(LatinKey key, SoftKeyType softKeyType,
                                  CommonTheme commonTheme) {
        softKeyType.textColor = commonTheme.getPrimaryAlphaColor2();
        softKeyType.background = commonTheme.getFunctionalKeyBackground();
        if (keyboardSwitcher.isChineseMode()) {
            softKeyType.textSize = commonTheme.getMoreKeyTextSize();
            softKeyType.typeface = typefaceManager.getTypeface(4);
        }
        else {
            // 英文
            softKeyType.textSize = commonTheme.getFunctionKeyEnTextSize();
            softKeyType.typeface = typefaceManager.getTypeface(0);
        }
    }

    /**
     * Reached only for code 0. It sets the typeface only in English mode; in other modes the
     * typeface 0 already set by applyStyle remains.
     */
    private void applySymbolKeyStyle(LatinKey key, SoftKeyType softKeyType,
                                     CommonTheme commonTheme) {
        softKeyType.textSize = commonTheme.getFunctionKeySymbolTextSize();
        softKeyType.textColor = commonTheme.getPrimaryAlphaColor2();
        softKeyType.background = commonTheme.getFunKeyBackground();
        if (keyboardSwitcher.isEnglishMode()) {
            softKeyType.typeface = typefaceManager.getTypeface(0);
        }
    }

    /**
     * Text size and colour are set only on the number or symbol keyboard; elsewhere the key keeps
     * its previous size and colour.
     */
    private void applyNineKeyStyle(LatinKey key, SoftKeyType softKeyType,
                                   CommonTheme commonTheme, NineKeyboardTheme nineKeyboardTheme) {
        softKeyType.typeface = typefaceManager.getTypeface(4);
        softKeyType.background = commonTheme.getFunKeyBackground();
        if (keyboardSwitcher.isNumberKeyboard() || keyboardSwitcher.isSymbolKeyboard()) {
            softKeyType.textSize = nineKeyboardTheme.getNineKeyTextSize();
            softKeyType.textColor = commonTheme.getPrimaryAlphaColor1();
        }
    }

    /**
     * Shared by both the number-keyboard table and the mode table. A mode other than Chinese,
     * Chinese variant, Tibetan or English keeps the key's existing label.
     */
    private void applySpaceKeyStyle(LatinKey key, SoftKeyType softKeyType,
                                    CommonTheme commonTheme) {
        softKeyType.textSize = commonTheme.getSpaceKeyTextSize();
        softKeyType.textColor = commonTheme.getPrimaryAlphaColor1();
        softKeyType.background = commonTheme.getFunKeyBackground();
        if (keyboardSwitcher.isChineseMode() || keyboardSwitcher.isChineseVariantMode()) {
            key.label = spaceTextCn;
            softKeyType.typeface = typefaceManager.getTypeface(4);
        }
        else if (keyboardSwitcher.isTibetanMode()) {
            key.label = resources.getString(R.string.space_text_bo);
            softKeyType.typeface = typefaceManager.getTypeface(0);
        }
        else if (keyboardSwitcher.isEnglishMode()) {
            key.label = spaceTextEn;
            softKeyType.typeface = typefaceManager.getTypeface(0);
        }
    }

    /**
     * In Chinese modes the next action gets the enter text size and any other action gets the
     * Chinese size. This reads the imeAction stored by setImeOptions, not the one passed to
     * setEnterKeyLabel.
     */
    private void applyEnterKeyStyle(LatinKey key, SoftKeyType softKeyType,
                                    CommonTheme commonTheme) {
        softKeyType.textColor = commonTheme.getPrimaryAlphaColor3();
        applyRightSideBackground(softKeyType, commonTheme);
        if (keyboardSwitcher.isChineseMode() || keyboardSwitcher.isChineseVariantMode()) {
            int action = imeAction & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            if (action == EditorInfo.IME_ACTION_NEXT) {
                softKeyType.textSize = commonTheme.getFunctionKeyEnterTextSize();
            }
            else {
                softKeyType.textSize = commonTheme.getFunctionKeyCnTextSize();
            }
            softKeyType.typeface = typefaceManager.getTypeface(4);
        }
        else {
            // EN
            softKeyType.textSize = commonTheme.getFunctionKeyEnTextSize();
            softKeyType.typeface = typefaceManager.getTypeface(0);
        }
    }

    /**
     * Replaces any icon with a mode-specific text label. The background uses the side-specific
     * drawable except on the vertical candidate keyboard, which gets the plain functional
     * background.
     */
    private void applyBackKeyStyle(LatinKey key, SoftKeyType softKeyType,
                                   CommonTheme commonTheme) {
        if ((keyboardSwitcher.isChineseMode() || keyboardSwitcher.isChineseVariantMode())) {
            key.icon = null;
            key.label = resources.getString(R.string.btn_label_back_cn);
            softKeyType.typeface = typefaceManager.getTypeface(4);
        }
        else if (keyboardSwitcher.isTibetanMode()) {
            key.icon = null;
            key.label = resources.getString(R.string.btn_label_back_bo);
            softKeyType.typeface = typefaceManager.getTypeface(0);
        }
        else {
            key.icon = null;
            key.label = resources.getString(R.string.btn_label_back_en);
            softKeyType.typeface = typefaceManager.getTypeface(4);
        }
        softKeyType.textSize = commonTheme.getSpaceKeyTextSize();
        softKeyType.textColor = commonTheme.getPrimaryAlphaColor1();
        if (!keyboardSwitcher.isVerticalCandidateKeyboard()) {
            applyLeftSideBackground(softKeyType, commonTheme);
        }
        else {
            softKeyType.background = commonTheme.getFunctionalKeyBackground();
        }
    }

    /**
     * Fallback for codes that neither dispatch table handles. The typeface stays 0 in the listed
     * English and special modes and in any other mode, because applyStyle already set it. The size
     * depends on the number, Tibetan or default layout.
     */
    private void applyDefaultKeyStyle(LatinKey key, SoftKeyType softKeyType,
                                      CommonTheme commonTheme) {
        if (keyboardSwitcher.isSpecialModeA() || keyboardSwitcher.isSpecialModeB()
            || keyboardSwitcher.isQwertyEnglish()
            || keyboardSwitcher.isNineKeyEnglish()) {
            softKeyType.typeface = typefaceManager.getTypeface(0);
        }
        if (keyboardSwitcher.isNumberKeyboard()) {
            softKeyType.textSize = commonTheme.getNumKeyFontSize();
        }
        else if (keyboardSwitcher.isTibetanMode()) {
            softKeyType.textSize = commonTheme.getTibetanKeyTextSize();
        }
        else {
            softKeyType.textSize = commonTheme.getDefaultKeyFontSize();
        }
        softKeyType.textColor = commonTheme.getPrimaryAlphaColor1();
        // 其他键统一使用funkey background
        softKeyType.background = commonTheme.getFunKeyBackground();
    }

    /**
     * The label is chosen by Chinese or other mode, and both branches use typeface 4; the
     * background is always the left-side variant.
     */
    private void applyMoreSymbolKeyStyle(LatinKey key, SoftKeyType softKeyType, CommonTheme commonTheme){
        if ((keyboardSwitcher.isChineseMode() || keyboardSwitcher.isChineseVariantMode())) {
            key.icon = null;
            key.label = resources.getString(R.string.btn_label_symbol_more_cn);
            softKeyType.typeface = typefaceManager.getTypeface(4);
        }else{
            key.icon = null;
            key.label = resources.getString(R.string.btn_label_symbol_more_en);
            softKeyType.typeface = typefaceManager.getTypeface(4);
        }
        softKeyType.textSize = commonTheme.getSpaceKeyTextSize();
        softKeyType.textColor = commonTheme.getPrimaryAlphaColor1();

        applyLeftSideBackground(softKeyType, commonTheme);
    }

    /**
     * Overload for LatinKey used by applyStyle; it has the same rule as the Key version.
     */
    private boolean isValidKey(LatinKey key) {
        return key != null && key.codes != null && key.codes.length > 0;
    }

    /**
     * First dispatch table; it returns true when the code is handled so applyStyle stops. These
     * codes keep a fixed style whatever the input mode. For 37 the background depends on edgeFlags
     * being 1.
     */
    private boolean applySpecialCodeStyle(int primaryCode, SoftKeyType softKeyType,
                                          CommonTheme commonTheme, NineKeyboardTheme nineKeyboardTheme, LatinKey key) {
        switch (primaryCode) {
            case -120:
            case -303:
            case -131:
            case -129:
            case -128:
            case -113:
            case -112:
                softKeyType.background = commonTheme.getFunctionalKeyBackground();
                break;
            case -5:
                if (keyboardSwitcher.isVerticalCandidateKeyboard()) {
                    applyRightSideBackground(softKeyType, commonTheme);
                }
                else {
                    softKeyType.background = commonTheme.getFunctionalKeyBackground();
                }
                break;
            case -1:
                softKeyType.textSize = commonTheme.getFunctionKeyEnTextSize();
                softKeyType.textColor = commonTheme.getPrimaryAlphaColor2();
                softKeyType.typeface = typefaceManager.getTypeface(0);
                softKeyType.background = commonTheme.getFunctionalKeyBackground();
                break;
            case 37:
                softKeyType.textSize = nineKeyboardTheme.getSymbolKeyTextSize();
                softKeyType.textColor = nineKeyboardTheme.getSymbolKeyTextColor();
                if (key.edgeFlags == 1) {
                    applyLeftSideBackground(softKeyType, commonTheme);
                }
                else {
                    softKeyType.background = commonTheme.getFunKeyBackground();
                }

                softKeyType.typeface = typefaceManager.getTypeface(0);
                break;
            case -302:
                softKeyType.textSize = commonTheme.getFunctionKeyEnterTextSize();
                softKeyType.textColor = commonTheme.getPrimaryAlphaColor3();
                softKeyType.typeface = typefaceManager.getTypeface(4);
                softKeyType.background = commonTheme.getFunctionalKeyBackground();
                break;
            case -130:
                applyModeStyle(commonTheme, key);
                break;
            case -114:
                applyLockKeyStyle(key, softKeyType, commonTheme);
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Second dispatch table, tried only when applySpecialCodeStyle returns false. It mostly
     * forwards to the mode-aware helpers above and returns false when the code is unknown so the
     * default style applies.
     */
    private boolean applyModeCodeStyle(int primaryCode, SoftKeyType softKeyType,
                                       CommonTheme commonTheme, NineKeyboardTheme nineKeyboardTheme, LatinKey key) {
        switch (primaryCode) {
            case -305:
                applyMoreSymbolKeyStyle(key, softKeyType, commonTheme);
                break;
            case -301:
                applyBackKeyStyle(key, softKeyType, commonTheme);
                break;
            case -132:
                softKeyType.textSize = commonTheme.getFunctionKeySymbolTextSize();
                softKeyType.textColor = commonTheme.getPrimaryAlphaColor2();
                softKeyType.background = commonTheme.getFunctionalKeyBackground();
                break;
            case -127:
                softKeyType.textSize = commonTheme.getFunctionKeyEnTextSize();
                softKeyType.textColor = commonTheme.getPrimaryAlphaColor2();
                softKeyType.background = commonTheme.getFunctionalKeyBackground();
                softKeyType.typeface = typefaceManager.getTypeface(0);
                break;
            case -126:
                softKeyType.textSize = nineKeyboardTheme.getNumKeyTextSize();
                softKeyType.textColor = nineKeyboardTheme.getNumKeyTextColor();
                softKeyType.background = commonTheme.getFunctionalKeyBackground();
                softKeyType.typeface = typefaceManager.getTypeface(0);
                break;
            case -125:
            case 1:
                softKeyType.textSize = commonTheme.getFunctionKeyCnTextSize();
                softKeyType.textColor = commonTheme.getPrimaryAlphaColor2();
                softKeyType.background = commonTheme.getFunctionalKeyBackground();
                softKeyType.typeface = typefaceManager.getTypeface(4);
                break;
            case -122:
                softKeyType.textSize = commonTheme.getMoreKeyTextSize();
                softKeyType.textColor = commonTheme.getPrimaryAlphaColor2();
                softKeyType.background = commonTheme.getFunctionalKeyBackground();
                softKeyType.typeface = typefaceManager.getTypeface(4);
                break;
            case -121:
                applyAltKeyStyle(key, softKeyType, commonTheme);
                break;
            case -119:
            case -118:
                softKeyType.textSize = commonTheme.getFunctionKeyEnTextSize();
                softKeyType.textColor = commonTheme.getPrimaryAlphaColor2();
                if (keyboardSwitcher.isVerticalCandidateKeyboard()) {
                    softKeyType.background = commonTheme.getFunctionalKeyBackground();
                }
                else {
                    applyLeftSideBackground(softKeyType, commonTheme);
                }
                softKeyType.typeface = typefaceManager.getTypeface(0);
                break;
            case -110:
                applyLanguageKeyStyle(key, softKeyType, commonTheme);
                break;
            case -108:
                applyNineKeyStyle(key, softKeyType, commonTheme, nineKeyboardTheme);
                break;
            case 0:
                applySymbolKeyStyle(key, softKeyType, commonTheme);
                break;
            case 10:
                applyEnterKeyStyle(key, softKeyType, commonTheme);
                break;
            case 32:
                applySpaceKeyStyle(key, softKeyType, commonTheme);
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Styles one key in a fixed order. It resets the typeface to 0. The number keyboard then uses
     * its own table and stops. Otherwise the special table runs, then the mode table, then the
     * default style, and the first table that handles the code wins.
     */
    public void applyStyle(LatinKey key) {
        if (!isValidKey(key)) {
            return;
        }
        int primaryCode = key.codes[0];
        // Reuses the existing style record so other holders of the same SoftKeyType see the
        // update, and creates one only when it is missing.
        SoftKeyType softKeyType = key.softKeyType == null ? new SoftKeyType() : key.softKeyType;
        key.softKeyType = softKeyType;
        // Resetting the typeface first keeps a typeface from a previous mode from carrying over to
        // keys whose helper does not set one.
        softKeyType.typeface = typefaceManager.getTypeface(0);
        CommonTheme commonTheme = themeManager.getCommonTheme();
        if (keyboardSwitcher.isNumberKeyboard()) {
            applyKeyStyleByCode(primaryCode, softKeyType, commonTheme, key);
            return;
        }
        NineKeyboardTheme nineKeyboardTheme = themeManager.getNineKeyboardTheme();
        // 特殊按键需要始终使用对应样式
        if (applySpecialCodeStyle(primaryCode, softKeyType, commonTheme, nineKeyboardTheme, key)) {
            return;
        }
        if (applyModeCodeStyle(primaryCode, softKeyType, commonTheme, nineKeyboardTheme, key)) {
            return;
        }
        applyDefaultKeyStyle(key, softKeyType, commonTheme);
    }

    /**
     * Always sets the functional background first. It switches to the fun-key background only when
     * imeOptions equals R.id.mode_pure and the switcher reports a pure nine-key or pure QWERTY
     * layout.
     */
    private void applyModeStyle(CommonTheme commonTheme, LatinKey key) {
        SoftKeyType softKeyType = key.softKeyType;
        softKeyType.background = commonTheme.getFunctionalKeyBackground();
        if (imeOptions != R.id.mode_pure
            || (!keyboardSwitcher.isPureNineKeyboard() && !keyboardSwitcher.isPureQwertyKeyboard())) {
            return;
        }
        softKeyType.background = commonTheme.getFunKeyBackground();
    }

    /**
     * Keeps the switcher and works out the locale to show. It is null when there are no locales,
     * or when the only locale has the same language as the user locale, compared without case.
     * Otherwise it is the switcher's current locale.
     */
    public void setLanguageSwitcher(LanguageSwitcher switcher) {
        languageSwitcher = switcher;
        Locale locale;
        if (languageSwitcher.getLocaleCount() > 0) {
            locale = languageSwitcher.getCurrentLocale();
        }
        else {
            locale = null;
        }

        if (locale != null && languageSwitcher.getLocaleCount() == 1
            && languageSwitcher.getUserLocale().getLanguage().equalsIgnoreCase(locale.getLanguage())) {
            locale = null;
        }
        if (currentLocale != null && currentLocale.equals(locale)) {
            return;
        }

        currentLocale = locale;
    }

    /**
     * Installing a new table clears the chosen code, so the next hit test chooses again using the
     * new weights.
     */
    void setLookupCodes(int[] codes) {
        lookupCodes = codes;
        lastHitCode = 0;
    }

    /**
     * Clears every per-touch decision; lastDistance goes back to Integer.MAX_VALUE so the first
     * candidate in range can be chosen.
     */
    public void resetTouchState() {
        spaceHandled = false;
        lastHitCode = 0;
        lastTouchX = 0;
        lastTouchY = 0;
        lastDistance = Integer.MAX_VALUE;
    }

    private static class InsideResult {
        public int x;
        public int y;
        // -1: not decided, 1: outside, 2: inside
        public int state;
    }

    /**
     * Only moves the point and always leaves the state undecided, so isKeyHit goes on to the final
     * containment test with the shifted coordinates.
     */
    private InsideResult adjustForKeyCode(int touchX, int touchY, int primaryCode, LatinKey key) {
        InsideResult result = new InsideResult();
        result.state = -1;
        // The point moves up by a tenth of the key height only when it lies below that amount. For
        // a key 100 high, Y 60 becomes 50, while Y 8 stays 8. The shift key code (-1) moves right
        // by a sixth of the width, for example 90 wide gives plus 15. Code -5 moves left by the
        // same amount except on the vertical candidate keyboard.
        touchY = touchY > key.height / 10 ? touchY - key.height / 10 : touchY;
        if (primaryCode == -1) {
            touchX += key.width / 6;
        }
        else if (primaryCode == -5 && !keyboardSwitcher.isVerticalCandidateKeyboard()) {
            touchX -= key.width / 6;
        }
        result.x = touchX;
        result.y = touchY;
        return result;
    }

    /**
     * With one locale or none it leaves the state undecided and returns the original point. With
     * more locales the space key is tested once with the corrected Y, and a hit latches
     * spaceHandled so later tests of the same touch return inside at once.
     */
    private InsideResult adjustForSpace(int touchX, int touchY, LatinKey key) {
        InsideResult result = new InsideResult();
        result.x = touchX;
        result.y = touchY;
        result.state = -1;

        touchY += spacebarVerticalCorrection;

        if (languageSwitcher.getLocaleCount() > 1) {
            if (spaceHandled) {
                result.state = 2;
            }
            else {
                boolean inside = key.isInsideDefault(touchX, touchY);
                result.state = 1;
                if (inside) {
                    spaceHandled = true;
                    result.state = 2;
                }
            }
        }

        return result;
    }

    /**
     * Lets a neighbouring candidate take the touch from the key that was hit. The neighbour must
     * be within 0.7 of its width horizontally and must weigh more than three times the current
     * code. For example, with lookup weights 2 and 7, widths of 60 and a distance of 40, 7 > 6 and
     * 40 < 42, so the neighbour wins. Only the first neighbour that qualifies is taken.
     */
    private void pickNearbyKey(int[] nearby, LatinKey key,
                               List<Key> keys, int touchX, int touchY, int[] lookup) {
        for (int i = 0; i < nearby.length; i++) {
            Key thisKey = keys.get(nearby[i]);
            if (thisKey == key) {
                continue;
            }
            if (!isCodeInLookup(thisKey.codes[0], lookup)) {
                continue;
            }
            int dist = distanceToKey(thisKey, touchX, touchY);
            if (dist < (int) (thisKey.width * 0.7f)
                && lookup[thisKey.codes[0]] > lookup[lastHitCode] * 3) {
                lastHitCode = thisKey.codes[0];
                lastDistance = dist;
                break;
            }

        }
    }

    /**
     * Decides one touch point once and reuses the answer. The first key tested computes
     * lastHitCode, and every other key tested at the same point is inside only if its code equals
     * it. If the point is inside a candidate key, that key wins unless a much heavier neighbour
     * qualifies. Otherwise the closest candidate within 0.85 of its width wins.
     */
    private InsideResult adjustForNearby(int touchX, int touchY, int primaryCode, LatinKey key) {
        InsideResult result = new InsideResult();
        result.x = touchX;
        result.y = touchY;
        result.state = -1;

        // A new point discards the previous choice. The point is recorded only when a choice is
        // made, so a point where nothing was chosen is computed again for each key.
        if (lastTouchX != touchX || lastTouchY != touchY) {
            this.lastHitCode = 0;
            this.lastDistance = Integer.MAX_VALUE;
        }

        int[] lookup = this.lookupCodes;

        // A choice already exists for this point, so the answer is the same for every key: inside
        // only for the chosen code.
        if (this.lastHitCode > 0) {
            int state = 1;
            result.state = state;
            if (this.lastHitCode == primaryCode) {
                result.state = 2;
            }
            return result;
        }

        boolean isInside = key.isInsideDefault(touchX, touchY);
        int[] nearest = getNearestKeys(touchX, touchY);
        List<Key> keys = getKeys();

        // Direct hit on a candidate code: it starts as the choice, and a qualifying neighbour may
        // take it over.
        if (isInside && isCodeInLookup(primaryCode, lookup)) {
            this.lastHitCode = primaryCode;
            this.lastTouchX = touchX;
            this.lastTouchY = touchY;
            pickNearbyKey(nearest, key, keys, touchX, touchY, lookup);
            result.state = 1;
            if (this.lastHitCode == primaryCode) {
                result.state = 2;
            }
            return result;
        }
        else {
            // Keeps the candidate nearest to the touch. Candidates must overlap the touch
            // vertically and lie within 0.85 of their width, measured from their centre. For
            // example, with a width of 60 the limit is 51 pixels.
            for (int i = 0; i < nearest.length; i++) {
                Key thisKey = keys.get(nearest[i]);
                if (isCodeInLookup(thisKey.codes[0], lookup)) {
                    int dist = distanceToKey(thisKey, touchX, touchY);
                    if (dist < (int) (thisKey.width * 0.85f)
                        && dist < this.lastDistance) {
                        this.lastHitCode = thisKey.codes[0];
                        this.lastTouchX = touchX;
                        this.lastTouchY = touchY;
                        this.lastDistance = dist;
                    }
                }
            }
            // With no candidate nearby it falls back to plain containment.
            if (this.lastHitCode == 0) {
                result.state = 1;
                if (isInside) {
                    result.state = 2;
                }
                return result;
            }
            result.state = 1;
            if (this.lastHitCode == primaryCode) {
                result.state = 2;
            }
            return result;
        }
    }

    /**
     * Routes a touch by key code to its correction, and returns at once when that correction gives
     * a definite answer. Otherwise it tests containment with the possibly adjusted point, but
     * reports outside for every key while the space key holds the touch.
     */
    boolean isKeyHit(LatinKey key, int touchX, int touchY) {
        int primaryCode = key.codes[0];
        switch (primaryCode) {
            case -1:
            case -5: {
                InsideResult result = adjustForKeyCode(touchX, touchY, primaryCode, key);
                if (result.state != -1) {
                    return result.state == 1 ? false : true;
                }
                else {
                    touchX = result.x;
                    touchY = result.y;
                }
            }
                break;
            case 32: {
                InsideResult result = adjustForSpace(touchX, touchY, key);
                if (result.state != -1) {
                    return result.state == 1 ? false : true;
                }
                else {
                    touchX = result.x;
                    touchY = result.y;
                }
            }
                break;
            default: {
                if (lookupCodes != null) {
                    InsideResult result = adjustForNearby(touchX, touchY, primaryCode,
                                                          key);
                    if (result.state != -1) {
                        return result.state == 1 ? false : true;
                    }
                    else {
                        touchX = result.x;
                        touchY = result.y;
                    }
                }
            }
                break;
        }

        // While spaceHandled is set only the space key can be hit, because the space branch
        // returns inside before reaching this check.
        if (spaceHandled) {
            return false;
        }
        else {
            return key.isInsideDefault(touchX, touchY);
        }
    }

    /**
     * Rejects codes outside the table bounds, so negative function-key codes and codes past the
     * table's end are never candidates.
     */
    private boolean isCodeInLookup(int code, int[] lookup) {
        if (code >= lookup.length || code < 0) {
            return false;
        }
        return lookup[code] > 0;
    }

    /**
     * Returns only the horizontal distance from the key's centre, and only when the touch lies
     * strictly between the key's top and bottom. For a key at x 100, width 60, a touch at x 145
     * gives 15. Outside that band it returns Integer.MAX_VALUE, which never passes the width
     * limits.
     */
    private int distanceToKey(Key thisKey, int touchX, int touchY) {
        if (touchY > thisKey.y
            && touchY < thisKey.y + thisKey.height) {
            int dist = Math.abs(thisKey.x + thisKey.width / 2 - touchX);
            return dist;
        }
        else {
            return Integer.MAX_VALUE;
        }
    }

    @Override
    public int[] getNearestKeys(int x, int y) {
        if (spaceHandled) {
            return new int[]{spaceKeyIndex};
        }
        else {
            return super.getNearestKeys(x, y);
        }
    }

    /**
     * Linear scan for the first key with the given first code; it returns -1 when there is none.
     */
    private int indexOfCode(int code) {
        List<Key> keys = getKeys();
        int length = keys.size();
        for (int i = 0; i < length; i++) {
            Key key = keys.get(i);
            if (key.codes[0] == code) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the key that registerKey stored for a code. Codes without a field here give null, as
     * does a registered code whose key is absent from the layout.
     */
    public Key getKeyByCode(int primaryCode) {
        Key key = null;
        switch (primaryCode) {
            case -133:
                key = fullScreenKey;
                break;
            case -126:
                key = numKey;
                break;
            case -117:
                key = settingKey;
                break;
            case -103:
                key = handWriteKey;
                break;
            case -6:
                key = altKey;
                break;
            case -2:
                key = emojiKey;
                break;
            case 10:
                key = enterKey;
                break;
            case 32:
                key = spaceKey;
                break;
            case -114:
                key = symbolKey;
                break;
            case -113:
                key = nextKey;
                break;
            case -112:
                key = hideKey;
                break;
            case -111:
                key = utilityKey;
                break;
            case -110:
                key = modeKey;
                break;
            case -109:
                key = primaryKey;
                break;
            case -108:
                key = nineKey;
                break;
            default:
                break;
        }
        return key;
    }

    /**
     * Returns the position stored by registerKey for the codes that record one; any other code
     * gives -1.
     */
    public int getKeyIndex(int primaryCode) {
        int index = -1;
        switch (primaryCode) {
            case -126:
                index = numKeyIndex;
                break;
            case -6:
                index = altKeyIndex;
                break;
            case 10:
                index = enterKeyIndex;
                break;
            case -114:
                index = symbolKeyIndex;
                break;
            case -113:
                index = nextKeyIndex;
                break;
            case -112:
                index = hideKeyIndex;
                break;
            case -109:
                index = primaryKeyIndex;
                break;
            case -108:
                index = nineKeyIndex;
                break;

            default:
                break;
        }
        return index;
    }

    public void setKeyboardSwitcher(KeyboardSwitcher switcher) {
        keyboardSwitcher = switcher;
    }

    /**
     * Index 0 is for Chinese mode, 1 for the Chinese variant mode, 2 for Tibetan mode and 3 for
     * any other mode. The first matching mode wins, and the table must hold at least four entries.
     */
    private String pickLabel(String[] labelTable) {
        String pickedLabel = labelTable[3];
        if (keyboardSwitcher.isChineseMode()) {
            pickedLabel = labelTable[0];
        }
        else if (keyboardSwitcher.isChineseVariantMode()) {
            pickedLabel = labelTable[1];
        }
        else if (keyboardSwitcher.isTibetanMode()) {
            pickedLabel = labelTable[2];
        }
        return pickedLabel;
    }

    /**
     * Label used by refreshLanguageKey when the enter key is reset to its initial state.
     */
    public String getDefaultLabel() {
        return pickLabel(enterDoneLabels);
    }

    /**
     * Clears the pressed flag that onPressed toggles, so a restyle does not leave a key drawn as
     * pressed.
     */
    private void resetPressed(LatinKey key) {
        if (key != null) {
            key.pressed = false;
        }
    }

    @Override
    public int getMinWidth() {
        int screenWidth = ChocolateApp.getInstance().getScreenWidth();
        int width = super.getMinWidth();

        if (width < screenWidth) {
            width = screenWidth;
        }

        return width;
    }

    /**
     * Works on the enter key despite its name, and returns false only when the layout has no enter
     * key. With intiTag set it resets the key to the default label, the enter background and white
     * text; an empty default label keeps the old label. Otherwise it rebuilds the key from the
     * switcher's current IME options.
     */
    public boolean refreshLanguageKey(boolean intiTag) {
        Context context = SystemUtil.getThemedContext();
        if (this.enterKey != null) {
            SoftKeyType softKeyType = null;
            if (this.enterKey instanceof LatinKey) {
                softKeyType = ((LatinKey) this.enterKey).softKeyType;
            }
            if (intiTag) {
                enterKey.popupCharacters = null;
                enterKey.popupResId = 0;
                enterKey.text = null;
                enterKey.iconPreview = null;
                enterKey.icon = null;
                String defaultLabel = getDefaultLabel();
                if (!TextUtils.isEmpty(defaultLabel)) {
                    this.enterKey.label = defaultLabel;
                }
                if (softKeyType != null) {
                    softKeyType.background = themeManager.getCommonTheme().getEnterKeyBackground();
                    softKeyType.textColor = context.getColor(R.color.emui_white);
                }
            }
            else {
                setEnterKeyLabel(keyboardSwitcher.getImeOptions());
            }
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Picks the left-edge background from two product checks. The first product uses its drawable
     * when the app is initialised or the screen is landscape. The second uses its drawable for
     * certain values of the app counter, logged as rotation. Everything else gets the theme's
     * functional background.
     */
    private void applyLeftSideBackground(SoftKeyType softKeyType, CommonTheme commonTheme) {
        ChocolateApp app = ChocolateApp.getInstance();
        int rotation = app.getCounter();
        Logger.debug("LatinKeyboard", "left rotation = " + rotation);
        if (BuildCompatUtils.isTonyProduct()
            && (app.isInitialized() || SystemUtil.isLandscape())) {
            softKeyType.background = resources.getDrawable(R.drawable.btn_keyboard_fun_key_tony_left);

        }
        else if (BuildCompatUtils.isPrincetonProduct()
            && ((app.isInitialized() && rotation == 0) || (rotation == 3))) {
            softKeyType.background = resources.getDrawable(R.drawable.btn_keyboard_fun_key_princeton_left);
        }
        else {
            softKeyType.background = commonTheme.getFunctionalKeyBackground();
        }
    }

    /**
     * Right-edge counterpart of applyLeftSideBackground. Both product drawables here require the
     * app to be initialised, and the second product also checks the counter value.
     */
    private void applyRightSideBackground(SoftKeyType softKeyType, CommonTheme commonTheme) {
        ChocolateApp app = ChocolateApp.getInstance();
        int rotation = app.getCounter();
        Logger.debug("LatinKeyboard", "right rotation = " + rotation);
        if (BuildCompatUtils.isTonyProduct()
            && app.isInitialized()) {
            softKeyType.background = resources.getDrawable(R.drawable.btn_keyboard_fun_key_tony_right);

        }
        else if (BuildCompatUtils.isPrincetonProduct()
            && app.isInitialized()
            && (rotation == 1 || rotation == 0)) {
            softKeyType.background = resources.getDrawable(R.drawable.btn_keyboard_fun_key_princeton_right);
        }
        else {
            softKeyType.background = commonTheme.getFunctionalKeyBackground();
        }
    }

    /**
     * LOCKED is entered only through setShiftLocked; toggleShift and setShifted(false) leave it
     * for OFF.
     */
    private enum ShiftStatus {
        OFF, ON, LOCKED
    }

    /**
     * Alt has no locked state, so toggleAlt simply flips between the two values.
     */
    private enum AltStatus {
        OFF, ON
    }

}
