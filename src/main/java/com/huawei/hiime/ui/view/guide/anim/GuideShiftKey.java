/*
 * Guides use of the key with code -1: a copy of the key image, a circle, a hand and two tip texts
 * are placed from that key, and playAnimation runs several timed animations at once. After a 500
 * ms pause the circle flashes and the click text grows and shrinks. The hand plays its click
 * animation, at whose end the key image switches to the locked one, and a second flash follows at
 * 2450 ms. resetTextSizes runs both before playing and on dismiss, so each run starts from the
 * normal text size. show calls ensureReady before the base show, and tapping next step records the
 * guide in GuidePref and closes the popup.
 */
package com.huawei.hiime.ui.view.guide.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.hiime.Keyboard;
import com.huawei.hiime.R;
import com.huawei.hiime.model.storage.prefs.GuidePref;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.SystemUtil;

public final class GuideShiftKey extends KeyRelatedGuide {
    private View rootView;
    private ImageView shiftKeyView;
    private ImageView circleView;
    private ImageView handView;
    private TextView clickText;
    private LinearLayout tipsContainer;
    private TextView doubleClickText;
    private ImageButton nextStepButton;
    private ValueAnimator animator;

    public GuideShiftKey() {
        setContentView(createContentView());
    }
    @Override
    protected View createContentView() {
        if (context == null) {
            return null;
        }
        // rootView is kept because playAnimation animates it as a whole and both playAnimation and
        // onDismiss set its visibility.
        rootView = View.inflate(context, R.layout.guide_shift_key_layout, null);
        shiftKeyView = (ImageView) rootView.findViewById(R.id.shift_key);
        circleView = (ImageView) rootView.findViewById(R.id.circle);
        handView = (ImageView) rootView.findViewById(R.id.hand);
        clickText = (TextView) rootView.findViewById(R.id.click);
        doubleClickText = (TextView) rootView.findViewById(R.id.double_click);
        tipsContainer = (LinearLayout) rootView.findViewById(R.id.tips_container);
        nextStepButton = (ImageButton) rootView.findViewById(R.id.next_step);
        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuidePref.getInstance().setShiftKeyGuided();
                popupWindow.dismiss();
            }
        });
        updateLayout();
        return rootView;
    }

    /**
     * Places the guide views relative to the shift key
     */
    @Override
    protected void updateLayout() {
        positionViewOnKey(shiftKeyView, -1);
        centerImageOnKey(circleView, -1);
        positionImageOnKey(handView, -1);
        layoutTips();
    }

    private void layoutTips() {
        // Without the key the guide is disabled and the base show will not open it.
        Keyboard.Key shiftKey = inputView.getKeyboardView().findKeyByCode(-1);
        if (shiftKey == null) {
            setEnabled(false);
            return;
        }

        /*
         * Set tips layout
         */
        int tipsHeight = context.getResources().getDimensionPixelSize(R.dimen.guide_shift_tips_height);
        int leftOffset = shiftKey.x + shiftKey.width / 2;
        // The tips are centred vertically in the space between the guide top and the key top:
        // key.y=300 and guideOffsetY=140 give a space 440 high, so tips 100 high get a margin of
        // (440-100)/2=170; horizontally they start at the key's centre.
        int topOffset = (shiftKey.y + guideOffsetY - tipsHeight) / 2;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tipsContainer.getLayoutParams();
        params.setMargins(leftOffset, topOffset, 0, 0);
        tipsContainer.setLayoutParams(params);

        /*
         * Set next step button position
         */
        Drawable nextButtonDrawable = nextStepButton.getBackground();
        // center the button between the tips and the shift key
        topOffset = (shiftKey.y + guideOffsetY - topOffset - tipsHeight - nextButtonDrawable.getIntrinsicHeight()) / 2;
        RelativeLayout.LayoutParams nextButtonParmas = (RelativeLayout.LayoutParams) nextStepButton.getLayoutParams();
        // In landscape the button starts at the right edge given by the tips' layout width;
        // otherwise it is moved left by half its own width so that this edge runs through its
        // centre.
        if (SystemUtil.isLandscape()) {
            nextButtonParmas.setMargins(leftOffset + params.width, topOffset, 0, 0);
        } else {
            int nextButtonWidth = nextButtonDrawable.getIntrinsicWidth();
            nextButtonParmas.setMargins(leftOffset + params.width - (nextButtonWidth / 2), topOffset, 0, 0);
        }
        nextStepButton.setLayoutParams(nextButtonParmas);
    }

    @Override
    public void show(boolean anim) {
        // re-initialize if needed before showing
        ensureReady();
        super.show(anim);
    }

    @Override
    protected void playAnimation() {
        // Cancels any run still going and puts both texts back at the normal size, so a replay
        // starts from the same state.
        resetTextSizes();

        final int STAY = 500;

        Animation showAnim = AnimationUtils.loadAnimation(context, R.anim.guide_shift_layout_show);
        // The view is made visible after its show animation starts, undoing the INVISIBLE state
        // that onDismiss leaves.
        rootView.startAnimation(showAnim);
        rootView.setVisibility(View.VISIBLE);

        /**
         * Circle flashes twice
         */
        ObjectAnimator circleAlphaAnim = ObjectAnimator.ofFloat(circleView,
                "alpha", 1, 0);
        ObjectAnimator circleScaleXAnim = ObjectAnimator.ofFloat(circleView, "scaleX", 1, 0.5f);
        ObjectAnimator circleScaleYAnim = ObjectAnimator.ofFloat(circleView, "scaleY", 1, 0.5f);

        // one listener shared by both flashes
        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            // One listener serves both flash sets, so this flag decides what happens at the end of
            // each flash.
            boolean visibleOnEnd = true;

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (visibleOnEnd) {
                    shiftKeyView.setVisibility(View.VISIBLE);
                } else {
                    shiftKeyView.setImageResource(R.drawable.ic_shift_lock_t1);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        };

        // the first flash of the circle
        AnimatorSet rightToLeftAnimSet = new AnimatorSet();
        rightToLeftAnimSet.addListener(listener);
        rightToLeftAnimSet.play(circleAlphaAnim).with(circleScaleXAnim).with(circleScaleYAnim);
        // The first flash runs for 300 ms after the 500 ms STAY delay; the second set reuses the
        // same three animators with a 2450 ms delay.
        rightToLeftAnimSet.setDuration(300).setStartDelay(STAY);
        rightToLeftAnimSet.setInterpolator(new LinearInterpolator());
        rightToLeftAnimSet.start();

        // the second flash of the circle
        AnimatorSet rightToLeftAnimSet1 = new AnimatorSet();
        rightToLeftAnimSet1.addListener(listener);
        rightToLeftAnimSet1.play(circleAlphaAnim).with(circleScaleXAnim).with(circleScaleYAnim);
        rightToLeftAnimSet1.setDuration(300).setStartDelay(2450);
        rightToLeftAnimSet1.setInterpolator(new LinearInterpolator());
        rightToLeftAnimSet1.start();

        Animation clickScaleAnim = AnimationUtils.loadAnimation(context,
                R.anim.guide_shift_click_scale);
        clickScaleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the hand's click animation ends, the key image switches to the locked
                // drawable.
                shiftKeyView.setImageResource(R.drawable.ic_shift_lock_t1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        handView.startAnimation(clickScaleAnim);

        // pulse the sizes of the tip texts
        float normalSize = context.getResources().getDimension(R.dimen.guide_text_size);
        final float maxSize = normalSize * 1.3f;
        // Keyframes normal, max, max, normal over 2150 ms split the run into thirds: the click
        // text grows to 1.3 times its size, holds there, then shrinks back.
        animator = ValueAnimator.ofFloat(normalSize, maxSize, maxSize, normalSize);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            boolean sizeMax = false;
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation != null && animation.getAnimatedValue() != null) {
                    float size = (float) animation.getAnimatedValue();
                    clickText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                    // Both middle keyframes equal maxSize, so the value is exactly maxSize during
                    // the hold and the flag flips there.
                    if (Float.compare(size, maxSize) == 0) {
                        sizeMax = true;
                    }
                    if (sizeMax) {
                        // Once the flag flips, the double-click text mirrors the click text: with
                        // normal 40 and max 52 it stays at 40 while the click text holds at 52,
                        // then reaches 52 as the click text returns to 40.
                        doubleClickText.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxSize - size + normalSize);
                    }
                } else {
                    Logger.debug("GuideShiftKey", "playAnim onAnimationUpdate animation or animatedValue is null");
                }
            }
        });
        animator.setDuration(2150);
        animator.setRepeatCount(0);
        animator.setInterpolator(new LinearInterpolator());
        // The same 500 ms delay as the first flash keeps the text pulse in step with it.
        animator.setStartDelay(STAY);
        animator.start();
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // Hiding the root view means the next run starts hidden until playAnimation makes it
        // visible again.
        rootView.setVisibility(View.INVISIBLE);
        // clean up resource
        resetTextSizes();
    }

    private void resetTextSizes() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        // reset values
        float defaultTextSize = context.getResources().getDimension(R.dimen.guide_text_size);
        clickText.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
        doubleClickText.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
    }
}
