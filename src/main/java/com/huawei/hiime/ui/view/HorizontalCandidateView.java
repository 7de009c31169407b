/*
 * Shows a horizontally scrollable row of input candidates and turns taps on them into commits,
 * long clicks, or app and page launches. setSuggestions2 copies the list in, and measureCandidates
 * writes each word's pixel span into its CandidateWordParam from left to right. onDraw reads those
 * spans, skips words outside the viewport, picks a draw routine by word type, and records which
 * word lies under the last touch. Drags and flings go through a GestureDetector, and computeScroll
 * and smoothScrollStep then move the view back inside the content. Releases and long presses are
 * deferred through a Handler that holds the view weakly, and handleTouchUp passes the recorded
 * word to the LatinIME service; setService must be called before any list is set or any touch
 * arrives.
 */
package com.huawei.hiime.ui.view;

import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Trace;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.KeyboardSwitcher;
import com.huawei.hiime.LatinIME;
import com.huawei.hiime.R;
import com.huawei.hiime.activity.TransferActivity;
import com.huawei.hiime.manager.TypefaceManager;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.CandidateWordParam;
import com.huawei.hiime.model.out.nlu.intention.Intention;
import com.huawei.hiime.presenter.CandidateWordPresenter;
import com.huawei.hiime.ui.theme.HorizontalCandidateTheme;
import com.huawei.hiime.ui.theme.ThemeManager;
import com.huawei.hiime.ui.view.guide.GuideController;
import com.huawei.hiime.util.CandidateWordUtil;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.SystemUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * used for show candidate
 */
public class HorizontalCandidateView extends View {
    /**
     * Twice the platform long-press timeout. ACTION_DOWN posts a message with this delay, and only
     * when that message fires before release does the release path treat the touch as a long
     * press.
     */
    private static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout() * 2;

    /**
     * Message codes for ActionHandler: RESET redraws while the finger is still down, TOUCHUP runs
     * the deferred release handling, and LONGPRESS marks that the hold lasted long enough.
     */
    private static final int ACTION_HANDLER_MSG_RESET = 4;
    private static final int ACTION_HANDLER_MSG_TOUCHUP = 5;
    private static final int ACTION_HANDLER_MSG_LONGPRESS = 6;

    private boolean isSuggestionSource;
    private GestureDetector gestureDetector;

    /**
     * Set by the LONGPRESS message and cleared by a drag in onScroll or by handleLongPress. It is
     * read only when the TOUCHUP message is processed, so a long press takes effect on release.
     */
    private boolean longPressPending;
    /**
     * True once a drag passes minScrollThreshold, or after a keyboard selection move, and false
     * again on the next ACTION_DOWN. While it is true, onDraw does not hit-test touches, and a
     * release resets the scroll instead of submitting.
     */
    private boolean scrolling;
    private boolean flinging;
    /**
     * Target horizontal scroll position; smoothScrollStep moves the real scroll x toward it by 40
     * pixels per frame.
     */
    private int scrollOffset;
    /**
     * Selection saved on ACTION_DOWN and restored by resetScrollAfterDrag in input state, so a
     * drag does not change which candidate is highlighted.
     */
    private int savedIndex;
    private boolean pressed;

    private Handler actionHandler;

    /**
     * Index of the highlighted candidate, or -1 for none. onDraw overwrites it with the candidate
     * under the touch, and handleTouchUp submits that index.
     */
    private int selectedIndex;
    private Scroller scroller;
    private int colorNormal;
    private int colorReject;
    private int colorSelected;
    /**
     * Set by measureCandidates when the first candidate is a query word with an icon laid out in
     * front of it; isLongPressOnIcon uses it to detect taps on that icon.
     */
    private boolean hasSmartLayout;
    /**
     * Candidate whose detail button was under the last touch, found in onDraw and used in
     * handleTouchUp; -1 when there is none.
     */
    private int pressedIndex = -1;

    private int symbolWidth;
    private int recommendWidth;
    private int smartPadding;

    private int minScrollThreshold;
    private int minWordWidth;
    private int separatorWidth;
    /**
     * Maximum text width for a lone clipboard candidate, computed from the view width by
     * computeDefaultWidth; 0 means it has not been computed yet.
     */
    private int remainingWidth;
    private int defaultWidth;
    /**
     * One thirtieth of the measured width, set by updateDividerWidth when a type 3 or type 26
     * candidate is measured.
     */
    private int dividerWidth;
    private int movieWidth;
    private int foodWidth;
    private int weatherWidth;
    /**
     * Right edge of the last laid-out candidate. It is the scroll range and the bound for all
     * scroll clamping.
     */
    private int contentWidth;

    TextPaint primaryPaint = null;
    private Paint candidatePaint;
    private Paint smartPaint;

    private Paint detailPaint;
    private int detailWidth;
    private int detailTextColor;
    private int detailPadding;

    private int movieColor;
    private int foodColor;
    private int weatherColor;
    TextPaint secondaryPaint = null;
    private float lineSpacing;
    private float iconPadding;

    private Typeface symbolTypeface;
    private Typeface iconTypeface;
    private Typeface normalTypeface;

    private Drawable checkedDrawable;
    /**
     * Word under the touch as found by the last onDraw; cleared after each release.
     */
    private CandidateWord touchedWord;
    private List<CandidateWord> candidateWords;
    /**
     * Per-list flag that stays false until the first frame of the current list has been drawn.
     */
    private boolean measured = false;
    /**
     * Baselines of the two stacked text lines of icon candidates. A value of 0 means not computed
     * yet, and initPaints resets both whenever it rebuilds the paints.
     */
    private float baselineTop;
    private float baselineBottom;
    private float maxTextWidthSingle;
    private float maxTextWidthMulti;

    /**
     * Smallest text size drawEllipsizedCandidate shrinks to before it falls back to ellipsizing.
     */
    private final int minEnglishSize;
    /**
     * True when the scroll was started by selectNextCandidate or selectPreviousCandidate, and
     * cleared by any touch. While it is true, updateScrollPosition aligns to the selected
     * candidate instead of following the Scroller.
     */
    private boolean fromSelection;
    private int textSize;

    /**
     * X of the last touch relative to the view, or -1 when no touch is active; onDraw adds the
     * scroll x to it to hit-test candidates.
     */
    private int touchX = -1;

    private Context context;
    private ThemeManager themeManager;

    private int flingThreshold;
    private int iconHeight;
    /**
     * Gap used for types 38 and 33 when exactly ten candidates are shown. A value of 0 means not
     * yet computed, which also lets updateSuggestionsLayout re-measure after layout.
     */
    private int spacing;
    private boolean needsReset = true;
    /**
     * Set on ACTION_UP and cleared on ACTION_DOWN. Outside input state, the selected color is
     * shown only while the finger is down.
     */
    private boolean upReleased = false;

    /**
     * True between ACTION_UP and the processing of its TOUCHUP message. A new ACTION_DOWN handles
     * it first, and a consuming long press drops it.
     */
    private boolean pendingSubmit;
    private LatinIME service;
    private KeyboardSwitcher keyboardSwitcher;
    /**
     * Works with submitting to throttle submissions: a second submit within 500 ms is dropped
     * unless setSuggestions2 has cleared submitting in between.
     */
    private long lastSubmitTime;
    private boolean submitting = false;

    /**
     * Handler that reaches the view through a WeakReference, so queued messages do not keep the
     * view alive; each message is ignored once the view is gone.
     */
    private static class ActionHandler extends Handler {
        WeakReference<HorizontalCandidateView> viewRef = null;

