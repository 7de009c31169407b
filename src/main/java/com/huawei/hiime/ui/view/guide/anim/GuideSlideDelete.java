/*
 * Shows a popup guide over the key with code -5, with a circle and a hand image on that key and a
 * tips panel holding a cursor text field, and animates a deletion. The constructor builds the
 * content through createContentView, which wires the next button to record the guide as completed
 * and then runs updateLayout. show re-measures and re-lays out before passing control to the base
 * class. playAnimation slides the hand and circle sideways toward another key while a
 * ValueAnimator trims the text one character at a time, and onDismiss cancels that animator and
 * restores the text from a string resource.
 */
package com.huawei.hiime.ui.view.guide.anim;

import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.huawei.hiime.Keyboard;
import com.huawei.hiime.LatinIME;
import com.huawei.hiime.R;
import com.huawei.hiime.model.storage.prefs.GuidePref;
import com.huawei.hiime.ui.view.CandidateViewContainer;
import com.huawei.hiime.ui.view.guide.CursorText;
import com.huawei.hiime.util.IMEUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.SystemUtil;

public final class GuideSlideDelete extends KeyRelatedGuide {
    /**
     * Text field trimmed by the animation and reset in onDismiss; its selection is always moved to
     * the end so the cursor sits after the last remaining character.
     */
    private CursorText cursorText;

    private ImageView deleteKeyView;

    private LinearLayout tipsContainer;

    /**
     * Created anew on each playAnimation call and cancelled in onDismiss only if it is still
     * running.
     */
    private ValueAnimator slideAnimator;

    private ImageView circleView;

    private ImageView handView;

    public GuideSlideDelete() {
        View contentView = createContentView();
        setContentView(contentView);
    }

