/*
 * Points at the key with code -120 by placing an earth key image over it and a tips text above it;
 * this guide has no animation of its own. show runs ensureReady, re-measures and lays the guide
 * out again when called with anim set, refreshes the earth icon through updateLanguageIcon and
 * then hands over to the base show. Tapping next step records the guide in GuidePref, closes the
 * popup and, when a guide index was set, passes that index to
 * GuideController.onCandidateWordEvent.
 */
package com.huawei.hiime.ui.view.guide.anim;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.hiime.Keyboard;
import com.huawei.hiime.R;
import com.huawei.hiime.model.storage.prefs.GuidePref;
import com.huawei.hiime.ui.view.guide.GuideController;

public final class GuideLanguageKey extends KeyRelatedGuide {
    private TextView tipsText;
    private ImageView earthKey;
    public GuideLanguageKey() {
        setContentView(createContentView());
    }
    @Override
    protected View createContentView() {
        if (context == null) {
            return null;
        }
        View guideLayout = View.inflate(context, R.layout.guide_language_key_layout, null);
        tipsText = (TextView) guideLayout.findViewById(R.id.tips);
        earthKey = (ImageView) guideLayout.findViewById(R.id.earth_key);
        guideLayout.findViewById(R.id.next_step).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GuidePref.getInstance().setLanguageKeyGuided();
                        popupWindow.dismiss();

                        // -1 is the base class's initial index, meaning no index was ever
                        // assigned.
                        if (getGuideIndex() != -1) {
                            GuideController.getInstance().onCandidateWordEvent(
                                    getGuideIndex());
                        }
                    }
                });
        updateLayout();
        return guideLayout;
    }

    /**
     * Places the earth key image and the tips relative to the language key
     */
    @Override
    protected void updateLayout() {
        positionViewOnKey(earthKey, -120);
        layoutTips();
    }

    @Override
    public void show(boolean anim) {
        // re-initialize if needed before showing
        ensureReady();
        // Only the animated path measures again, so the offsets follow keyboard changes made since
        // the guide was built.
        if (anim) {
            // re-measure and relayout before showing
            measureLayout();
            updateLayout();
        }
        updateLanguageIcon(earthKey);
        super.show(anim);
    }

    @Override
    protected void playAnimation() {
    }

    private void layoutTips() {
        Keyboard.Key languageKey = inputView.getKeyboardView().findKeyByCode(-120);

        if (languageKey == null) {
            setEnabled(false);
            return;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tipsText.getLayoutParams();
        // Example: a key at x=100 that is 80 wide gives a left margin of 60, half a key width left
        // of the key; y=300 with guideOffsetY=140 gives a top of 220, halfway between the guide
        // top and the key top.
        int leftOffset = languageKey.x - (languageKey.width / 2);
        int topOffset = (languageKey.y + guideOffsetY) / 2;
        params.setMargins(leftOffset, topOffset, 0, 0);
        tipsText.setLayoutParams(params);
    }
}