        public ActionHandler(HorizontalCandidateView view) {
            this.viewRef = new WeakReference<HorizontalCandidateView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            HorizontalCandidateView view = viewRef.get();
            if (view == null) {
                return;
            }

            switch (msg.what) {
                case ACTION_HANDLER_MSG_RESET:
                    if (view.pressed) {
                        view.invalidate();
                    }
                    break;
                // A pending long press is handled first. If handleLongPress consumes the touch, it
                // clears pendingSubmit, so the tap path below is skipped.
                case ACTION_HANDLER_MSG_TOUCHUP:
                    if (view.longPressPending) {
                        view.handleLongPress();
                    }

                    if (view.pendingSubmit) {
                        view.handleTouchUp();
                    }
                    break;
                case ACTION_HANDLER_MSG_LONGPRESS:
                    view.setMessageLongPressNeedProcess(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Creates the horizontal candidate bar.
     */
    public HorizontalCandidateView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.actionHandler = new ActionHandler(this);
        this.context = context;
        this.candidateWords = new ArrayList<CandidateWord>();
        this.themeManager = ChocolateApp.getInstance().getThemeManager();
        this.minScrollThreshold = this.context.getResources().getDimensionPixelOffset(
                R.dimen.min_scroll_threshold);
        this.minEnglishSize = this.context.getResources().getDimensionPixelOffset(
                R.dimen.min_english_candidate_size);

        // candidatePaint is configured before smartPaint and detailPaint copy it, so all three
        // share anti-aliasing and the normal typeface.
        this.candidatePaint = new Paint();
        this.candidatePaint.setAntiAlias(true);
        this.candidatePaint.setStrokeWidth(0);

        TypefaceManager tfm = ChocolateApp.getInstance().getTypefaceManager();
        this.normalTypeface = tfm.getTypeface(3);
        this.symbolTypeface = tfm.getTypeface(0);
        this.iconTypeface = tfm.getTypeface(0);
        if (this.normalTypeface != null) {
            this.candidatePaint.setTypeface(this.normalTypeface);
        }

        this.smartPaint = new Paint(this.candidatePaint);
        this.detailPaint = new Paint(this.candidatePaint);

        // applyTheme needs all three paints to exist, because it sets their sizes and colors and
        // then builds the two text paints through initPaints.
        applyTheme();

        // Fifty density-independent pixels. During a rightward Scroller move, computeScroll asks
        // for more candidates when the view comes within this distance of the content end.
        this.flingThreshold = (int) (context.getResources().getDisplayMetrics().density * 50.0F);
        this.scroller = new Scroller(this.context);

        this.gestureDetector = new GestureDetector(context, new GestureListener());
        // Long press is disabled in the detector because ActionHandler times it instead.
        this.gestureDetector.setIsLongpressEnabled(false);

        setHorizontalFadingEdgeEnabled(false);
        setVerticalFadingEdgeEnabled(false);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        scrollTo(0, getScrollY());
    }

    /**
     * Selects the next candidate and scrolls towards it.
     */
    public void selectNextCandidate() {
        this.fromSelection = true;
        this.scrolling = true;

        int size = this.candidateWords.size();

        // An unset selection is treated as index 0, so the first call moves the selection to index
        // 1. At the last candidate the increment is undone and nothing scrolls.
        if (-1 == this.selectedIndex) {
            this.selectedIndex = 0;
        }

        this.selectedIndex++;

        if (size < (this.selectedIndex + 1)) {
            this.selectedIndex--;
            return;
        }

        // The selected candidate's getIndex value is passed as the scroll distance, not as a
        // target. The scroll starts from scrollOffset and runs for 800 ms, and computeScroll then
        // positions the view through updateScrollPosition because fromSelection is set.
        int offset = this.candidateWords.get(this.selectedIndex).getParam().getIndex();
        this.scroller.startScroll(this.scrollOffset, 0, offset, 0, 800);
        invalidate();
    }

    /**
     * Selects the previous candidate and scrolls back towards it.
     */
    public void selectPreviousCandidate() {
        this.fromSelection = true;
        this.scrolling = true;

        // Nothing moves at the first candidate or when nothing is selected, so the selection never
        // drops below 0.
        if ((-1 == this.selectedIndex) || (0 == this.selectedIndex)) {
            return;
        }

        this.selectedIndex--;

        int offset = this.candidateWords.get(this.selectedIndex).getParam().getIndex();
        this.scroller.startScroll(this.scrollOffset, 0, -offset, 0, 800);
        invalidate();
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Set selected pinyin key board text view index
     */
    public void setSelectedPinyinIndexByPinyin(String pinyin) {
        // Text matching applies only on the vertical candidate keyboard; on other keyboards the
        // selection stays as it is. keyboardSwitcher must already have been set by setService.
        if (keyboardSwitcher.isVerticalCandidateKeyboard()) {
            selectedIndex = findIndexByText(pinyin);
        }
    }

    private int findIndexByText(String pinyin) {
        // Compares the text against each candidate's display text in list order and returns the
        // position of the first match. Returns -1 when the text or the list is null or nothing
        // matches.
        if (pinyin != null && candidateWords != null) {
            for (CandidateWord cw : candidateWords) {
                if (pinyin.equals(cw.getDisplayText().toString())) {
                    return candidateWords.indexOf(cw);
                }
            }
        }
        return -1;
    }

    /**
     * Reads colors, sizes and gap widths from the current theme and keyboard dimensions into the
     * fields that measureCandidates and the draw methods use, then rebuilds the two text paints.
     */
    private void applyTheme() {
        HorizontalCandidateTheme theme = themeManager.getHorizontalCandidateTheme();
        colorNormal = theme.getPrimaryColor();
        colorReject = theme.getGrayColor();
        colorSelected = theme.getAccentColor();

        movieColor = context.getColor(R.color.query_candidate_color_movie);
        foodColor = context.getColor(R.color.query_candidate_color_food);
        weatherColor = context.getColor(R.color.query_candidate_color_weather);
        this.textSize = theme.getTextSize();
        checkedDrawable = theme.getPressedBackground();
        this.candidatePaint.setColor(this.colorNormal);
        this.candidatePaint.setTextSize(this.textSize);

        int queryTextSize = theme.getQueryTextSize();
        smartPaint.setTextSize(queryTextSize);
        smartPadding = theme.getQueryResultIconPadding();

        detailTextColor = theme.getGray7Color();
        int detailTextSize = theme.getDetailsTextSize();
        detailPadding = theme.getDetailsPadding();
        detailPaint.setColor(detailTextColor);
        detailPaint.setTextSize(detailTextSize);
        updateDetailWidth();

        symbolWidth = themeManager.getKeyboardDimenInfo().getNormalCandidateXGap();
        recommendWidth = themeManager.getKeyboardDimenInfo().getSmartCandidateXGap();
        minWordWidth = themeManager.getKeyboardDimenInfo().getFirstCandidateLeftMargin();
        separatorWidth = themeManager.getKeyboardDimenInfo().getSingleSmartCandidateRightMargin();
        defaultWidth = themeManager.getKeyboardDimenInfo().getDefaultNumCandidateGap();
        movieWidth = themeManager.getKeyboardDimenInfo().getQueryCandidateXGap();
        foodWidth = themeManager.getKeyboardDimenInfo().getFirstSmartCandidateLeftMargin();
        weatherWidth = themeManager.getKeyboardDimenInfo().getNormalCandidateSymbolXGap();
        // spacing is reset to 0 so that computeMaxSpacing computes it again on the next
        // measurement.
        spacing = 0;
        iconHeight = SystemUtil.heightByFraction(themeManager.getKeyboardDimenInfo().getCandidatePressedBgRatio());
        initPaints();
    }

    private void updateDetailWidth() {
        String text = context.getString(R.string.smart_candidate_details);
        // Width of the details label plus padding on both sides. measureCandidates reserves this
        // after a candidate with an alias, and updateContentWidth adds it at the end.
        detailWidth = (int) (detailPaint.measureText(text, 0, text.length()) + detailPadding * 2);
    }

    public LatinIME getService() {
        return service;
    }

    public void setService(LatinIME service) {
        // Must run before suggestions are set, drawn or touched, because those paths call service
        // and keyboardSwitcher without null checks.
        this.service = service;
        keyboardSwitcher = service.getKeyboardSwitcher();
    }

    public List<CandidateWord> getMoreCandidate() {
        return null;
    }

    public boolean hasMoreCandidates2() {
        boolean hasMore = false;
        if (needsReset) {
            Logger.debug("HorizontalCandidateView", "hasMoreCandidates(), hasMore:" + hasMore);
        }

        return hasMore;
    }

    /**
     * The scroll range reported to the framework is the laid-out content width.
     */
    @Override
    public int computeHorizontalScrollRange() {
        return this.contentWidth;
    }

    @Override
    public int computeVerticalScrollRange() {
        return 0;
    }

    /**
     * Gives each non-empty candidate a CandidateWordParam with its pixel positions: the left x via
     * setKeyWidth, the right x including the trailing gap via setYOffset, the width via
     * setXOffset, and the text width via setVerticalGap. Each candidate starts where the previous
     * one ended, plus a gap on each side chosen by getCandidateTypeColor. Callers pass 0, which
     * makes the first candidate start after a leading margin.
     */
    private void measureCandidates(List<CandidateWord> cands, int rows) {
        Trace.beginSection("measureCandidates");
        if (EmptyUtil.isEmpty(cands)) {
            Trace.endSection();
            return;
        }

        // rows holds the running x offset of the next candidate
        int size = cands.size();
        for (int index = 0; index < size; index++) {
            CandidateWord cand = cands.get(index);
            if (cand == null) {
                continue;
            }
            // These width helpers run before the empty-text check and depend on the view's size,
            // so they do nothing until the view has a size; updateSuggestionsLayout re-measures
            // once it has one.
            if (isSpecialTypeA(cand) || isSpecialTypeB(cand)) {
                computeMaxSpacing();
            } else if (isClipboardType(cand)) {
                computeDefaultWidth();
            } else if (isSmartType(cand)) {
                updateDividerWidth(cand.getText());
            }

            if (TextUtils.isEmpty(cand.getText())) {
                continue;
            }

            CandidateWordParam param = new CandidateWordParam(rows);
            param.setRowCount(rows);

            boolean hasIcon = hasIcon(cand);
            final boolean isQuery = isQueryWord(cand);
            if (hasIcon) {
                ensureBaselines();
                measureWordWidth(cand, param);
            } else {
                measureTextWidth(cand, param);
            }
            int keyWidth = getCandidateTypeColor(cand);

            // First candidate only: its start is a leading margin chosen by kind. Example for a
            // plain word with symbolWidth 20, a gap of 10 and a text width of 50: start 20, left x
            // 30, right x 90, width 60, and the next word starts at 90.
            if (0 == rows) {
                hasSmartLayout = false;
                if (hasIcon) {
                    rows = minWordWidth;
                } else if (isQuery) {
                    hasSmartLayout = true;
                    int queryIconRes = getQueryIconRes(cand.getType());
                    // A query word in first place leaves room for its type icon: the icon width
                    // plus symbolWidth plus smartPadding on both sides. drawIconCandidate draws
                    // the icon at symbolWidth plus smartPadding.
                    Drawable queryIcon = context.getDrawable(queryIconRes);
                    if (queryIcon != null) {
                        rows = queryIcon.getIntrinsicWidth() + symbolWidth + smartPadding * 2;
                    }
                } else {
                    rows = getCandidateWidthForKey(cand.getType());
                }
                param.setIndex(rows);

                // setRowCount keeps the leading icon width only for a query word.
                param.setRowCount(isQuery ? rows : 0);
            }

            int xOffset;

            // Types 3 and 26 get fixed thirds of the view instead of following the previous word,
            // and they do not advance the running offset.
            if (isSmartType(cand)) {
                layoutSingleCandidate(index, cand, param);
                continue;
            }

            int cwLeft = rows + keyWidth;

            // Icon candidates advance by their full measured width (icon, padding and text); other
            // candidates advance by the text width alone.
            rows = (hasIcon ? param.getXOffset() : (int) param.getVerticalGap()) + cwLeft;
            xOffset = rows + keyWidth;

            boolean hasAlias = hasAlias(cand);
            // With an alias, the right edge stops at the end of the text, so the detail button
            // drawn at getYOffset sits right after the text. The running offset then skips past
            // the button width instead of the trailing gap.
            if (!hasAlias) {
                rows = xOffset;
            }
            param.setKeyWidth(cwLeft);
            param.setYOffset(rows);
            param.setScale(this.candidatePaint.descent() - this.candidatePaint.ascent());

            // Computed after setKeyWidth and setYOffset, because it derives from getYOffset and
            // getKeyWidth.
            param.setXOffset(param.getYOffset() - param.getKeyWidth());

            if (hasAlias) {
                param.setPadding(param.getYOffset());
                param.setGap(this.detailWidth);
            }
            cand.setParam(param);

            if (hasAlias) {
                rows += this.detailWidth;
            }

            adjustScrollForFirst(index, param);
        }

        Trace.endSection();
    }

    /**
     * Lays out a candidate that takes a third of the view width, or the whole width when it is alone.
     */
    private void layoutSingleCandidate(int index, CandidateWord cand, CandidateWordParam param) {
        // Example with a measured width of 900 and a dividerWidth of 30, at index 1 of several:
        // left 315, slot 270, right edge 585, width 300, text width 270. A lone candidate gets the
        // full width minus one divider.
        int cleft = getMeasuredWidth() / 3 * index + this.dividerWidth / 2;
        int cright = (this.candidateWords.size() > 1 ? getMeasuredWidth() / 3 : getMeasuredWidth()) - this.dividerWidth;
        param.setKeyWidth(cleft);
        param.setYOffset(cleft + cright);
        param.setScale(candidatePaint.descent() - candidatePaint.ascent());

        cleft = cright + this.dividerWidth;
        param.setXOffset(cleft);

        param.setVerticalGap((float) cright);
        param.setRowCount(getMeasuredWidth() / 3 * index);
        cand.setParam(param);

        adjustScrollForFirst(index, param);
    }

    private void adjustScrollForFirst(int index, CandidateWordParam param) {
        // While typing, scroll so that the end of the first candidate is visible
        if ((0 != index)
                || (CandidateWordPresenter.CandidateState.STATE_INPUT != service.getCandidateState())) {
            return;
        }

        // Example: a view width of 900, a first right edge of 1200 and a scroll x of 0 give a
        // scrollOffset of 300, which brings the end of the first candidate to the right edge.
        // Nothing moves when the candidate fits or the view has no width yet.
        int viewWidth = getWidth();
        int firstWidth = param.getYOffset();
        if (!((firstWidth <= viewWidth) || (viewWidth <= 0))) {
            this.scrollOffset = (firstWidth - viewWidth) - getScrollX();
            scrollTo(this.scrollOffset, getScrollY());
        }
    }

    /**
     * Gap before the first plain candidate: recommendWidth for types 38 and 33 when exactly ten
     * candidates are shown, otherwise symbolWidth.
     */
    public int getCandidateWidthForKey(int currentType) {
        if (10 == candidateWords.size()) {
            if ((38 == currentType) || (33 == currentType)) {
                return recommendWidth;
            }
        }

        return symbolWidth;
    }

    /**
     * Computes the baselines that center an icon candidate's two lines, the main text over the
     * description, vertically. Runs once per paint set and waits until the view is taller than 1
     * pixel.
     */
    private void ensureBaselines() {
        if ((0.0F != baselineTop) && (0.0F != baselineBottom)) {
            return;
        }

        int height = getHeight();
        if (isZeroWidth(height)) {
            return;
        }

        Paint.FontMetrics fm = primaryPaint.getFontMetrics();
        float primaryHeight = fm.descent - fm.ascent;
        Paint.FontMetrics secondaryFm = secondaryPaint.getFontMetrics();
        float secondaryHeight = secondaryFm.descent - secondaryFm.ascent;

        // Example: a height of 120, a main line of 40, spacing of 4 and a description line of 30
        // give a top of 23. With an ascent of -32, the upper baseline is 55.
        float textTop = (height - primaryHeight - lineSpacing - secondaryHeight) / 2.0F;
        baselineTop = (textTop - fm.ascent);

        baselineBottom = (textTop + primaryHeight + lineSpacing - secondaryFm.ascent);
    }

    /**
     * Stores the width of icon, padding and text via setXOffset and the text width via
     * setVerticalGap. For an unknown type or a missing drawable, it stores nothing.
     */
    private void measureWordWidth(CandidateWord cand, CandidateWordParam param) {
        int iconRes = getCandidateIconRes(cand.getType());

        if (-1 == iconRes) {
            Logger.error("HorizontalCandidateView", "not support candidate type");
            return;
        }

        Drawable smartWordIcon = getContext().getDrawable(iconRes);
        if (smartWordIcon == null) {
            return;
        }

        int iconWidth = smartWordIcon.getIntrinsicWidth();
        int height = getHeight();
        // The icon width is capped at the view height.
        iconWidth = Math.min(iconWidth, height);

        int code = cand.getType();
        boolean isCode = isClipboardCode(code);
        // Clipboard candidates (type 2) swap the paints: their text uses secondaryPaint and their
        // description uses primaryPaint, matching drawStaticLayoutText.
        TextPaint primary = isCode ? secondaryPaint : primaryPaint;

        // There is a special case for that word type is 36.
        if (36 == cand.getType()) {
            // Type 36 is measured with candidatePaint only, with no width limit and no
            // description, because drawSmartText draws it as one line followed by a trailing icon.
            float LeftTextWidth = candidatePaint.measureText(cand.getText().toString());

            param.setVerticalGap(LeftTextWidth);

            iconWidth = (int) (iconWidth + iconPadding + LeftTextWidth);

            param.setXOffset(iconWidth);
            return;
        }

        TextPaint secondary = isCode ? primaryPaint : secondaryPaint;
        float maxTextWidth = maxTextWidthSingle;
        // Text width limit: a lone type 2 candidate may use the space left after the leading
        // margin, separator, icon and padding. Any other lone candidate uses the single limit, and
        // a list of several uses the multi limit.
        if (1 == candidateWords.size()) {
            if (2 == cand.getType()) {
                maxTextWidth = remainingWidth - iconWidth - iconPadding;
            }
        } else {
            maxTextWidth = maxTextWidthMulti;
        }

        float primaryWidth = 0.0F;
        float secondaryWidth = 0.0F;
        if (!TextUtils.isEmpty(cand.getText())) {
            primaryWidth = primary.measureText(cand.getText().toString());
        }

        if (!TextUtils.isEmpty(cand.getDescription())) {
            secondaryWidth = secondary.measureText(cand.getDescription().toString());
        }

        // The wider of the two lines, clipped to the limit; for example, widths of 180 and 220
        // with a limit of 200 give 200.
        float textWidth = Math.min(Math.max(primaryWidth, secondaryWidth), maxTextWidth);
        param.setVerticalGap(textWidth);

        iconWidth = (int) (iconWidth + iconPadding + textWidth);

        param.setXOffset(iconWidth);
    }

    private void measureTextWidth(CandidateWord cand, CandidateWordParam param) {
        // Intention words are measured with smartPaint, the same paint drawQueryCandidate draws
        // them with. Types 3 and 26 get a fixed share of the width instead.
        Paint textPaint = hasIntention(cand) ? smartPaint : candidatePaint;

        if (isSmartType(cand)) {
            measureWideCandidate(cand, param);
            return;
        }

        CharSequence displayText = CandidateWordUtil.getDisplayText(cand);
        float textWidth = textPaint.measureText(displayText, 0, displayText.length());
        param.setVerticalGap(textWidth);
    }

    private void measureWideCandidate(CandidateWord wordCandidate, CandidateWordParam cwc) {
        // One third of the measured width, or all of it for a lone candidate.
        float width = getMeasuredWidth() / 3.0F;
        if (candidateWords.size() == 1) {
            width = getMeasuredWidth();
        }
        cwc.setVerticalGap(width);
    }

    /**
     * Returns the horizontal gap in pixels placed before and after a candidate. The kind decides
     * it, checked in this order: icon, intention, types 38 or 33 in a list of ten, types 31 or 8,
     * type 3, or the default.
     */
    private int getCandidateTypeColor(CandidateWord currentCandidate) {
        if (hasIcon(currentCandidate)) {
            return movieWidth;
        }
        if (hasIntention(currentCandidate)) {
            return foodWidth;
        }
        int currentType = currentCandidate.getType();
        if (10 == candidateWords.size()) {
            if ((38 == currentType) || (33 == currentType)) {
                return spacing;
            }
        }

        if ((31 == currentType) || (8 == currentType)) {
            return weatherWidth;
        }

        if (3 == currentType) {
            return dividerWidth;
        }

        return defaultWidth;
    }

    /**
     * Advances Scroller-driven motion (flings and keyboard selection) once per frame while
     * scrolling is set. When the Scroller stops, it snaps the view back inside the content.
     */
    @Override
    public void computeScroll() {
        if (!this.scrolling) {
            return;
        }

        if (this.scroller == null) {
            return;
        }

        boolean needsInvalidate = false;
        if (this.scroller.computeScrollOffset()) {
            int oldX = getScrollX();
            int oldY = getScrollY();
            int dx = this.scroller.getCurrX() - oldX;
            this.flinging = true;
            needsInvalidate = true;
            int width = getWidth();
            int newX = oldX + dx;
            // Limits overscroll: the left edge may go at most half a view width past the start,
            // and a rightward move may show at most half a width past the content end. Reaching
            // either limit ends the fling.
            if (newX + width < width / 2) {
                newX = width / 2 - width;
                this.scroller.forceFinished(true);
                needsInvalidate = false;
            }

            if (!keyboardSwitcher.isVerticalCandidateKeyboard()
                    && (dx > 0) && (newX + width + this.flingThreshold > this.contentWidth) && (hasMoreCandidates2())) {
                getMoreCandidate();
            }

            if ((dx > 0) && (newX + width / 2 > this.contentWidth)) {
                newX = this.contentWidth - width / 2;
                this.scroller.forceFinished(true);
                needsInvalidate = false;
            }

            // For a keyboard selection, the Scroller position is replaced by an alignment to the
            // selected candidate.
            updateScrollPosition(width, newX);

            scrollTo(this.scrollOffset, oldY);
            postInvalidate();
        }

        // When motion has ended, the target is clamped to the range 0 to contentWidth minus width
        // and approached in 40-pixel steps. onDraw keeps calling smoothScrollStep until the scroll
        // x reaches it.
        if ((this.flinging) && (!needsInvalidate)) {
            this.flinging = false;

            if ((this.scrollOffset > 0) && (this.scrollOffset + getWidth() > this.contentWidth)) {
                this.scrollOffset = (this.contentWidth - getWidth());
            }

            if (this.scrollOffset < 0) {
                this.scrollOffset = 0;
            }

            smoothScrollStep();
        }

        if ((!this.scrolling) && (!this.scroller.isFinished())) {
            this.scroller.forceFinished(true);
            return;
        }
    }

    /**
     * Chooses the new scroll target. For a keyboard selection, it aligns to the selected candidate
     * only if that is the word last hit by onDraw: to its getIndex value when its right edge is
     * beyond the view width, otherwise to 0. In all other cases it follows the Scroller.
     */
    private void updateScrollPosition(int width, int offset) {
        if (this.fromSelection) {
            if (this.selectedIndex >= this.candidateWords.size() || this.selectedIndex < 0) {
                return;
            }
            CandidateWord candidate = this.candidateWords.get(this.selectedIndex);
            if (candidate != this.touchedWord) {
                return;
            }
            CandidateWordParam param = candidate.getParam();
            if (param.getYOffset() > width) {
                this.scrollOffset = param.getIndex();
            } else {
                this.scrollOffset = 0;
            }
        } else {
            this.scrollOffset = offset;
            return;
        }
    }

    /**
     * Draws the visible candidates and, as a side effect, records the candidate under touchX in
     * touchedWord and selectedIndex and the detail button under it in pressedIndex. handleTouchUp
     * submits only the word recorded here.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Logger.debug("HorizontalCandidateView", "onDraw");

        if (canvas == null) {
            return;
        }
        if (EmptyUtil.isEmpty(this.candidateWords)) {
            return;
        }
        int height = getHeight();
        int width = getWidth();

        CandidateWord word;
        if ((isZeroHeight(width)) || (isZeroWidth(height))) {
            return;
        }

        Trace.beginSection("CandiateView_draw");
        // After a new list, the first frame raises contentWidth to at least the view width, so a
        // short list still gets a full-width scroll range.
        if (!this.measured) {
            this.measured = true;
            if (this.contentWidth < width) {
                this.contentWidth = width;
            }
        }
        Paint paint = this.candidatePaint;
        // The typeface is chosen once per frame from the first candidate's type and applies to
        // every candidate drawn with this paint.
        paint.setTypeface(getTypeface());

        float yTextOffset = computeTextBaseline(paint);
        int leftBound = getScrollX();
        for (int i = 0; i < this.candidateWords.size(); i++) {
            word = this.candidateWords.get(i);

            if ((word == null) || (TextUtils.isEmpty(word.getText()))) {
                continue;
            }

            CandidateWordParam param = word.getParam();
            if (param == null) {
                continue;
            }

            // Candidates whose right edge is at or left of the scroll x are skipped. The loop
            // stops at the first candidate that starts at or beyond the right edge of the
            // viewport, which relies on the list being laid out left to right.
            if (leftBound >= param.getYOffset()) {
                continue;
            }
            if (param.getIndex() >= leftBound + width) {
                break;
            }

            // Remember the touched candidate and highlight it when it is a plain word
            if (isWithinTouchRange(param, leftBound)) {
                if ((!hasIcon(word)) && (!hasIntention(word)) && (!isQueryWord(word))) {
                    drawCandidateBackground(canvas, param);
                }
                this.touchedWord = word;
                this.selectedIndex = i;
            }

            // Detail buttons are hit-tested separately, over the span stored by setPadding and
            // setGap.
            if (isPressedInRange(param, leftBound)) {
                this.pressedIndex = i;
            }

            // The text baseline is stored on the param, so each draw routine reads it back through
            // getHorizontalGap.
            param.setHorizontalGap(yTextOffset);
            drawCandidate(canvas, paint, word, i);
            if (hasAlias(word)) {
                drawDetailButton(word, canvas);
            }
        }

        // Continues a pending snap: each frame moves 40 pixels toward scrollOffset and invalidates
        // again.
        if (this.scrollOffset != leftBound) {
            smoothScrollStep();
        }

        Trace.endSection();
    }

    /**
     * Draws the details label in a filled rounded box starting detailPadding past the candidate's
     * right edge, centered on the upper quarter of the view. Example: a height of 120, an ascent
     * of -30 and a descent of 8 give a baseline of 41, so the box spans 11 to 49 around the line
     * at 30.
     */
    private void drawDetailButton(CandidateWord word, Canvas canvas) {
        CandidateWordParam param = word.getParam();
        String detailString = this.context.getString(R.string.smart_candidate_details);
        float textWidth = this.detailPaint.measureText(detailString, 0, detailString.length());
        int offsetX = param.getYOffset();
        this.detailPaint.setColor(this.context.getColor(R.color.emui_color_gray_1));
        float descent = this.detailPaint.descent();
        float ascent = this.detailPaint.ascent();
        float yTextOffset = getHeight() / 4.0F + (ascent - descent) / 2.0F - ascent;
        canvas.drawRoundRect(offsetX + this.detailPadding, (int) (ascent + yTextOffset), (int) (this.detailPadding + offsetX + textWidth), (int) (descent + yTextOffset), 4.0F, 4.0F, this.detailPaint);
        // The paint color is reset after the box, so the label text and the next measurement use
        // the detail text color.
        this.detailPaint.setColor(this.detailTextColor);

        canvas.drawText(detailString, offsetX + this.detailPadding, yTextOffset, this.detailPaint);
    }

    /**
     * True when no drag is in progress and the touch, in content coordinates, falls within the
     * span from getPadding to getPadding plus getGap. These values are set only for candidates
     * with an alias.
     */
    private boolean isPressedInRange(CandidateWordParam param, int leftBound) {
        boolean isMoveXValid = !this.scrolling && -1 != this.touchX;
        leftBound += this.touchX;
        int imgBeginOffset = param.getPadding();
        int imgWidth = param.getGap();

        return ((isMoveXValid) && (leftBound >= imgBeginOffset) && (leftBound < imgBeginOffset + imgWidth));
    }

    /**
     * True when the first candidate got a leading query icon and the touch, in content
     * coordinates, lies before that candidate's start, which is where drawIconCandidate draws the
     * icon.
     */
    private boolean isLongPressOnIcon() {
        if (this.hasSmartLayout) {
            int offset = this.touchX + getScrollX();

            if (EmptyUtil.isEmpty(this.candidateWords)) {
                return false;
            }

            CandidateWord word = this.candidateWords.get(0);
            CandidateWordParam cwParam = word.getParam();
            return (0 <= offset) && (offset < cwParam.getIndex());
        }

        return false;
    }

    /**
     * Hit test for a candidate's span from getKeyWidth up to getYOffset, in content coordinates.
     * It is off while dragging or when no touch is active.
     */
    private boolean isWithinTouchRange(CandidateWordParam param, int paddingOffset) {
        int xEvent = paddingOffset + this.touchX;
        return (!this.scrolling) && (-1 != this.touchX) && (xEvent >= param.getKeyWidth()) && (xEvent < param.getYOffset());
    }

    /**
     * Draws the pressed background behind a plain candidate: iconHeight tall, centered vertically,
     * and as wide as the candidate including its trailing gap. The canvas is translated back so
     * later drawing is unaffected.
     */
    private void drawCandidateBackground(Canvas canvas, CandidateWordParam cwParam) {
        canvas.translate(cwParam.getKeyWidth(), 0.0F);
        if (this.pressed) {
            int verticalOffset = (this.getHeight() - this.iconHeight) / 2;
            int bottomOffset = (this.getHeight() + this.iconHeight) / 2;
            int width = cwParam.getXOffset();

            this.checkedDrawable.setBounds(0, verticalOffset, width, bottomOffset);
            this.checkedDrawable.draw(canvas);
        }
        canvas.translate(-cwParam.getKeyWidth(), 0.0F);
    }

    /**
     * Baseline that centers one line of text vertically. Example: a height of 120, an ascent of
     * -40 and a descent of 10 give 35 + 40 = 75. Returns 0 while the view has no height.
     */
    private float computeTextBaseline(Paint paint) {
        float yTextOffset;
        int height = getHeight();
        if (isZeroWidth(height)) {
            return 0.0F;
        }

        Paint.FontMetrics fm = paint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        yTextOffset = (height - textHeight) / 2.0F - fm.ascent;
        return yTextOffset;
    }

    /**
     * Callers reach this only with a non-empty list. Type 11 uses the icon typeface, type 3 the
     * symbol typeface, and every other type the normal one.
     */
    private Typeface getTypeface() {
        CandidateWord word = this.candidateWords.get(0);
        Typeface typeface = null;
        if (word != null) {
            int wordType = word.getType();
            if (wordType == 11) {
                typeface = this.iconTypeface;
            } else if (wordType == 3) {
                typeface = this.symbolTypeface;
            } else {
                typeface = this.normalTypeface;
            }
        }
        return typeface;
    }

    /**
     * The order of the checks settles overlaps: types 7 and 42 come first, icon types (1, 2, 36
     * and 37) win over intentions, and an intention wins over query types 30, 46 and 49.
     */
    private void drawCandidate(Canvas canvas, Paint paint, CandidateWord word, int wordIndex) {
        if (isSpecialTypeC(word)) {
            drawHighlightedText(canvas, paint, word);
        } else if (word.getType() == 42) {
            drawSpecialCandidate(canvas, paint, word, wordIndex);
        } else if (hasIcon(word)) {
            drawSmartSuggestion(canvas, paint, word);
        } else if (hasIntention(word)) {
            drawQueryCandidate(canvas, word, wordIndex);
        } else if (isQueryWord(word)) {
            drawIconCandidate(canvas, paint, word, wordIndex);
        } else if (isSmartType(word)) {
            drawEllipsizedCandidate(canvas, paint, word, wordIndex);
        } else {
            drawPlainCandidate(canvas, paint, word, wordIndex);
        }
    }

    /**
     * Draws the text like a plain candidate, then a cloud icon just after it at the top of the
     * view. The text width that places the icon is measured with a fresh TextPaint at the theme
     * text size.
     */
    private void drawSpecialCandidate(Canvas canvas, Paint paint, CandidateWord word, int wordIndex) {
        // The recommend view always uses the normal color
        boolean isRecommendView = isRecommendView();
        if (!isRecommendView) {
            paint.setColor(getTextColorForIndex(wordIndex));
        } else {
            paint.setColor(this.colorNormal);
        }

        CharSequence displayText = CandidateWordUtil.getDisplayText(word);
        final int length = displayText.length();
        canvas.drawText(displayText, 0, length, word.getParam().getKeyWidth(), word.getParam().getHorizontalGap(), paint);
        Drawable drawable = getContext().getDrawable(R.drawable.ic_cloud_theme);
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(0);
        textPaint.setTextSize(this.textSize);
        float textWidth = Layout.getDesiredWidth(displayText, textPaint);
        int begin = word.getParam().getKeyWidth() + (int) textWidth;
        int end = begin + drawable.getIntrinsicWidth();
        drawable.setBounds(begin, 0, end, drawable.getIntrinsicHeight());
        drawable.draw(canvas);
    }

    private boolean hasIntention(CandidateWord word) {
        return (word != null) && (word.getIntention() != null);
    }

    /**
     * Query word types. getQueryIconRes gives each of them an icon, and getPackageForType gives
     * types 30 and 46 a target package.
     */
    private boolean isQueryWord(CandidateWord word) {
        int type = word.getType();
        return (type == 30) || (type == 46) || (type == 49);
    }

    /**
     * Only type 49 words with a non-empty alias get a detail button; the alias is also the URL the
     * button opens.
     */
    private boolean hasAlias(CandidateWord word) {
        return (word.getType() == 49) && (!TextUtils.isEmpty(word.getAlias()));
    }

    private boolean isSpecialTypeC(CandidateWord word) {
        return word.getType() == 7;
    }

    /**
     * Draws type 7 text in the selected color, with the first occurrence of getSource in the
     * reject color. Example: text abcde with source bc draws a, then bc offset by the width of a,
     * then de offset by the width of abc.
     */
    private void drawHighlightedText(Canvas canvas, Paint paint, CandidateWord word) {
        CharSequence str = CandidateWordUtil.getDisplayText(word);
        if (TextUtils.isEmpty(str)) {
            return;
        }
        final int length = str.length();
        float posX = word.getParam().getKeyWidth();
        float posY = word.getParam().getHorizontalGap();

        String source = word.getSource();
        paint.setColor(this.colorSelected);

        // With no source, or a source not found in the text, the whole text is drawn in the
        // selected color.
        if (TextUtils.isEmpty(source)) {
            canvas.drawText(str, 0, length, posX, posY, paint);
            return;
        }
        int startIndex = String.valueOf(str).indexOf(source);
        if (-1 == startIndex) {
            canvas.drawText(str, 0, length, posX, posY, paint);
            return;
        }
        int highlightSourceLength = source.length();

        // Draw text before source
        if (startIndex != 0) {
            if (length < startIndex) {
                startIndex = length;
            }
            canvas.drawText(str, 0, startIndex, posX, posY, paint);
        }

        if (startIndex == length) {
            return;
        }

        // Draw source
        paint.setColor(this.colorReject);

        // The source span is clipped to the end of the text.
        final int sourceEndIndex = startIndex + highlightSourceLength > length ? length : startIndex
                + highlightSourceLength;
        canvas.drawText(str, startIndex, sourceEndIndex,
                posX + (startIndex != 0 ? paint.measureText(str, 0, startIndex) : 0), posY, paint);

        // Draw text behind source
        if (sourceEndIndex != length) {
            paint.setColor(this.colorSelected);
            float sourceEndX = paint.measureText(str, 0, sourceEndIndex);
            canvas.drawText(str, sourceEndIndex, str.length(), posX + sourceEndX, posY, paint);
        }
    }

    /**
     * Icon candidates get a leading icon, then either a two-line layout for clipboard items or one
     * line of text, plus a trailing icon for type 36.
     */
    private void drawSmartSuggestion(Canvas canvas, Paint paint, CandidateWord word) {
        int xBase = drawSmartIcon(canvas, word);
        // drawSmartIcon returns 0 only on failure. Type 36 returns -1, so its text is still drawn,
        // with no leading icon.
        if (0 == xBase) {
            // Failed to draw icon.
            return;
        }

        // Text base on icon
        if (2 == word.getType()) {
            // Clipboard, show in two lines if necessary.
            drawStaticLayoutText(canvas, word, xBase);
        } else {
            xBase = drawSmartText(canvas, paint, word, xBase);
            drawSmartTrailingIcon(canvas, word, xBase);
        }
    }

    /**
     * Returns the icon's intrinsic width, which drawSmartText uses as the text's x offset.
     */
    private int drawSmartIcon(Canvas canvas, CandidateWord candidate) {
        if (candidate.getType() == 36) {
            return -1;
        }

        int iconResId = getCandidateIconRes(candidate.getType());
        if (-1 == iconResId) {
            Logger.error("HorizontalCandidateView", "drawSmartSuggestionWord invalid icon, invalid smart type.");
            return 0;
        }

        Drawable icon = getContext().getDrawable(iconResId);
        if (icon == null) {
            return 0;
        }

        // Initialize icon offset
        int xOffset = candidate.getParam().getKeyWidth();
        int xOffset2 = xOffset + icon.getIntrinsicWidth();
        int height = getHeight();
        int iconHeight = icon.getIntrinsicHeight();

        int yOffset = (height - iconHeight) / 2;
        int top = 0;
        // An icon taller than the view is drawn from the top, with its bounds cut to the view's
        // height instead of being centered.
        if (height >= iconHeight) {
            height = yOffset + iconHeight;
            top = yOffset;
        }

        icon.setBounds(xOffset, top, xOffset2, height);
        icon.draw(canvas);

        return icon.getIntrinsicWidth();
    }

    /**
     * Type 36 only: places the icon after the text, whose drawn width arrives as xBase, a quarter
     * of the free height from the top.
     */
    private void drawSmartTrailingIcon(Canvas canvas, CandidateWord candidate, int xBase) {
        if (candidate.getType() != 36) {
            return;
        }

        int iconResId = getCandidateIconRes(candidate.getType());
        if (-1 == iconResId) {
            Logger.error("HorizontalCandidateView", "drawSmartSuggestionWord invalid icon, invalid smart type.");
            return;
        }

        Drawable icon = getContext().getDrawable(iconResId);
        if (icon == null) {
            return;
        }

        int xOffset = candidate.getParam().getKeyWidth() + (int) (this.iconPadding) + xBase;
        int xOffset2 = xOffset + icon.getIntrinsicWidth();
        int height = getHeight();
        int iconHeight = icon.getIntrinsicHeight();
        int yOffset = (height - iconHeight) / 4;

        if (height < iconHeight) {
            yOffset = 0;
        } else {
            height = yOffset + iconHeight;
        }

        icon.setBounds(xOffset, yOffset, xOffset2, height);

        icon.draw(canvas);
    }

    /**
     * Lays out clipboard text in at most two lines, ellipsized at the end and wrapped at the width
     * stored by measureWordWidth. It then centers the block vertically by translating the canvas
     * there and back.
     */
    private void drawStaticLayoutText(Canvas canvas, CandidateWord word, int xBase) {
        int code = word.getType();
        TextPaint paint = isClipboardCode(code) ? secondaryPaint : primaryPaint;

        CharSequence text = word.getText();
        final int len = text.length();
        float posX = word.getParam().getKeyWidth() + this.iconPadding;
        posX += xBase;

        StaticLayout st = StaticLayout.Builder.obtain(text, 0, len, paint, (int) word.getParam().getVerticalGap()).setMaxLines(2)
                .setEllipsize(TextUtils.TruncateAt.END).setLineSpacing(lineSpacing, 1.0F).build();

        int posY = (getHeight() - st.getHeight()) / 2;
        canvas.translate(posX, posY);
        st.draw(canvas);
        canvas.translate(-posX, -posY);
    }

    /**
     * Returns -1 without drawing until ensureBaselines has run. Otherwise it draws in the selected
     * color at the param baseline and returns the text width for drawSmartTrailingIcon.
     */
    private int drawSmartText(Canvas canvas, Paint paint, CandidateWord word, int xBase) {
        if ((0.0F == baselineTop) || (0.0F == baselineBottom)) {
            return -1;
        }

        paint.setColor(this.colorSelected);
        CharSequence str = CandidateWordUtil.getDisplayText(word);
        float posX;
        float posY;
        int code = word.getType();
        final int len = str.length();

        // Type 36 has no leading icon, so its text starts right after the padding.
        if (36 == code) {
            posX = word.getParam().getKeyWidth() + iconPadding;
        } else {
            posX = word.getParam().getKeyWidth() + this.iconPadding + xBase;
        }
        posY = word.getParam().getHorizontalGap();
        canvas.drawText(str, 0, len, posX, posY, paint);

        return (int) paint.measureText(str.toString());
    }

    /**
     * Plain candidates use the index-based selection color, except in the view with the recommend
     * id, which always uses the normal color.
     */
    private void drawPlainCandidate(Canvas canvas, Paint paint, CandidateWord word, int wordIndex) {
        boolean isRecommendView = isRecommendView();
        if (!isRecommendView) {
            paint.setColor(getTextColorForIndex(wordIndex));
        } else {
            paint.setColor(this.colorNormal);
        }

        CharSequence displayText = CandidateWordUtil.getDisplayText(word);
        final int length = displayText.length();
        canvas.drawText(displayText, 0, length, word.getParam().getKeyWidth(), word.getParam().getHorizontalGap(), paint);
    }

    /**
     * Draw the text and surround a rect
     */
    private void drawQueryCandidate(Canvas canvas, CandidateWord word, int wordIndex) {
        CharSequence displayText = CandidateWordUtil.getDisplayText(word);
        if (TextUtils.isEmpty(displayText)) {
            return;
        }
        // A previous call leaves smartPaint stroking with width 3, so the fill style is restored
        // before the text is drawn.
        smartPaint.setStyle(Paint.Style.FILL);

        Intention intention = word.getIntention();
        int color = colorSelected;
        final String domainName = intention.getName();
        // The outline color follows the intention's domain name: movie and TV, delicacy, and
        // weather each get their own color, and anything else gets the accent color.
        if ("queryMovie".equals(domainName) || "queryTv".equals(domainName)) {
            color = movieColor;
        } else if ("queryDelicacy".equals(domainName)) {
            color = foodColor;
        } else if ("queryWeather".equals(domainName)) {
            color = weatherColor;
        }

        // The selected word's text is drawn in the normal color, while its outline keeps the
        // domain color.
        if (selectedIndex == wordIndex) {
            smartPaint.setColor(colorNormal);
        } else {
            smartPaint.setColor(color);
        }

        final int length = displayText.length();

        CandidateWordParam wordParam = word.getParam();
        float ascent = smartPaint.ascent();
        float descent = smartPaint.descent();

        float posX = wordParam.getKeyWidth();
        // Centers the text vertically using smartPaint's own metrics.
        float posY = getHeight() / 2.0F + (descent - ascent) / 2.0F - descent;
        canvas.drawText(displayText, 0, length, posX, posY, smartPaint);
        float textWidth = wordParam.getVerticalGap();
        // The pill height comes from getScale, which is candidatePaint's line height. The corner
        // radius is half of that, and the same radius extends past the text on each side. Example:
        // a height of 120 and a scale of 50 give a box from 35 to 85 with a radius of 25.
        int textHeight = (int) wordParam.getScale();
        int halfHeight = textHeight / 2;
        int paddingHeight = (getHeight() - textHeight) / 2;

        smartPaint.setAntiAlias(true);
        smartPaint.setColor(color);
        smartPaint.setStrokeWidth(3.0F);
        smartPaint.setStyle(Paint.Style.STROKE);

        float rx = halfHeight;
        float ry = rx;
        float startX = posX - rx;
        float startY = paddingHeight;
        float endX = posX + textWidth + rx;
        float endY = paddingHeight + textHeight;

        canvas.drawRoundRect(startX, startY, endX, endY, rx, ry, smartPaint);
        // Drawing an intention word also asks the guide controller to show its smart-candidate
        // hint; setSuggestions2 dismisses it.
        GuideController.getInstance().showSmartCandidateWordGuide();
    }

    private void drawIconCandidate(Canvas canvas, Paint paint, CandidateWord word, int wordIndex) {
        // Only the first candidate carries the query icon, drawn in the space measureCandidates
        // reserved before it.
        if (0 == wordIndex) {
            int type = word.getType();
            Drawable icon = context.getDrawable(getQueryIconRes(type));
            if (icon != null) {
                final int iconWidth = icon.getIntrinsicWidth();
                final int iconHeight = icon.getIntrinsicHeight();
                int x = symbolWidth + smartPadding;
                int y = (getHeight() - iconHeight) / 2;
                icon.setBounds(x, y, x + iconWidth, y + iconHeight);
                icon.draw(canvas);
            }
        }
        paint.setColor(getTextColorForIndex(wordIndex));

        CharSequence displayText = CandidateWordUtil.getDisplayText(word);
        final int length = displayText.length();
        canvas.drawText(displayText, 0, length, word.getParam().getKeyWidth(), word.getParam().getHorizontalGap(), paint);
    }

    /**
     * Draws types 3 and 26 centered in their fixed slot; type 26 always uses the selected color.
     */
    private void drawEllipsizedCandidate(Canvas canvas, Paint paint, CandidateWord word, int wordIndex) {
        boolean shouldCheckTextWidth = word.getType() == 26;
        if (shouldCheckTextWidth) {
            paint.setColor(this.colorSelected);
        } else {
            paint.setColor(getTextColorForIndex(wordIndex));
        }

        float selectedTextSize = paint.getTextSize();
        final Paint.Align savedTextAlign = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.CENTER);
        CharSequence displayText = CandidateWordUtil.getDisplayText(word);

        CandidateWordParam cwParam = word.getParam();
        // Shrink the text until it fits, but not below the minimum size
        while (paint.measureText(displayText, 0, displayText.length()) > cwParam.getVerticalGap()) {
            // Each pass takes 10 percent off the size. For example, 40 becomes 36, then 32.4, then
            // 29.16, which is below a minimum of 30, so the size is set to 30 and the loop stops.
            float textSize = paint.getTextSize() * 0.9F;
            if (textSize < minEnglishSize) {
                paint.setTextSize(minEnglishSize);
                break;
            }
            paint.setTextSize(textSize);
        }

        // If the text still does not fit at the minimum size, its middle is replaced by an
        // ellipsis to fit the width stored by setXOffset.
        if (paint.measureText(displayText, 0, displayText.length()) > cwParam.getVerticalGap()) {
            TextPaint tempPaint = new TextPaint(paint);
            CharSequence ellipsizeText = TextUtils.ellipsize(displayText, tempPaint, cwParam.getXOffset(), TextUtils.TruncateAt.MIDDLE);
            displayText = ellipsizeText;
        }

        canvas.drawText(displayText, 0, displayText.length(), word.getParam().getKeyWidth() + word.getParam().getVerticalGap() / 2.0F, word.getParam().getHorizontalGap(), paint);
        // The shared paint's size and alignment are restored, so the next candidate is drawn
        // normally.
        paint.setTextSize(selectedTextSize);
        paint.setTextAlign(savedTextAlign);
    }

    /**
     * On the vertical candidate keyboard, only the selected index is highlighted. Otherwise, in
     * input state the selected index is highlighted, or index 0 when nothing is selected; in other
     * states the selected index is highlighted only while the finger is down.
     */
    private int getTextColorForIndex(int wordIndex) {
        int textColor = this.colorNormal;
        if (!keyboardSwitcher.isVerticalCandidateKeyboard()) {
            if (CandidateWordPresenter.CandidateState.STATE_INPUT == service.getCandidateState()) {
                if ((this.selectedIndex == wordIndex) || ((-1 == this.selectedIndex) && (0 == wordIndex))) {
                    textColor = this.colorSelected;
                }
            } else if ((this.selectedIndex == wordIndex) && (!this.upReleased)) {
                textColor = this.colorSelected;
            }
        } else if (this.selectedIndex == wordIndex) {
            textColor = this.colorSelected;
        }
        return textColor;
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        if (getParent() != null) {
            getParent().getParent().requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (true == changed) {
            updateSuggestionsLayout();
        }
    }

    /**
     * Widths that depend on the view size cannot be computed before the first layout. After a
     * layout change, the list is re-measured when the first candidate is type 38, type 33 or an
     * icon type and spacing is still 0.
     */
    private void updateSuggestionsLayout() {
        if (EmptyUtil.isEmpty(this.candidateWords)) {
            return;
        }

        if (0 != this.spacing) {
            return;
        }

        CandidateWord firstCandidate = this.candidateWords.get(0);
        if ((isSpecialTypeA(firstCandidate)) || (isSpecialTypeB(firstCandidate)) || (hasIcon(firstCandidate))) {
            measureCandidates(this.candidateWords, 0);
            updateContentWidth();
            invalidate();
        }
    }

    /**
     * Moves the scroll x one 40-pixel step toward scrollOffset without overshooting, then
     * invalidates so onDraw repeats the step. Example: going from -450 to 0 takes 12 frames, the
     * last one snapping from -10 to 0.
     */
    private void smoothScrollStep() {
        int curX = getScrollX();
        int step = 40;

        if (this.scrollOffset > curX) {
            curX += step;
            if (curX >= this.scrollOffset) {
                scrollTo(this.scrollOffset, getScrollY());
            } else {
                scrollTo(curX, getScrollY());
            }
        } else {
            curX -= step;
            if (curX <= this.scrollOffset) {
                scrollTo(this.scrollOffset, getScrollY());
            } else {
                scrollTo(curX, getScrollY());
            }
        }

        invalidate();
    }

    /**
     * Replaces the candidate list. In symbol mode an identical list is kept as it is. Otherwise
     * the list is copied in, the view scrolls back to the start, every candidate is measured, and
     * contentWidth is taken from the last one. An empty or null list leaves nothing to draw and a
     * zero scroll range.
     */
    public void setSuggestions2(List<CandidateWord> suggestions, boolean completions,
                                boolean shouldTypedWordBeFirst, boolean haveMinimalSuggestion, int animScaleType) {
        Trace.beginSection("setSuggestions");

        // Clearing submitting here lets the next tap submit at once when new candidates arrive,
        // instead of waiting out the 500 ms throttle.
        this.submitting = false;
        setAlphaAnimIfNeed(animScaleType);
        if (isSameSuggestions(suggestions)) {
            Trace.endSection();
            return;
        }

        clearCandidates();

        if (EmptyUtil.isNotEmpty(suggestions)) {
            Logger.debug("HorizontalCandidateView", "setSuggestions() " + suggestions.size());
            this.isSuggestionSource = completions;
            this.measured = false;
            this.candidateWords.addAll(suggestions);

            scrollTo(0, getScrollY());
            this.scrollOffset = 0;

            measureCandidates(suggestions, 0);
            updateContentWidth();
        } else {
            contentWidth = 0;
        }

        GuideController.getInstance().dismissSmartCandidateWordGuide();
        invalidate();
        Trace.endSection();
    }

    /**
     * animScaleType 1 fades the view in from transparent over 500 ms; the fade runs even when the
     * list is unchanged.
     */
    private void setAlphaAnimIfNeed(int animScaleType) {
        if (animScaleType == 1) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 0.0F, 1.0F);
            animator.setDuration(500);
            animator.start();
        }
    }

    /**
     * The scroll range is the right edge of the last candidate, plus its detail button when it has
     * an alias. A trailing type 3 or 26 candidate makes it the measured width.
     */
    private void updateContentWidth() {
        if (EmptyUtil.isEmpty(candidateWords)) {
            return;
        }

        CandidateWord lastWord = candidateWords.get(candidateWords.size() - 1);
        if (isSmartType(lastWord)) {
            contentWidth = getMeasuredWidth();
            return;
        }

        CandidateWordParam param = lastWord.getParam();
        if (param != null) {
            contentWidth = param.getYOffset();

            if (hasAlias(lastWord)) {
                contentWidth += param.getGap();
            }
        }
    }

    /**
     * Returns a new list, so callers cannot change the displayed list.
     */
    public List<CandidateWord> getSuggestions() {
        if (EmptyUtil.isEmpty(candidateWords)) {
            return new ArrayList<CandidateWord>();
        }
        return new ArrayList<CandidateWord>(candidateWords);
    }

    /**
     * Resets the list and the touch state. On the vertical candidate keyboard the selection is
     * kept, because setSelectedPinyinIndexByPinyin sets it there from text.
     */
    public void clearCandidates() {
        this.candidateWords.clear();

        this.touchX = -1;
        this.touchedWord = null;
        if (!keyboardSwitcher.isVerticalCandidateKeyboard()) {
            this.selectedIndex = -1;
        }
        pressedIndex = -1;
        this.needsReset = true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        this.fromSelection = false;

        // While the service shows a popup over the input view, touches are consumed without
        // effect.
        if (this.service.isInputViewPopupWindowShowing()) {
            return true;
        }

        int action = me.getAction();
        int touchX = (int) me.getX();

        // Events the gesture detector consumes, such as drags and flings, stop here. ACTION_UP is
        // the exception and always reaches the release handling below.
        if ((this.gestureDetector.onTouchEvent(me)) && (action != MotionEvent.ACTION_UP)) {
            return true;
        }
        this.touchX = touchX;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Logger.debug("HorizontalCandidateView", "onTouchEvent: ACTION_DOWN");

                this.upReleased = false;
                // A release whose TOUCHUP message has not run yet is handled now, before this
                // touch changes touchX and the selection.
                if (this.pendingSubmit) {
                    handleTouchUp();
                }

                this.scrolling = false;
                this.savedIndex = this.selectedIndex;
                this.pressed = true;
                this.actionHandler.removeMessages(ACTION_HANDLER_MSG_RESET);
                // RESET redraws after 120 ms if the finger is still down.
                this.actionHandler.sendMessageDelayed(actionHandler.obtainMessage(ACTION_HANDLER_MSG_RESET), 120L);

                // A long press is armed for LONG_PRESS_TIMEOUT from now; lifting or dragging
                // before then leaves longPressPending false.
                setMessageLongPressNeedProcess(false);
                this.actionHandler.removeMessages(ACTION_HANDLER_MSG_LONGPRESS);
                Message longPressMsg = this.actionHandler.obtainMessage(ACTION_HANDLER_MSG_LONGPRESS, me);
                this.actionHandler.sendMessageDelayed(longPressMsg, LONG_PRESS_TIMEOUT);

                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                Logger.debug("HorizontalCandidateView", "onTouchEvent: ACTION_MOVE");

                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                Logger.debug("HorizontalCandidateView", "onTouchEvent: ACTION_UP");
                performClick();

                this.upReleased = true;
                this.pressed = false;

                this.actionHandler.removeMessages(ACTION_HANDLER_MSG_RESET);

                invalidate();

                // The release is processed from the message queue rather than inline, after the
                // invalidate above has been requested.
                this.actionHandler.removeMessages(ACTION_HANDLER_MSG_TOUCHUP);
                Message touchUpMsg = this.actionHandler.obtainMessage(ACTION_HANDLER_MSG_TOUCHUP);
                this.actionHandler.sendMessage(touchUpMsg);
                this.pendingSubmit = true;
                break;

            default:
                break;
        }

        return true;
    }

