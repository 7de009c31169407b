/*
 * Shows a guide that lays an animated switch image over the input view's toggle button and starts
 * that image's animation once the guide is on screen. The constructor builds the layout at once.
 * show first calls ensureReady, so a guide built before the IME was ready is rebuilt, and it then
 * checks that the toggle is visible before handing over to the base show, which opens the popup
 * and calls playAnimation 500 ms later. Tapping the next-step button records the guide as done in
 * GuidePref and closes the popup.
 */
package com.huawei.hiime.ui.view.guide.anim;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huawei.hiime.LatinIME;
import com.huawei.hiime.R;
import com.huawei.hiime.model.storage.prefs.GuidePref;
import com.huawei.hiime.ui.view.CandidateViewContainer;

public final class GuideCandidateWordMode extends BaseGuide {
    private ImageView switchButton;
    /**
     * The base constructor has already run init, so context is null here if the IME or its input
     * view was missing; createContentView then returns null and a later show retries through
     * ensureReady.
     */
    public GuideCandidateWordMode() {
        setContentView(createContentView());
    }

    @Override
    protected View createContentView() {
        if (context == null) {
            return null;
        }
        View guideLayout = View.inflate(context, R.layout.guide_candidate_word_mode_layout, null);
        switchButton = (ImageView) guideLayout.findViewById(R.id.switch_btn);
        View nextButton = guideLayout.findViewById(R.id.next_step);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuidePref.getInstance().setSwitchCandidateWordModeGuided();
                popupWindow.dismiss();
            }
        });
        updateLayout();
        return guideLayout;
    }

    @Override
    protected void updateLayout() {
        // In the base class getContentView returns the input view, not the guide layout, so the
        // toggle button is looked up in the keyboard's own view tree.
        View guideLayout = getContentView();
        if (guideLayout == null) {
            setEnabled(false);
            return;
        }
        View toggleButton = guideLayout.findViewById(R.id.toggle_btn); // from the toggle button, to get coordinates
        if (toggleButton == null || toggleButton.getVisibility() != View.VISIBLE) {
            setEnabled(false);
            return;
        }

        int[] onScreenXY = new int[2];
        toggleButton.getLocationInWindow(onScreenXY);
        int toggleTop = onScreenXY[1];

        LatinIME latinIME = LatinIME.getLatinIME();
        if (latinIME == null) {
            setEnabled(false);
            return;
        }

        CandidateViewContainer container = latinIME.getCandidateViewContainer();
        if (container == null) {
            setEnabled(false);
            return;
        }

        onScreenXY = new int[2];
        container.getLocationInWindow(onScreenXY);
        int containerTop = onScreenXY[1];

        RelativeLayout.LayoutParams parmas = (RelativeLayout.LayoutParams) switchButton.getLayoutParams();
        // Example: a toggle top at y=1220 and a container top at y=1200 in window coordinates give
        // a top margin of 20, and the switch image also copies the toggle's measured width and
        // height.
        parmas.setMargins(0, toggleTop - containerTop, 0, 0);
        parmas.width = toggleButton.getMeasuredWidth();
        parmas.height = toggleButton.getMeasuredHeight();
        switchButton.setLayoutParams(parmas);
    }

    @Override
    public void show(boolean anim) {
        // re-initialize if needed before showing
        ensureReady();

        View guideLayout = getContentView();
        if (guideLayout == null) {
            return;
        }
        View toggleButton = guideLayout.findViewById(R.id.toggle_btn);
        if (toggleButton == null || toggleButton.getVisibility() != View.VISIBLE) {
            return;
        }
        // If the guide was left disabled but the toggle is now visible, the layout is recomputed
        // and the guide is forced on, which also overrides the keyboard-position check in
        // measureLayout.
        if (!isEnabled()) {
            updateLayout();
            setEnabled(true);
        }
        super.show(anim);
    }

    @Override
    protected void playAnimation() {
        // Only an animatable drawable is started; any other drawable stays still.
        Drawable drawable = switchButton.getDrawable();
        if (drawable instanceof Animatable) {
            Animatable animatable = (Animatable) drawable;
            animatable.start();
        }
    }
}
