/*
 * Teaches cursor movement by sliding a hand and a circle image from the key with code 108 toward
 * the key with code 97 and back, while a text field's cursor runs from the end of its text to the
 * start and back in step. The circle, the hand and the next-step button are placed from the key
 * with code 108, and updateLayout places them again when the base class reports an input view
 * layout change. show calls ensureReady before the base show, which schedules playAnimation.
 * onDismiss cancels the cursor animator and puts the cursor back at the end.
 */
package com.huawei.hiime.ui.view.guide.anim;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huawei.hiime.Keyboard;
import com.huawei.hiime.R;
import com.huawei.hiime.model.storage.prefs.GuidePref;
import com.huawei.hiime.ui.view.guide.CursorText;
import com.huawei.hiime.util.Logger;

public final class GuideCursorMove extends KeyRelatedGuide {
    private CursorText cursorText;
    private ImageView circleView;
    private ImageView handView;
    private ValueAnimator animator;
    private View nextStepButton;

    public GuideCursorMove() {
        setContentView(createContentView());
    }
    @Override
    protected View createContentView() {
        if (context == null) {
            return null;
        }
        View guideLayout = View.inflate(context, R.layout.guide_cursor_move_layout, null);
        cursorText = (CursorText) guideLayout.findViewById(R.id.tips_cursor);
        // show cursor at the end of the text
        cursorText.setSelection(cursorText.getText().length());
        circleView = (ImageView) guideLayout.findViewById(R.id.circle);
        handView = (ImageView) guideLayout.findViewById(R.id.hand);
        nextStepButton = guideLayout.findViewById(R.id.next_step);
        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuidePref.getInstance().setCursorMoveGuided();
                popupWindow.dismiss();
            }
        });
        updateLayout();

        return guideLayout;
    }

    /**
     * Places the circle, the hand and the next step button relative to the key
     */
    @Override
    protected void updateLayout() {
        centerImageOnKey(circleView, 108);
        positionImageOnKey(handView, 108);
        layoutNextStepButton();
    }

    private void layoutNextStepButton() {
        Keyboard.Key key = inputView.getKeyboardView().findKeyByCode(108);
        // Without this key the guide has nothing to be placed against, so it is disabled and the
        // base show will not open it.
        if (key == null) {
            setEnabled(false);
            return;
        }

        Drawable drawable = nextStepButton.getBackground();
        int tipsHeight = context.getResources().getDimensionPixelSize(R.dimen.guide_cursor_move_tips_height);
        // key.y plus guideOffsetY is the key's top measured from the candidate container top; for
        // example key.y=300, guideOffsetY=140, a tips height of 120 and a button 80 high give
        // (440-120-80)/2=120.
        int topOffset = (key.y + guideOffsetY - tipsHeight - drawable.getIntrinsicHeight()) / 2;
        RelativeLayout.LayoutParams nextButtonParmas = (RelativeLayout.LayoutParams) nextStepButton.getLayoutParams();
        nextButtonParmas.setMargins(0, topOffset, 0, 0);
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
        Keyboard.Key cursorBackKey = inputView.getKeyboardView().findKeyByCode(108);
        Keyboard.Key deleteKey = inputView.getKeyboardView().findKeyByCode(97);
        // The slide needs both keys, so on a keyboard that lacks either one the guide is closed
        // instead.
        if (deleteKey == null || cursorBackKey == null) {
            dismiss();
            return;
        }

        int symbolMoveWidth = 0;
        Drawable symbolDrawable = context.getDrawable(R.drawable.ic_circles);
        if (symbolDrawable != null) {
            symbolMoveWidth = symbolDrawable.getIntrinsicWidth();
        }
        // The two half-width terms cancel, leaving the distance between the two key centres; for
        // example, centres at 950 and 150 give 800.
        int startDeltaX = cursorBackKey.x + cursorBackKey.width / 2 - symbolMoveWidth / 2
                - (deleteKey.x + deleteKey.width / 2 - symbolMoveWidth / 2);
        // RELATIVE_TO_SELF scales by the animated view's own width, so dividing by the circle
        // drawable's width turns pixels into that unit; 800 over a width of 100 gives 8.
        float scrollRate = (float) startDeltaX / symbolMoveWidth;
        // move the hand from the first key to the second key
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        TranslateAnimation translateLeftAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -scrollRate,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        translateLeftAnim.setDuration(1000);
        // Fill-after holds the views at the left end; the second translation, starting at 1500 ms,
        // adds scrollRate back over 1000 ms, so the combined offset is back to zero at 2500 ms.
        translateLeftAnim.setFillAfter(true);
        set.addAnimation(translateLeftAnim);

        // then move it back
        TranslateAnimation translateRightAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, scrollRate,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        translateRightAnim.setDuration(1000);
        translateRightAnim.setStartOffset(1500);
        set.addAnimation(translateRightAnim);

        // Set same animation
        handView.startAnimation(set);
        circleView.startAnimation(set);

        String text = cursorText.getText().toString();
        int finalCursorPos = text.length();
        // Keyframes end, 0, 0, end over 2500 ms split the run into thirds: with a 12-character
        // text the cursor moves to 0 in the first third, stays there, and returns to 12 in the
        // last third, matching the hand's 2500 ms movement.
        animator = ValueAnimator.ofInt(finalCursorPos, 0, 0, finalCursorPos);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation != null && animation.getAnimatedValue() != null) {
                    int pos = (int) animation.getAnimatedValue();
                    cursorText.setSelection(pos);
                } else {
                    Logger.debug("GuideCursorMove", "playAnim onAnimationUpdate animation or animatedValue is null");
                }
            }
        });
        animator.setDuration(2500);
        animator.setRepeatCount(0);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // Cancelling stops later updates from moving the cursor once the popup is gone.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

        // move the cursor back to the end of the text
        cursorText.setSelection(cursorText.getText().length());
    }
}
