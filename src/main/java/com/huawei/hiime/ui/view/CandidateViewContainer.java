/*
 * Hosts the candidate strip: a common and a recommend candidate list stacked with a loading
 * animation, a row of action buttons, and a right button whose icon and action follow the keyboard
 * mode and candidate state. bindViews must run first, because it binds every subview, registers
 * the listeners and calls updateCandidateState, which reads latinIme. Suggestions go through
 * setSuggestions or setSuggestionsWithDelay into applySuggestions, which picks the visible list.
 * Delayed smart results that arrive during loading are parked until onLoadingEnd.
 * dispatchTouchEvent records the down coordinates that onRightButtonClick later uses to filter
 * taps.
 */
package com.huawei.hiime.ui.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.huawei.hiime.KeyboardSwitcher;
import com.huawei.hiime.LatinIME;
import com.huawei.hiime.R;
import com.huawei.hiime.activity.SmartSettingActivity;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.presenter.CandidateWordPresenter.CandidateState;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Container view combining horizontal candidate list and action buttons.
 *
 * This container manages candidate display with toggle between common and smart (prediction)
 * candidate views, plus multiple action buttons for enhanced functionality:
 *
 * Elements:
 * <ul>
 *   <li>Horizontal candidate views (common and prediction)</li>
 *   <li>Loading indicator during prediction fetch</li>
 *   <li>Settings button - Launch SmartSettingActivity</li>
 *   <li>Fun chat button - Open FunChatView</li>
 *   <li>Emoji button - Open EmotionView</li>
 *   <li>Search button - Open search (WeChat input type only)</li>
 *   <li>Right button - Expand / pack up candidates or hide the keyboard</li>
 * </ul>
 */
