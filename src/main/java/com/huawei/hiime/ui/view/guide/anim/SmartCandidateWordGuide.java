/*
 * Shows a guide that dims the screen except for a rounded window around the first candidate word,
 * and places an image over the key with code -120. updateLayout paints a guide-sized bitmap in the
 * guide background color, punches a transparent rounded rectangle into it from the first
 * suggestion's CandidateWordParam, and sets the result as the content's background. A missing IME,
 * container, candidate view, suggestion, text or param disables the guide instead. show recomputes
 * this layout and the language icon before the base class displays the popup.
 */
package com.huawei.hiime.ui.view.guide.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import com.huawei.hiime.LatinIME;
import com.huawei.hiime.R;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.CandidateWordParam;
import com.huawei.hiime.model.storage.prefs.GuidePref;
import com.huawei.hiime.ui.view.CandidateViewContainer;
import com.huawei.hiime.ui.view.HorizontalCandidateView;
import com.huawei.hiime.util.EmptyUtil;

import java.util.List;

public class SmartCandidateWordGuide extends KeyRelatedGuide {
    private ImageView earthView;

    /**
     * Kept so that later updateLayout calls can replace its background.
     */
    private View guideView;

    public SmartCandidateWordGuide() {
        View contentView = createContentView();
        setContentView(contentView);
    }

    @Override
    protected final View createContentView() {
        if (context == null) {
            return null;
        }
        View guideView = View.inflate(context, R.layout.guide_smart_candidate_word_layout, null);
        earthView = (ImageView) guideView.findViewById(R.id.earth_key);
        View nextButton = guideView.findViewById(R.id.next_step);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuidePref.getInstance().setSmartCandidateWordGuided();
                popupWindow.dismiss();
            }
        });

        // Stored before updateLayout runs, since updateLayout draws onto this view.
        this.guideView = guideView;

        updateLayout();
        return guideView;
    }

    @Override
    protected void updateLayout() {
        // The popup's own background is transparent, so only the drawn bitmap darkens the screen.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        positionViewOnKey(earthView, -120);
        if (LatinIME.getLatinIME() == null) {
            setEnabled(false);
            return;
        }
        CandidateViewContainer container = LatinIME.getLatinIME().getCandidateViewContainer();
        if (container == null) {
            setEnabled(false);
            return;
        }
        int[] containerLocation = new int[2];
        container.getLocationInWindow(containerLocation);
        HorizontalCandidateView candidateView = container.getCurrentShowCandidateView();
        if (candidateView == null) {
            setEnabled(false);
            return;
        }
        int[] candidateLocation = new int[2];
        candidateView.getLocationInWindow(candidateLocation);
        // Vertical offset of the candidate view inside its container, taken from window
        // coordinates.
        int paddingTop = candidateLocation[1] - containerLocation[1];
        List<CandidateWord> candidateWords = container.getSuggestions();
        if (EmptyUtil.isEmpty(candidateWords)) {
            setEnabled(false);
            return;
        }

        CandidateWord firstCandidateWord = candidateWords.get(0);
        if (firstCandidateWord == null || firstCandidateWord.getText() == null) {
            setEnabled(false);
            return;
        }

        CandidateWordParam param = firstCandidateWord.getParam();
        if (param == null) {
            setEnabled(false);
            return;
        }
        // The hole's left x comes from getKeyWidth, its width from getXOffset, and its height is
        // getScale plus 3 truncated to int; for example, a scale of 60.5 gives a height of 63 and
        // a radius of 31.
        float x = param.getKeyWidth();
        float width = param.getXOffset();
        int height = (int) (param.getScale() + 3);
        int radius = height / 2;

        // Centers the hole vertically in the candidate view, then adds paddingTop; for example,
        // view height 120 and hole 63 give 28 + paddingTop.
        int circleTop = (candidateView.getHeight() - height) / 2 + paddingTop;

        Bitmap bitmap = Bitmap.createBitmap(guideWidth, guideHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        canvas.drawColor(context.getColor(R.color.guide_background));

        // Cut a rounded hole around the first candidate
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_OUT clears the destination wherever the paint draws, leaving the rounded rectangle
        // fully transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // Widened by the radius on each side so the rounded ends fall outside the word's span.
        RectF rectF = new RectF(x - radius, circleTop, x + width + radius, circleTop + height);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        guideView.setBackground(new BitmapDrawable(context.getResources(), bitmap));
    }

    @Override
    protected void playAnimation() {
        // don't need animation, reserved for override.
    }

    @Override
    public void show(boolean waitPopup) {
        ensureReady();
        // Runs on every show so the hole follows the current first suggestion and candidate
        // position.
        updateLayout();
        updateLanguageIcon(earthView);
        super.show(waitPopup);
    }
}