    /**
     * Acts only on the word recorded under the touch. Types 13, 14, 15, 16 and 7 go to the
     * service's long-click handler and cancel the pending tap; any other type falls through to
     * normal tap handling.
     */
    private void handleLongPress() {
        this.actionHandler.removeMessages(ACTION_HANDLER_MSG_LONGPRESS);
        this.longPressPending = false;

        if ((-1 == this.selectedIndex) || (null == this.touchedWord)) {
            return;
        }

        if ((14 == touchedWord.getType())
                || (13 == touchedWord.getType())
                || (16 == touchedWord.getType())
                || (15 == touchedWord.getType())
                || (7 == touchedWord.getType())) {
            if (this.pendingSubmit) {
                this.actionHandler.removeMessages(ACTION_HANDLER_MSG_TOUCHUP);
                this.pendingSubmit = false;
            }
            service.handleCandidateLongClickOperate(touchedWord);
            selectedIndex = -1;
        }

    }

    private void handleTouchUp() {
        // Handle touch up for text candidate and icon click
        this.actionHandler.removeMessages(ACTION_HANDLER_MSG_TOUCHUP);
        this.pendingSubmit = false;
        this.actionHandler.removeMessages(ACTION_HANDLER_MSG_LONGPRESS);

        // Throttle example: after a submit at 1000 ms, a tap at 1300 ms is dropped unless
        // setSuggestions2 ran in between. A tap at 1600 ms resets submitting and goes through.
        long eventTime = System.currentTimeMillis();
        if (eventTime - this.lastSubmitTime > 500) {
            this.submitting = false;
        }

        if (!this.scrolling) {
            if (this.touchedWord != null) {

                if (this.submitting) {
                    Logger.info("HorizontalCandidateView", "Repeated Submit, need intercept.");
                    return;
                }

                this.submitting = true;
                this.lastSubmitTime = eventTime;

                service.setVibrateAndSound(5);

                // A word is submitted only when a selection exists. The vertical keyboard gets its
                // own handler, the symbol keyboard commits the text directly except for types 7
                // and 33, and everything else goes to the service's click handler.
                if (-1 != this.selectedIndex) {
                    if (keyboardSwitcher.isVerticalCandidateKeyboard()) {
                        service.handleVertCandidateClickOperate(this.selectedIndex, this.touchedWord);
                    } else {
                        if (service.mKeyboardSwitcher.isSymbolKeyboard()
                                && touchedWord.getType() != 7
                                && touchedWord.getType() != 33) {
                            service.commitSymbolText(touchedWord.getText().toString());
                        } else {
                            service.handleCandidateClickOperate(this.selectedIndex, this.touchedWord);
                        }
                    }
                }
            }

            if (!keyboardSwitcher.isVerticalCandidateKeyboard()) {
                this.selectedIndex = -1;
            }

            // A tap before the first candidate, on its query icon, opens the related app or page
            // even when no word was hit.
            if (isLongPressOnIcon()) {
                // handle candidate icon click
                if (EmptyUtil.isNotEmpty(this.candidateWords)) {
                    CandidateWord candidate = this.candidateWords.get(0);
                    handleIconClick(candidate);
                }
            }

            // A tap on a detail button, recorded by onDraw in pressedIndex, opens the word's alias
            // as a URL. The hit is checked again against the current scroll x.
            if (pressedIndex > -1) {
                // handle candidate text detail click
                if (EmptyUtil.isNotEmpty(candidateWords) && candidateWords.size() > pressedIndex) {
                    CandidateWord word = candidateWords.get(pressedIndex);
                    CandidateWordParam param = word.getParam();
                    int offset = getScrollX();
                    if (isPressedInRange(param, offset)) {
                        String url = word.getAlias();
                        openDetailPage(url);
                    }
                }
            }

        } else {
            // After a drag, the release snaps the view back inside the content instead of
            // submitting.
            resetScrollAfterDrag();
        }

        // Touch state is cleared and the view redrawn, so no stale hit remains for the next frame.
        this.pressed = false;
        this.touchedWord = null;
        resetTouchIndex();
        invalidate();
    }

