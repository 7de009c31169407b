/*
 * Runs a one-time keyboard choice panel on Chinese-locale devices: show inflates it from a
 * ViewStub in the IME's root keyboard view, hides the candidate, input and emoticon layouts, and
 * offers qwerty and nine-key cards. A click stores the choice in GuidePref, Settings and
 * KeyboardStatePref, restores the input and candidate layouts, removes the panel and hands the
 * layout code to LatinIME, which is also asked to destroy this controller. The constructor looks
 * up the stub and layouts at once, so the root keyboard view must exist by then, and show relies
 * on those lookups.
 */
package com.huawei.hiime.ui.view.guide;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.LatinIME;
import com.huawei.hiime.R;
import com.huawei.hiime.model.storage.prefs.GuidePref;
import com.huawei.hiime.model.storage.prefs.KeyboardStatePref;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.ui.view.PressedListenerLayout;
import com.huawei.hiime.util.IMEUtil;
import com.huawei.hiime.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class KeyboardPreferencesGuideController implements View.OnClickListener,
        PressedListenerLayout.ViewPressedListener {
    private static final String TAG = "KeyboardPreferencesGuideController";
    private static final String TAG_CHOOSE_KEYBOARD = "chooseKeyboard";
    private static final String TAG_CHOOSE_STYLE = "chooseStyle";

    /**
     * LatinIME is fetched once at construction and used for every later view, resource and
     * callback.
     */
    private LatinIME latinIme = LatinIME.getLatinIME();
    private ViewGroup keyboardRootView;
    private ViewStub guideStub;
    private View guideContainer;
    private View candidateLayout;
    private View inputViewLayout;
    private View emoticonTabHost;
    private View commonKeyboardSelectLayout;
    private View classicStyleCard;
    private View qwertyCard;
    private TextView titleText;
    private ImageView qwertyImage;
    private ImageView nineKeysImage;

    private boolean guided;

    public KeyboardPreferencesGuideController() {
        initViews();
    }

    private void initViews() {
        keyboardRootView = latinIme.getRootKeyboardView();

        guideStub = (ViewStub) keyboardRootView.findViewById(R.id.guide_container_stub);

        candidateLayout = keyboardRootView.findViewById(R.id.candidate_layout_root);
        inputViewLayout = keyboardRootView.findViewById(R.id.input_view_layout_root);
        emoticonTabHost = keyboardRootView.findViewById(R.id.emoticon_tab_host_root);
    }

    public void show() {
        if (!IMEUtil.isChineseLocale()) {
            Logger.info(TAG, "local language is not chinese");
            return;
        }
        guided = GuidePref.getInstance().isPreferredKbdSelected();
        // onCardSelected sets this flag, so once a card has been clicked later calls only ask
        // LatinIME to destroy the controller.
        if (guided) {
            Logger.info(TAG, "preference guide has guided");
            latinIme.destroyKeyboardPreferencesGuideController();
            return;
        }

        // A ViewStub leaves its parent once inflated, so inflation happens only on the first call;
        // later calls reuse guideContainer, which is null again after removeGuideView.
        if (guideStub.getParent() != null) {
            guideContainer = guideStub.inflate();
        }
        if (guideContainer == null) {
            Logger.info(TAG, "initView mGuideViewContainer is null");
            latinIme.destroyKeyboardPreferencesGuideController();
            return;
        }

        setupCards();

        // commonKeyboardSelectLayout is assigned in setupCards, so setupCards must run before
        // these visibility changes.
        candidateLayout.setVisibility(View.GONE);
        inputViewLayout.setVisibility(View.GONE);
        emoticonTabHost.setVisibility(View.GONE);
        commonKeyboardSelectLayout.setVisibility(View.VISIBLE);
        updateKeyboardImages(Settings.getInstance().getKeyboardStyle());
    }

    private void setupCards() {
        List<View> cards = new ArrayList<View>();
        commonKeyboardSelectLayout = guideContainer.findViewById(R.id.common_keyboard_select_layout);

        titleText = (TextView)guideContainer.findViewById(R.id.select_common_keyboard_title);

        classicStyleCard = guideContainer.findViewById(R.id.select_classic_style_card);
        qwertyCard = guideContainer.findViewById(R.id.qwerty_card);

        // Both cards share the choose-keyboard tag and must be PressedListenerLayout instances, or
        // the cast below throws ClassCastException.
        cards.add(qwertyCard);
        cards.add(guideContainer.findViewById(R.id.nine_keys_card));
        for (View v : cards) {
            v.setTag(TAG_CHOOSE_KEYBOARD);
            ((PressedListenerLayout)v).setOnPressedListener(this);
            v.setOnClickListener(this);
        }

        qwertyImage = (ImageView) guideContainer.findViewById(R.id.qwerty_image);
        nineKeysImage = (ImageView) guideContainer.findViewById(R.id.nine_keys_image);

        titleText.setText(createTitleSpannable(R.string.select_common_keyboard_title));

        // The classic style and qwerty cards start selected, marking qwerty as the default until
        // the user presses another card.
        classicStyleCard.setSelected(true);
        qwertyCard.setSelected(true);

        final int height = ChocolateApp.getInstance().getKeyboardHeight();
        setContainerHeight(height);
    }

    private void updateKeyboardImages(final int style) {
        int oriention = latinIme.getResources().getConfiguration().orientation;

        // Style 2 picks the classic images and any other style the pure ones; an orientation that
        // is neither landscape nor portrait leaves the images unchanged.
        if (style == 2) {
            // Classic style
            if(oriention == Configuration.ORIENTATION_LANDSCAPE) {
                setKeyboardImages(R.drawable.keyboard_qwerty_land, R.drawable.keyboard_nine_keys_land,
                        R.drawable.keyboard_stroke_land, R.drawable.keyboard_hand_write_land);
            } else if (oriention == Configuration.ORIENTATION_PORTRAIT) {
                setKeyboardImages(R.drawable.keyboard_qwerty, R.drawable.keyboard_nine_keys,
                        R.drawable.keyboard_stroke, R.drawable.keyboard_hand_write);
            }
        } else {
            // Pure style
            if(oriention == Configuration.ORIENTATION_LANDSCAPE) {
                setKeyboardImages(R.drawable.keyboard_qwerty_pure_land, R.drawable.keyboard_nine_keys_land,
                        R.drawable.keyboard_stroke_land, R.drawable.keyboard_hand_write_pure_land);
            } else if (oriention == Configuration.ORIENTATION_PORTRAIT) {
                setKeyboardImages(R.drawable.keyboard_qwerty_pure, R.drawable.keyboard_nine_keys_pure,
                        R.drawable.keyboard_stroke_pure, R.drawable.keyboard_hand_write_pure);
            }
        }
    }

    private void setKeyboardImages(final int qwerty, final int nineKeys, final int stroke, final int handWrite) {
        qwertyImage.setImageResource(qwerty);
        nineKeysImage.setImageResource(nineKeys);
    }

    private void setContainerHeight(final int height) {
        ViewGroup.LayoutParams lp = guideContainer.getLayoutParams();
        lp.height = height;
        guideContainer.setLayoutParams(lp);
    }

    private Spannable createTitleSpannable(final int stringId) {
        final String title = latinIme.getString(stringId);
        final Spannable sp = new SpannableStringBuilder(latinIme.getText(stringId));
        // The title needs at least 6 characters, or setSpan throws IndexOutOfBoundsException.
        // Characters 0-3 and 6 to the end get 19sp and characters 4-5 get 24sp; for a 10-character
        // title only its fifth and sixth characters are enlarged. The last span's end comes from
        // getString while the text comes from getText of the same resource.
        sp.setSpan(new AbsoluteSizeSpan(spToPx(latinIme, 19)), 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sp.setSpan(new AbsoluteSizeSpan(spToPx(latinIme, 24)), 4, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sp.setSpan(new AbsoluteSizeSpan(spToPx(latinIme, 19)), 6, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return sp;
    }

    private static int spToPx(Context context, float sp) {
        // Rounds to the nearest pixel by adding 0.5 before truncating: 19sp at scaledDensity 2.75
        // is 52.25, plus 0.5 is 52.75, giving 52px.
        return (int)(sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qwerty_card:
                // The Settings flag is written after onCardSelected returns, so the
                // updateInputSettings and onPreferredKeyboardSelected calls inside it run before
                // that flag is set.
                onCardSelected(285282560);
                Settings.getInstance().setPinyinQwertyAll(true);
                break;
            case R.id.nine_keys_card:
                onCardSelected(301993984);
                Settings.getInstance().setPinyinNineKey(true);
                break;
            default:
                break;
        }
    }

    private void onCardSelected(final int selectedCode) {
        // This flag makes later show calls return early and satisfies one of the two preference
        // checks in GuideController's language-key guide.
        GuidePref.getInstance().setPreferredKbdSelected(true);

        final int candidateCode = selectedCode;
        GuidePref.getInstance().setLastUseChinaLayout(candidateCode);
        IMEUtil.updateInputSettings();
        // restoreKeyboardViews must run before removeGuideView because it uses guideContainer,
        // which removeGuideView sets to null; the selection is applied last using only the code
        // and singletons.
        restoreKeyboardViews();
        removeGuideView();
        applyKeyboardSelection(candidateCode);
    }

    private void removeGuideView() {
        // After this, isShowing returns false and getContainerHeight returns 0.
        keyboardRootView.removeView(guideContainer);
        guideContainer = null;
        commonKeyboardSelectLayout = null;
        titleText = null;

        qwertyImage = null;
        nineKeysImage = null;
        latinIme.destroyKeyboardPreferencesGuideController();
    }

    private void restoreKeyboardViews() {
        guideContainer.setVisibility(View.GONE);
        inputViewLayout.setVisibility(View.VISIBLE);
        candidateLayout.setVisibility(View.VISIBLE);
    }

    private void applyKeyboardSelection(final int candidateCode) {
        KeyboardStatePref.getInstance().setLastUsedNonEnglishMasterKeyboard(
                candidateCode);
        KeyboardStatePref.getInstance().setKeyboardLayout(candidateCode);
        latinIme.onPreferredKeyboardSelected(candidateCode);
    }

    public boolean isShowing() {
        return guideContainer != null && guideContainer.getVisibility() == View.VISIBLE;
    }

    public int getContainerHeight() {
        if (guideContainer != null) {
            // Returns 0 when the panel is absent; getHeight is also 0 until the panel has been
            // laid out.
            return guideContainer.getHeight();
        }
        return 0;
    }

    @Override public void onPressedChanged(View view, boolean pressed) {
        // Pressing the default qwerty or classic style card changes nothing, as both are already
        // selected.
        if (view.getId() == qwertyCard.getId() || view.getId() == classicStyleCard.getId()) {
            Logger.info(TAG, "press on default card return ");
            return;
        }

        if (TAG_CHOOSE_STYLE.equals(view.getTag())) {
            // Pressing the other keyboard card clears the qwerty card's highlight while pressed
            // and restores it on release, so only one keyboard card looks selected at a time.
            classicStyleCard.setSelected(!pressed);
        } else if (TAG_CHOOSE_KEYBOARD.equals(view.getTag())) {
            qwertyCard.setSelected(!pressed);
        }
    }
}