    @Override
    protected View createContentView() {
        // With no context nothing is inflated, and the constructor passes null to setContentView.
        if (context == null) {
            return null;
        }
        View guideView = View.inflate(context, R.layout.guide_slide_delete_layout, null);

        cursorText = (CursorText) guideView.findViewById(R.id.tips_cursor);
        deleteKeyView = (ImageView) guideView.findViewById(R.id.delete_key);
        tipsContainer = (LinearLayout) guideView.findViewById(R.id.tips_container);
        circleView = (ImageView) guideView.findViewById(R.id.circle);
        handView = (ImageView) guideView.findViewById(R.id.hand);

        // Puts the cursor after the last character so that trimming starts at the end of the text.
        cursorText.setSelection(cursorText.getText().length());

        ImageButton nextButton = (ImageButton) guideView.findViewById(R.id.next_step);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the guide as completed in GuidePref before closing the popup.
                GuidePref.getInstance().setSlideDeleteGuided();
                popupWindow.dismiss();
            }
        });

        updateLayout();
        return guideView;
    }

    @Override
    protected void updateLayout() {
        // Each helper calls setEnabled(false) when its key is missing, but the steps after it
        // still run.
        positionViewOnKey(deleteKeyView, -5);
        centerImageOnKey(circleView, -5);
        positionImageOnKey(handView, -5);
        Configuration config = context.getResources().getConfiguration();

        // Landscape places the tips side by side and portrait stacks them; any other orientation
        // value keeps the container's current orientation.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            tipsContainer.setOrientation(LinearLayout.HORIZONTAL);
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            tipsContainer.setOrientation(LinearLayout.VERTICAL);
        }
        layoutAboveCandidates(tipsContainer);
    }

    @Override
    public void show(boolean waitPopup) {
        ensureReady();
        // Only when waitPopup is true is the layout re-measured and the positions recomputed
        // before the base class shows the popup.
        if (waitPopup) {
            measureLayout();
            updateLayout();
        }
        super.show(waitPopup);
    }

    /**
     * Play circle and hand move from delete key to suggested string
     */
    @Override
    protected void playAnimation() {
        Drawable animDrawable = context.getDrawable(R.drawable.ic_circles);
        Keyboard.Key suggestionKey = null;
        // The target key depends on locale: code 118 for a Chinese locale and -1 for an English
        // system language. Code -108 is the fallback when neither matches or that key is missing.
        if (IMEUtil.isChineseLocale()) {
            suggestionKey = inputView.getKeyboardView().findKeyByCode(118);
        } else if (IMEUtil.isSystemLanguage("en")) {
            suggestionKey = inputView.getKeyboardView().findKeyByCode(-1);
        }
        if (suggestionKey == null) {
            suggestionKey = inputView.getKeyboardView().findKeyByCode(-108);
        }
        // something is wrong
        if (suggestionKey == null) {
            dismiss();
            return;
        }
        Keyboard.Key deleteKey = inputView.getKeyboardView().findKeyByCode(-5);
        if (deleteKey == null) {
            dismiss();
            return;
        }

        // Get the deleteKey middle point
        int imageWidth;
        if (animDrawable != null) {
            imageWidth = animDrawable.getIntrinsicWidth();
        } else {
            imageWidth = 0;
        }
        // Left edge that centers an image of imageWidth on the key; for example, key x 900, width
        // 100 and image 60 give 900 + 50 - 30 = 920.
        int deleteKeyX = deleteKey.x + (deleteKey.width / 2 - imageWidth / 2);

        // Get the suggestionKey middle point
        int suggestionKeyX = suggestionKey.x + (suggestionKey.width / 2 - imageWidth / 2);

        // Calculate the delta
        int delta = deleteKeyX - suggestionKeyX;
        // RELATIVE_TO_SELF values are fractions of the animated view's own width, so the pixel gap
        // is divided by imageWidth. For example, a delta of 600 with width 60 gives 10, and the
        // views move -10 widths, or 600 px to the left, if they are that wide.
        float deltaPercentage = delta / (float) imageWidth;

        // Both views share one set, so the interpolator applies to the translate. setFillAfter
        // leaves them at the end position instead of snapping back.
        AnimationSet allAnimSet = new AnimationSet(true);
        allAnimSet.setInterpolator(new AccelerateDecelerateInterpolator());

        TranslateAnimation translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -deltaPercentage, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        translateAnim.setDuration(1000);
        allAnimSet.addAnimation(translateAnim);
        allAnimSet.setFillAfter(true);
        handView.startAnimation(allAnimSet);
        circleView.startAnimation(allAnimSet);

        final String text = cursorText.getText().toString();
        // Counts from the full length down to 0, and each update shows the prefix of that length:
        // "abcd" runs through "abc", "ab" and so on to empty. Its 1000 ms matches the slide, so
        // the text empties as the hand arrives.
        slideAnimator = ValueAnimator.ofInt(text.length(), 0);

        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == null || animation.getAnimatedValue() == null) {
                    Logger.debug("GuideSlideDelete", "playAnim onAnimationUpdate animation or animatedValue is null");
                } else {
                    int value = (Integer) animation.getAnimatedValue();
                    cursorText.setText(text.substring(0, value));
                    cursorText.setSelection(value);
                }
            }
        });
        slideAnimator.setDuration(1000);
        slideAnimator.setRepeatCount(0);
        slideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        slideAnimator.start();
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        if (slideAnimator != null && slideAnimator.isRunning()) {
            slideAnimator.cancel();
        }
        // Restores the text from guide_text_slide_delete_pinyin rather than the captured text and
        // puts the cursor at the end, ready for the next playAnimation.
        String text = context.getString(R.string.guide_text_slide_delete_pinyin);
        cursorText.clearAnimation();
        cursorText.setText(text);
        cursorText.setSelection(text.length());
    }

    /**
     * Lays the tips out between the candidate view and the delete key.
     */
    private void layoutAboveCandidates(View childView) {
        // Any missing key, IME or candidate container disables the guide and leaves the tips'
        // layout untouched.
        Keyboard.Key deleteKey = inputView.getKeyboardView().findKeyByCode(-5);
        if  (deleteKey == null) {
            setEnabled(false);
            return;
        }
        LatinIME ime = LatinIME.getLatinIME();
        if (ime == null) {
            setEnabled(false);
            return;
        }
        CandidateViewContainer candidateViewContainer = ime.getCandidateViewContainer();
        if (candidateViewContainer == null) {
            setEnabled(false);
            return;
        }
        // By default the tips start just below the candidate container and reach down to the key's
        // top, shifted by guideOffsetY; for example, container height 120, key y 300 and offset
        // 200 give a height of 380.
        int margineTop = candidateViewContainer.getMeasuredHeight();
        int containerRelatedWidth = candidateViewContainer.getMeasuredWidth();
        int height = deleteKey.y + guideOffsetY - candidateViewContainer.getMeasuredHeight();
        int keyboardState = ime.getKeyboardSwitcher().getCurrentMode();
        // Other keyboard states place the tips below the delete key.
        if (keyboardState != 285282560 && keyboardState != 822153472) {
            // For example, key y 300, key height 100 and offset 200 give a top margin of 600; with
            // a guideHeight of 1000 the height is 400.
            margineTop = deleteKey.y + deleteKey.height + guideOffsetY;
            height = guideHeight - margineTop;
        }
        // The child must sit in a RelativeLayout; its width copies the candidate container's
        // measured width.
        RelativeLayout.LayoutParams paramsTips = (RelativeLayout.LayoutParams) childView.getLayoutParams();
        paramsTips.setMargins(0, margineTop, 0, 0);
        paramsTips.width = containerRelatedWidth;
        paramsTips.height = height;
        childView.setLayoutParams(paramsTips);
    }
}