    // reset scroll and selection index if touch move
    private void resetScrollAfterDrag() {
        // Clamps the target to the range 0 to contentWidth minus width and starts the snap. In
        // input state the selection from before the drag returns; otherwise the selection is
        // cleared.
        if (this.scrollOffset > 0) {
            if (this.scrollOffset + getWidth() > this.contentWidth) {
                this.scrollOffset = (this.contentWidth - getWidth());
            }
        }

        if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
        }

        smoothScrollStep();
        if (CandidateWordPresenter.CandidateState.STATE_INPUT != service.getCandidateState()) {
            this.selectedIndex = -1;
        } else {
            this.selectedIndex = this.savedIndex;
        }
    }

    // handle candidate click operate
    private void handleIconClick(CandidateWord word) {
        Logger.info("HorizontalCandidateView", "onIconClick");
        if (word == null) {
            return;
        }
        // The query type picks an app package. If that app is installed, a TransferActivity is
        // started with the package name as an extra; otherwise the word's alias is opened as a
        // page.
        String packageName = getPackageForType(word.getType());
        if (isAppInstalled(packageName)) {
            Logger.info("HorizontalCandidateView", "onIconClick start app activity.");

            Intent intent = new Intent(context, TransferActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("packageName", packageName);
            context.startActivity(intent);
        } else {
            String url = word.getAlias();
            openDetailPage(url);
        }
    }

    // open detail page for alias url
    private void openDetailPage(String url) {
        // Two browser packages are tried in turn, then any app that handles the URL. An empty URL
        // stops at the first attempt, because openUrl reports it as handled.
        if (openUrl(url, "com.huawei.browser")) {
            return;
        }

        if (openUrl(url, "com.android.browser")) {
            return;
        }

        Logger.debug("HorizontalCandidateView", "onDetailClicked package name is invalid.");
        openUrl(url, null);
    }

    /**
     * @param url         the url to open
     * @param packageName the package name to handle the url, null using default behavior
     * @return true if open success or the url is empty, false not installed or not available
     */
    private boolean openUrl(String url, String packageName) {
        Logger.info("HorizontalCandidateView", "onDetailClicked");
        if (TextUtils.isEmpty(url)) {
            Logger.error("HorizontalCandidateView", "onDetailClicked url is empty.");
            return true;
        }

        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK is required when starting an activity from a context that is not an activity.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // When a package is named, it must be installed; otherwise the method reports failure so
        // the caller tries the next package.
        if (!TextUtils.isEmpty(packageName)) {
            if (!isAppInstalled(packageName)) {
                return false;
            }
            it.setPackage(packageName);
        }

        Logger.info("HorizontalCandidateView", "onDetailClicked start browser.");
        // A missing handler is reported as a false return rather than thrown.
        try {
            context.startActivity(it);
        } catch (ActivityNotFoundException e) {
            Logger.error("HorizontalCandidateView", "onDetailClicked ActivityNotFoundException.");
            return false;
        }

        return true;
    }

    private boolean isAppInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, which is reported
            // as not installed.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            return packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("HorizontalCandidateView", "isAppInstalled NameNotFoundException.");
            return false;
        }
    }

    /**
     * Ends hit-testing, so the next frame selects nothing.
     */
    private void resetTouchIndex() {
        this.touchX = -1;
        invalidate();
    }

    /**
     * Turns detector callbacks into scrolling: onScroll moves the view directly, and onFling hands
     * the motion to the Scroller that computeScroll advances.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent eventStart, MotionEvent eventEnd, float velocityX,
                               float velocityY) {
            // Flings count only after onScroll has started a drag.
            if (!HorizontalCandidateView.this.scrolling) {
                return false;
            }

            if (HorizontalCandidateView.this.scroller != null) {
                // Below 500 px/s on both axes, the gesture is not a fling. The horizontal speed is
                // capped at 2500 px/s.
                if ((Math.abs(velocityY) > 500.0F) || (Math.abs(velocityX) > 500.0F)) {
                    // Cap the fling velocity
                    float cap = 2500.0F;
                    if (velocityX > cap) {
                        velocityX = cap;
                    } else if (velocityX < -cap) {
                        velocityX = -cap;
                    }
                    // Content no wider than the view is not flung. The fling range runs from one
                    // view width before the start to contentWidth, and computeScroll narrows it
                    // further.
                    if (HorizontalCandidateView.this.contentWidth > HorizontalCandidateView.this
                            .getWidth()) {
                        HorizontalCandidateView.this.scroller
                                .fling(HorizontalCandidateView.this.getScrollX(),
                                        0, -(int) velocityX, 0, 0 -
                                        HorizontalCandidateView.this.getWidth(), HorizontalCandidateView.this.contentWidth, 0, 0);
                    }

                    HorizontalCandidateView.this.flinging = false;
                    HorizontalCandidateView.this.invalidate();

                    return true;
                }
                return false;
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent eventStart, MotionEvent eventEnd,
                                float distanceX, float distanceY) {
            int deltaX;
            // The drag distance is measured from the first down event to the current one, so a
            // slow drag still starts scrolling once its total passes minScrollThreshold.
            if ((eventStart != null) && (eventEnd != null)) {
                int x1 = (int) eventStart.getX();
                int x2 = (int) eventEnd.getX();
                deltaX = Math.abs(x1 - x2);
            } else {
                deltaX = (int) distanceX;
            }

            if ((HorizontalCandidateView.this.scrolling)
                    || (Math.abs(deltaX) >= HorizontalCandidateView.this.minScrollThreshold)) {
                // Once dragging starts, any pending long press is cancelled.
                HorizontalCandidateView.this.setMessageLongPressNeedProcess(false);

                int width = HorizontalCandidateView.this.getWidth();
                HorizontalCandidateView.this.scrolling = true;
                if (HorizontalCandidateView.this.contentWidth > width) {
                    int widthOffset = HorizontalCandidateView.this.getScrollX() + (int) distanceX;
                    // Same half-width overscroll limits as computeScroll. The target becomes
                    // scrollOffset directly, so no snap runs until release.
                    if (widthOffset + width < width / 2) {
                        widthOffset = width / 2 - width;
                    }

                    if ((!HorizontalCandidateView.this.keyboardSwitcher.isVerticalCandidateKeyboard())
                            && (distanceX > 0.0F)
                            && (width + widthOffset > HorizontalCandidateView.this.contentWidth)
                            && (HorizontalCandidateView.this.hasMoreCandidates2())) {
                        HorizontalCandidateView.this.getMoreCandidate();
                    }

                    if ((distanceX > 0.0F) && (widthOffset + width / 2 > HorizontalCandidateView.this.contentWidth)) {
                        widthOffset = HorizontalCandidateView.this.contentWidth - width / 2;
                    }

                    HorizontalCandidateView.this.scrollOffset = widthOffset;
                    HorizontalCandidateView.this.scrollTo(HorizontalCandidateView.this.scrollOffset, HorizontalCandidateView.this.getScrollY());
                }

                HorizontalCandidateView.this.invalidate();
                return true;
            }
            return false;
        }
    }

    /**
     * Spreads type 38 and 33 candidates evenly: each word gets half of its share of the room left
     * after two recommendWidth margins and all text widths. Example: a width of 1000,
     * recommendWidth 40 and texts totaling 600 over 10 words give (1000 - 80 - 600) / 10 / 2 = 16.
     * A lone candidate uses defaultWidth. Runs once per list and waits for a width.
     */
    private void computeMaxSpacing() {
        if (0 != this.spacing) {
            return;
        }

        int width = getWidth();
        if (isZeroHeight(width)) {
            return;
        }

        if (1 == this.candidateWords.size()) {
            this.spacing = this.defaultWidth;
            return;
        }

        Paint paint = this.candidatePaint;
        int textSum = 0;
        int number = 0;
        for (CandidateWord candidate : this.candidateWords) {
            if ((candidate == null) || (TextUtils.isEmpty(candidate.getText()))) {
                continue;
            }

            CharSequence text = candidate.getText();
            number++;
            textSum = (int) (textSum + paint.measureText(text.toString()));
        }

        this.spacing = (width - this.recommendWidth * 2 - textSum) / number / 2;
    }

    /**
     * The text is not used; the divider depends only on the measured width, so a width of 900
     * gives 30.
     */
    private void updateDividerWidth(CharSequence text) {
        int width = getMeasuredWidth();
        if (isZeroHeight(width)) {
            return;
        }

        this.dividerWidth = (width / 30);
    }

    /**
     * Computed once and kept for later lists, since nothing resets it to 0.
     */
    private void computeDefaultWidth() {
        if (0 != this.remainingWidth) {
            return;
        }

        int w0 = getWidth();
        if (isZeroHeight(w0)) {
            return;
        }

        this.remainingWidth = (w0 - this.minWordWidth - this.separatorWidth);
    }

    /**
     * Returns true only in symbol mode, or with no service, for two non-empty lists of the same
     * size whose texts match position by position. An old candidate of type 3, 7 or 18 with a
     * source always forces a refresh.
     */
    private boolean isSameSuggestions(List<CandidateWord> suggestions) {
        if ((null != this.service) && (!this.service.isModeSymbol())) {
            return false;
        }

        if ((this.candidateWords == null) || (suggestions == null)
                || (this.candidateWords.size() != suggestions.size())) {
            return false;
        }

        boolean same = false;

        int size = this.candidateWords.size();
        for (int i = 0; i < size; i++) {
            CandidateWord oldCandidate = this.candidateWords.get(i);
            if (((isSpecialCode(oldCandidate.getType())) && (!TextUtils.isEmpty(oldCandidate.getSource())))
                    || !oldCandidate.getText().equals(suggestions.get(i).getText())) {
                return false;
            }
            same = true;
        }

        return same;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.debug("HorizontalCandidateView", "HorizontalCandidateView is attached to window");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.debug("HorizontalCandidateView", "HorizontalCandidateView is detached from window");
    }

    private boolean isClipboardCode(int code) {
        return code == 2;
    }

    private boolean isSpecialTypeA(CandidateWord word) {
        return (word != null) && (38 == word.getType());
    }

    private boolean isSpecialTypeB(CandidateWord word) {
        return (word != null) && (33 == word.getType());
    }

    /**
     * Types 3 and 26 take a fixed share of the width instead of their text width.
     */
    private boolean isSmartType(CandidateWord word) {
        return (word != null) && ((3 == word.getType()) || (26 == word.getType()));
    }

    private boolean isClipboardType(CandidateWord word) {
        return (word != null) && (2 == word.getType());
    }

    /**
     * Sizes of 1 pixel or less count as not laid out yet.
     */
    private boolean isZeroWidth(int width) {
        return 1 >= width;
    }

    private boolean isZeroHeight(int height) {
        return 1 >= height;
    }

    /**
     * Icon candidates are the types with a drawable in getCandidateIconRes: 1, 2, 36 and 37.
     */
    private boolean hasIcon(CandidateWord word) {
        return (word != null) && (getCandidateIconRes(word.getType()) != -1);
    }

    private boolean isRecommendView() {
        return getId() == R.id.recommend;
    }

    /**
     * Called with true by ActionHandler when the long-press delay passes, and with false on
     * ACTION_DOWN and when a drag starts.
     */
    public void setMessageLongPressNeedProcess(boolean needProcess) {
        this.longPressPending = needProcess;
    }

    /**
     * Rebuilds the two text paints used for icon candidates and reloads their padding, line
     * spacing and width limits from the theme. The baselines are reset so ensureBaselines
     * recomputes them with the new metrics.
     */
    private void initPaints() {
        HorizontalCandidateTheme theme = themeManager.getHorizontalCandidateTheme();
        TypefaceManager tfm = ChocolateApp.getInstance().getTypefaceManager();
        primaryPaint = new TextPaint();
        primaryPaint.setAntiAlias(true);
        primaryPaint.setColor(theme.getPrimaryAlphaColor());
        primaryPaint.setTextSize(theme.getPrimaryTextSize());
        Typeface typeface = tfm.getTypeface(4);
        primaryPaint.setTypeface(typeface);
        primaryPaint.setFakeBoldText(true);

        secondaryPaint = new TextPaint();
        secondaryPaint.setColor(theme.getBlackAlphaColor());
        secondaryPaint.setAntiAlias(true);
        secondaryPaint.setTextSize(theme.getSubTextSize());
        typeface = tfm.getTypeface(3);
        secondaryPaint.setTypeface(typeface);

        iconPadding = theme.getTextMarginStart();
        lineSpacing = theme.getSubTextMarginTop();
        maxTextWidthSingle = theme.getSingleSmartWordMaxWidth();
        maxTextWidthMulti = theme.getMultiSmartWordMaxWidth();
        baselineTop = 0;
        baselineBottom = 0;
    }

    private boolean isSpecialCode(int code) {
        return ((code == 3) || (code == 7) || (code == 18));
    }

    /**
     * Maps query types 30 and 46 to the package of an app that handleIconClick may open. Other
     * types get null, which isAppInstalled treats as not installed.
     */
    private String getPackageForType(int type) {
        switch (type) {
            case 30:
                return "com.sankuai.movie";
            case 46:
                return "com.sankuai.meituan";
            default:
                return null;
        }
    }

    /**
     * -1 marks a type with no icon; hasIcon and the drawing code depend on that value.
     */
    private int getCandidateIconRes(int type) {
        switch (type) {
            case 1:
                return R.drawable.candidate_type_verifycode;
            case 2:
                return R.drawable.candidate_type_clipboard;
            case 37:
                return R.drawable.candidate_type_calendar;
            case 36:
                return R.drawable.contact_icon;
            default:
                return -1;
        }
    }

    /**
     * Returns -1 for any type other than 30, 46 and 49.
     */
    private int getQueryIconRes(int type) {
        switch (type) {
            case 30:
                return R.drawable.ic_query_candidate_movie;
            case 46:
                return R.drawable.ic_query_candidate_food;
            case 49:
                return R.drawable.ic_query_candidate_weather;
            default:
                return -1;

        }

    }

}