public class CandidateViewContainer extends LinearLayout implements View.OnClickListener,
        FrameAnimView.LoadingListener {
    private static final String TAG = "CandidateViewContainer";

    HorizontalCandidateView commonCandidateView;
    HorizontalCandidateView recommendCandidateView;
    /**
     * Points at whichever of commonCandidateView or recommendCandidateView was chosen last by
     * applySuggestions or resetToCommonView; getSuggestions, onLoadingStart and the right button
     * all read it.
     */
    HorizontalCandidateView currentCandidateView;
    FrameAnimView loadingView;
    RelativeLayout candidateContainer;
    /**
     * Container shown in place of the candidates only in the default state of
     * setCandidateViewStates, where the candidate container is made invisible.
     */
    LinearLayout rightLeftContainer;
    private ImageView leftButton;
    private ImageView funChatButton;
    private ImageView emojiButton;
    private ImageView searchButton;
    private ImageView searchRightButton;
    private ImageView rightButton;
    private View rightParent;
    private LatinIME latinIme;
    /**
     * Set from outside through setCursorToBeginInLine; when it is true and the state is
     * STATE_IDLE, the strip falls back to the default state and a right-button tap hides the
     * keyboard.
     */
    private boolean cursorToBeginInLine = false;
    /**
     * Written by recordTouchOrigin on each ACTION_DOWN: the screen Y of this container and the
     * height of the window's decor view; both stay -1 until the first touch.
     */
    private int originY = -1;
    private int originHeight = -1;
    /**
     * Raw screen coordinates of the last ACTION_DOWN. isTouchInsideView tests these rather than
     * the current pointer, so a gesture counts only if it began inside the shrunken area.
     */
    private float downRawX = -1;
    private float downRawY = -1;
    /**
     * Coordinates of the down event relative to this container; ACTION_MOVE measures drag distance
     * from them.
     */
    private float downX = -1;
    private float downY;
    private float downLocalY = -1;
    /**
     * Cleared by a qualifying drag over the right button in dispatchTouchEvent. The next
     * right-button click is then swallowed and only re-arms it, so that drag does not act as a
     * tap.
     */
    private boolean rightClickArmed = true;

    /**
     * Drawable ids for the right button, one per state of setCandidateViewStates, assigned in
     * initIcons.
     */
    private int collapseIconRes;
    private int showIconRes;
    private int hideIconRes;
    private int closeIconRes;

    /**
     * Smart results that arrived while the loading animation ran. onLoadingEnd applies only the
     * most recently pushed one and drops the rest.
     */
    private Stack<Suggestion> pendingSuggestions = new Stack<Suggestion>();

    /**
     * Creates candidate container view.
     * @param context       The context
     * @param attributeSet      The attribute attributeSet
     */
    public CandidateViewContainer(Context context,
                                  AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Binds all subviews and sets up click listeners.
     * @param service        The LatinIME service
     * @param loadingResId   Unused
     */
    public void bindViews(LatinIME service, int loadingResId) {
        // Must run after inflation, since every findViewById below assumes the child exists.
        // initIcons at the end calls updateCandidateState, which needs the latinIme set here.
        latinIme = service;
        rightLeftContainer = (LinearLayout) findViewById(R.id.candidate_right_left);

        candidateContainer = (RelativeLayout) findViewById(R.id.horizontal_candidate_view);
        commonCandidateView = (HorizontalCandidateView) findViewById(R.id.candidates);
        recommendCandidateView = (HorizontalCandidateView) findViewById(R.id.recommend);
        commonCandidateView.setService(service);
        recommendCandidateView.setService(service);
        // Starts on the common list; applySuggestions and resetToCommonView switch it later.
        currentCandidateView = commonCandidateView;
        loadingView = (FrameAnimView) findViewById(R.id.anim_view);

        leftButton = (ImageView) findViewById(R.id.candidate_left);
        funChatButton = (ImageView) findViewById(R.id.fun_chat);
        emojiButton = (ImageView) findViewById(R.id.candidate_emoji);
        searchButton = (ImageView) findViewById(R.id.candidate_search);
        searchRightButton = (ImageView) findViewById(R.id.candidate_search_right);
        rightParent = findViewById(R.id.candidate_right_parent);
        rightButton = (ImageView) findViewById(R.id.candidate_right);

        // Evaluated once here. searchRightButton is evaluated again in state 2 of
        // setCandidateViewStates, and the other states hide it.
        setSearchVisibility(searchButton);
        setSearchVisibility(searchRightButton);

        leftButton.setOnClickListener(this);
        funChatButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchRightButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // Registers this container for onLoadingEnd, which drains pendingSuggestions.
        loadingView.setLoadingListener(this);
        initIcons();
    }

    /**
     * Sets search button visibility based on input connection type.
     */
    private void setSearchVisibility(ImageView searchButton) {
        // Reads the static service instance rather than latinIme. With no instance, the button
        // keeps its inflated visibility.
        LatinIME service = LatinIME.getLatinIME();
        if (service == null) {
            return;
        }
        if (service.isWeChatInput()) {
            searchButton.setVisibility(View.VISIBLE);
        } else {
            searchButton.setVisibility(View.GONE);
        }
    }

    private void initIcons() {
        collapseIconRes = R.drawable.ic_input_collapse_keyboard;
        showIconRes = R.drawable.ic_suggest_show_in_page;
        hideIconRes = R.drawable.ic_suggest_hide_in_page;
        closeIconRes = R.drawable.ic_close_candidate;
        // Applies a first state right away, so the right icon and container visibility match the
        // current keyboard as soon as the views are bound.
        updateCandidateState();
    }

    private boolean isKeyboardPanelShowing() {
        KeyboardSwitcher keyboardSwitcher = latinIme.getKeyboardSwitcher();
        if (keyboardSwitcher == null) {
            return false;
        }
        // Lists the modes where the right button expands the candidates. In any other mode, the
        // tap either packs up the candidates in matrix mode or hides the window.
        return (keyboardSwitcher.isQwertyPinyin() || keyboardSwitcher.isNineKeyPinyin()
                || keyboardSwitcher.isQwertyEnglish() || keyboardSwitcher.isNineKeyEnglish()
                || keyboardSwitcher.isStrokeMode() || keyboardSwitcher.isHandWriteKeyboard()
                || keyboardSwitcher.isFullScreenHandwriting() || keyboardSwitcher.isCangjieMode());
    }

    @Override
    public void onClick(View view) {
        LatinIME latinIME = LatinIME.getLatinIME();
        switch (view.getId()) {
            case R.id.candidate_left:
                // NEW_TASK is required to start an activity from a non-activity context such as an
                // input method service; CLEAR_TASK, used with it, clears any existing task of that
                // activity first.
                Intent intent = new Intent(this.getContext(), SmartSettingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                this.getContext().startActivity(intent);
                break;
            case R.id.candidate_search:
            case R.id.candidate_search_right:
                // The typed text is trimmed first, so whitespace-only input counts as empty and
                // opens the empty-search popup instead of a search.
                String keyString = latinIME.getInputtedText();
                if (keyString != null) {
                    keyString = keyString.trim();
                }
                if (TextUtils.isEmpty(keyString)) {
                    latinIME.showSearchInputEmptyPopWindow();
                } else {
                    latinIME.showSearchResultView(keyString);
                }
                break;
            case R.id.fun_chat:
                latinIME.showFunChatView();
                break;
            case R.id.candidate_emoji:
                latinIME.showEmotionView();
                break;
            case R.id.candidate_right:
                // Falls through to default, which only breaks.
                onRightButtonClick(view);
            default:
                break;
        }
    }

    /**
     * Handles right button click for candidate actions.
     */
    private void onRightButtonClick(View view) {
        // The tap is ignored in three cases: while another popup over the input view is open, when
        // its down point was outside the central region, and once after a drag disarmed it.
        if (latinIme == null || latinIme.isInputViewPopupWindowShowing()) {
            return;
        }
        if (!isTouchInsideView(view)) {
            return;
        }
        if (!rightClickArmed) {
            rightClickArmed = true;
            return;
        }
        latinIme.setVibrateAndSound(5);
        CandidateState mState = latinIme.getCandidateState();
        KeyboardSwitcher keyboardSwitcher = latinIme.getKeyboardSwitcher();
        if (isKeyboardPanelShowing()) {
            // With no candidates, or with the cursor at line start while idle, there is nothing to
            // expand, so the tap hides the keyboard window instead.
            if (currentCandidateView.getSuggestions().size() <= 0
                    || (cursorToBeginInLine && mState == CandidateState.STATE_IDLE)) {
                latinIme.requestHideSelf(0);
                latinIme.hideWindow();
                Logger.error(TAG, "suggestionList is null or no data");
                return;
            }
            // In input or smart state, keyboard touches are disabled so the expanded list gets the
            // input, the strip moves to state 3 with the hide icon, and the service expands the
            // candidates.
            if (CandidateState.STATE_INPUT == mState || CandidateState.STATE_SMART == mState) {
                InputView currInputView = latinIme.getRootKeyboardView();
                if (currInputView != null) {
                    // Disable touch for the keyboard view.
                    currInputView.setTouchable(false);
                }
                setCandidateViewStates(3);
                latinIme.expandCandidates();
            } else if (CandidateState.STATE_IDLE == mState) {
                setCandidateViewStates(0);
            } else {
                latinIme.requestHideSelf(0);
                latinIme.hideWindow();
            }
        } else {
            // Outside the panel modes, matrix mode packs up the candidates and shows the
            // show-in-page icon; any other mode hides the window.
            if (keyboardSwitcher.isMatrixMode()) {
                rightButton.setImageResource(R.drawable.ic_suggest_show_in_page);
                latinIme.packUpCandidates();
            } else {
                latinIme.requestHideSelf(0);
                latinIme.hideWindow();
            }
        }
    }

    /**
     * Check if the click event is inside the view.
     *
     * @param view the view to be checked.
     * @return true if the click event is inside the view.
     */
    private boolean isTouchInsideView(View view) {
        if (view == null) {
            return false;
        }
        // The hit area is the view shrunk by a fifth of its size on each side. Example: a 100x50
        // view at screen (300, 800) gives xDiff 20 and yDiff 10, so only downs with x in 320..380
        // and y in 810..840 pass. width / 5 is integer division, so a width of 48 gives 9.
        int[] location = new int[] { 0, 0 };
        view.getLocationOnScreen(location);
        float viewStartX = location[0];
        float viewStartY = location[1];
        int width = view.getWidth();
        int height = view.getHeight();
        float viewEndX = viewStartX + width;
        float viewEndY = viewStartY + height;
        // shrink the hit area by 1/5 of the view size on each side.
        float xDiff = width / 5;
        float yDiff = height / 5;
        return downRawX >= (viewStartX + xDiff) && downRawX <= (viewEndX - xDiff)
                && downRawY >= (viewStartY + yDiff) && downRawY <= (viewEndY - yDiff);
    }

    /**
     * Set right button visibility.
     *
     * @param visibility the visibility to apply.
     */
    public void setRightBtnVisibility(int visibility) {
        if (rightParent != null) {
            rightParent.setVisibility(visibility);
        }
    }

    private void setResourceAndTag(int resource) {
        // The tag mirrors the image id, so updateRightIcon can compare ids without inspecting the
        // drawable.
        rightButton.setImageResource(resource);
        rightButton.setTag(resource);
    }

    private boolean updateRightIcon(int resourceId) {
        if (null == rightButton) {
            return false;
        }
        // Sets the icon when there is no tag yet or the Integer tag differs, and returns true only
        // in that case; a non-Integer tag leaves the icon unchanged.
        if ((rightButton.getTag() == null)
                || ((rightButton.getTag() instanceof Integer
                && ((Integer) rightButton.getTag()) != resourceId))) {
            setResourceAndTag(resourceId);
            return true;
        }
        return false;
    }

    /**
     * Update candidate view container state
     */
    public void updateCandidateState() {
        // Matrix mode wins first, then symbol and number keyboards; the text modes then depend on
        // candidate state. Modes matching no branch keep the current strip state.
        KeyboardSwitcher keyboardSwitcher = latinIme.getKeyboardSwitcher();
        CandidateState mState = latinIme.getCandidateState();
        if (keyboardSwitcher.isMatrixMode()) {
            setCandidateViewStates(3);
        } else if (keyboardSwitcher.isSymbolKeyboard() || keyboardSwitcher.isNumberKeyboard()) {
            setCandidateViewStates(0);
        } else if (keyboardSwitcher.isQwertyEnglish()
                || keyboardSwitcher.isNineKeyEnglish()
                || keyboardSwitcher.isQwertyPinyin()
                || keyboardSwitcher.isNineKeyPinyin()
                || keyboardSwitcher.isChineseVariantMode()
                || keyboardSwitcher.isCangjieMode()) {
            if (CandidateState.STATE_INPUT == mState || CandidateState.STATE_SMART == mState) {
                setCandidateViewStates(1);
            } else if (CandidateState.STATE_IDLE == mState && !cursorToBeginInLine) {
                setCandidateViewStates(2);
            } else {
                setCandidateViewStates(0);
            }
        }
    }

    /**
     * Type 1 is input, 2 idle, 3 expanded, and anything else the default. Each case sets candidate
     * container, button row and right-side search visibility together with the right icon.
     */
    private void setCandidateViewStates(int type) {
        switch (type) {
            case 1:
                candidateContainer.setVisibility(View.VISIBLE);
                rightLeftContainer.setVisibility(View.GONE);
                searchRightButton.setVisibility(View.GONE);
                updateRightIcon(showIconRes);
                break;
            case 2:
                candidateContainer.setVisibility(View.VISIBLE);
                rightLeftContainer.setVisibility(View.GONE);
                setSearchVisibility(searchRightButton);
                updateRightIcon(closeIconRes);
                break;
            case 3:
                candidateContainer.setVisibility(View.VISIBLE);
                rightLeftContainer.setVisibility(View.GONE);
                searchRightButton.setVisibility(View.GONE);
                updateRightIcon(hideIconRes);
                break;
            default:
                resetToCommonView();
                // INVISIBLE rather than GONE keeps the container's layout space while the button
                // row shows.
                candidateContainer.setVisibility(View.INVISIBLE);
                rightLeftContainer.setVisibility(View.VISIBLE);
                searchRightButton.setVisibility(View.GONE);
                updateRightIcon(collapseIconRes);
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        // Records the down position before passing the event on, so a later click in onClick is
        // judged against the same gesture's down point.
        switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Logger.debug(TAG, "dispatchTouchEvent(), ACTION_DOWN");
                recordTouchOrigin();
                downY = me.getRawY();
                downRawX = me.getRawX();
                downRawY = me.getRawY();
                Logger.debug(TAG, "dispatchTouchEvent(), mDownY:" + downY);
                downX = me.getX();
                downLocalY = me.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                float currentX = me.getX();
                float currentY = me.getY();
                // Straight-line distance from the local down point; more than 30 pixels counts as
                // a drag.
                double distance = Math.sqrt(Math.pow(currentX - downX, 2)
                        + Math.pow(currentY - downLocalY, 2));
                // True when the pointer moved left and the vertical change exceeds the horizontal
                // one; for example dx -10, dy 40 gives true, while dx -40, dy 10 gives false.
                boolean slideLeftHorizontal = currentX - downX < 0
                        && Math.abs(currentX - downX) < Math.abs(currentY - downLocalY);
                // isTouchInsideView checks the recorded down point, so only drags that began on
                // the right button disarm it.
                if (distance > 30
                        && isTouchInsideView(rightButton)
                        && slideLeftHorizontal) {
                    rightClickArmed = false;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Logger.debug(TAG, "dispatchTouchEvent(), " + "ACTION_UP");
                break;
            default:
                break;
        }
        // Always delegates, so children still receive every event; this method only observes.
        return super.dispatchTouchEvent(me);
    }

    private void recordTouchOrigin() {
        // record the position of candidate view and keyboard window.
        int[] cLoc = new int[2];
        this.getLocationOnScreen(cLoc);
        originY = cLoc[1];
        if (latinIme != null) {
            originHeight = latinIme.getWindow().getWindow().getDecorView().getHeight();
        }
        Logger.debug(TAG, "initParams(), originHeight:" + originHeight + ","
                + "originY:" + originY);
    }

    /**
     * Returns current displayed candidate suggestions.
     * @return List of candidate words
     */
    public List<CandidateWord> getSuggestions() {
        // Returns a new empty list when no view is bound yet.
        return (currentCandidateView == null) ? new ArrayList<CandidateWord>() : currentCandidateView.getSuggestions();
    }

    /**
     * Gets the currently active candidate view (common or prediction).
     */
    public HorizontalCandidateView getCurrentShowCandidateView() {
        return currentCandidateView;
    }

    public void onLoadingStart() {
        Logger.debug(TAG, "start loading.");
        // The loading animation is shown only over the common list and is not restarted if it is
        // already running.
        if (currentCandidateView == commonCandidateView && !loadingView.isLoading()) {
            loadingView.setVisibility(VISIBLE);
        }
    }

    public void onLoadingStop() {
        Logger.debug(TAG, "stop loading.");
        loadingView.stopLoading();
    }

    public boolean isLoading() {
        return loadingView.isLoading();
    }

    public boolean isRecommendShowing() {
        return this.currentCandidateView == recommendCandidateView;
    }

    /**
     * Sets candidate suggestions (always replaces existing).
     * @param suggestions List of candidate words
     * @param completions Whether suggestions are completions
     * @param typedWordValid Whether typed word is valid
     * @param haveMinimalSuggestion Whether minimal suggestion exists
     */
    public void setSuggestions(List<CandidateWord> suggestions, boolean completions,
                               boolean typedWordValid, boolean haveMinimalSuggestion) {
        setSuggestionsWithDelay(0,
                suggestions, completions, typedWordValid, haveMinimalSuggestion);
    }

    /**
     * Sets candidate suggestions with delay type specification.
     * @param isDelaySuggestion Delay type (2 means delayed smart suggestions)
     * @param suggestions List of candidate words
     * @param completions Whether suggestions are completions
     * @param typedWordValid Whether typed word is valid
     * @param haveMinimalSuggestion Whether minimal suggestion exists
     */
    public void setSuggestionsWithDelay(int isDelaySuggestion,
                                        List<CandidateWord> suggestions, boolean completions,
                                        boolean typedWordValid, boolean haveMinimalSuggestion) {
        // Only delayed smart results (type 2) wait on the loading animation; every other type is
        // applied at once.
        if (isDelaySuggestion == 2) {
            if (loadingView.isLoading()) {
                pendingSuggestions.push(new Suggestion(suggestions, completions,
                        typedWordValid, haveMinimalSuggestion));
                // Stops the animation; the parked result is applied later from onLoadingEnd.
                loadingView.stopLoading();
            } else {
                applySuggestions(2,
                        suggestions, completions, typedWordValid, haveMinimalSuggestion);
            }
        } else {
            applySuggestions(isDelaySuggestion, suggestions, completions, typedWordValid,
                    haveMinimalSuggestion);
        }
    }

    private void applySuggestions(int isDelaySuggestions, List<CandidateWord> suggestions,
                                  boolean completions, boolean typedWordValid, boolean haveMinimalSuggestion) {
        Logger.debug(TAG, "set suggestions: isDelaySuggestion=" + isDelaySuggestions
                + ", suggestions size: " + (EmptyUtil.isEmpty(suggestions) ? 0 : suggestions.size()));
        // An empty smart result outside matrix mode only hides the loading view and leaves the
        // current list and its contents as they were.
        if (isDelaySuggestions == 2) {
            if (EmptyUtil.isEmpty(suggestions)) {
                KeyboardSwitcher keyboardSwitcher = latinIme.getKeyboardSwitcher();
                if (!keyboardSwitcher.isMatrixMode()) {
                    loadingView.setVisibility(GONE);
                    return;
                }
            }
            // The switch is animated only when coming from the common list; otherwise the
            // recommend list is already visible and just the loading view is hidden.
            if (this.currentCandidateView == commonCandidateView) {
                showRecommendView();
            } else {
                loadingView.setVisibility(GONE);
            }
            this.currentCandidateView = recommendCandidateView;
        } else {
            // The same in reverse: the common list is animated back in only when the recommend
            // list was showing.
            if (this.currentCandidateView == commonCandidateView) {
                loadingView.setVisibility(GONE);
            } else {
                showCommonView();
            }
            this.currentCandidateView = commonCandidateView;
        }
        if (EmptyUtil.isEmpty(suggestions)) {
            loadingView.setVisibility(GONE);
        }
        Logger.debug(TAG, "current view is: " + (currentCandidateView
                == commonCandidateView ? "common view" : "smart view"));
        currentCandidateView.setSuggestions2(suggestions, completions, typedWordValid,
                haveMinimalSuggestion, isDelaySuggestions);
    }

    private void showRecommendView() {
        clearAnimations();
        // The loading view fades out with the common list only if it was visible.
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setAnimation(AnimationUtils.loadAnimation(getContext(),
                    R.anim.candidate_alpha_dismiss));
            loadingView.setVisibility(GONE);
        }
        commonCandidateView.setAnimation(AnimationUtils.loadAnimation(getContext(),
                R.anim.candidate_alpha_dismiss));
        commonCandidateView.setVisibility(GONE);

        recommendCandidateView.setAnimation(AnimationUtils.loadAnimation(getContext(),
                R.anim.recommend_left_in));
        recommendCandidateView.setVisibility(VISIBLE);
    }

    private void showCommonView() {
        // Clears running animations first, so an unfinished switch does not keep animating a view
        // that is being shown or hidden.
        clearAnimations();
        commonCandidateView.setAnimation(AnimationUtils.loadAnimation(getContext(),
                R.anim.candidate_alpha_show));
        commonCandidateView.setVisibility(VISIBLE);
        recommendCandidateView.setVisibility(GONE);
    }

    public void resetToCommonView() {
        clearAnimations();
        loadingView.setVisibility(GONE);
        commonCandidateView.setVisibility(VISIBLE);
        recommendCandidateView.setVisibility(GONE);
        // Clears both lists, not just the visible one, so a later switch to either list shows no
        // stale candidates.
        recommendCandidateView.clearCandidates();
        recommendCandidateView.invalidate();
        commonCandidateView.clearCandidates();
        commonCandidateView.invalidate();
        this.currentCandidateView = commonCandidateView;
    }

    private void clearAnimations() {
        commonCandidateView.clearAnimation();
        recommendCandidateView.clearAnimation();
        loadingView.clearAnimation();
    }

    @Override
    public void onLoadingEnd() {
        // Pops the newest parked result: if A and then B were pushed during one animation, only B
        // is applied, and clear drops A.
        if (pendingSuggestions != null && !pendingSuggestions.isEmpty()) {
            Suggestion suggestion = pendingSuggestions.pop();
            applySuggestions(2,
                    suggestion.candidates, suggestion.completions,
                    suggestion.typedWordValid, suggestion.haveMinimalSuggestion);
            pendingSuggestions.clear();
        }
    }

    /**
     * Takes effect on the next updateCandidateState or right-button tap; it does not refresh the
     * strip by itself.
     */
    public void setCursorToBeginInLine(boolean result) {
        this.cursorToBeginInLine = result;
    }

    /**
     * Snapshot of one setSuggestionsWithDelay call's arguments, kept in pendingSuggestions until
     * onLoadingEnd.
     */
    static class Suggestion {
        List<CandidateWord> candidates;
        boolean completions;
        boolean typedWordValid;
        boolean haveMinimalSuggestion;

        Suggestion(List<CandidateWord> candidates, boolean completions,
                   boolean typedWordValid, boolean haveMinimalSuggestion) {
            this.candidates = candidates;
            this.completions = completions;
            this.typedWordValid = typedWordValid;
            this.haveMinimalSuggestion = haveMinimalSuggestion;
        }
    }
}
