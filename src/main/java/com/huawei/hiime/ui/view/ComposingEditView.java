/*
 * Shows the composing text in a full-width editable popup above a parent view, with left and right
 * arrows that move the cursor and a collapse button that passes the text to a listener. show()
 * stores the text, chooses the window layout type from the focus flag, sizes the popup from the
 * current line count and places it above the parent. Later line-count callbacks from the edit text
 * resize and move the popup, using the parent location that show() saved. The popup registers with
 * CursorPositionManager when built, and cursor updates from it turn the arrows on or off and set
 * the at-start flag.
 */
package com.huawei.hiime.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.R;
import com.huawei.hiime.manager.CursorPositionManager;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.SystemUtil;

public class ComposingEditView extends PopupWindow implements View.OnClickListener,
        CursorPositionManager.CursorPositionListener {
    private View contentView;

    private ImageView leftArrow;

    private ImageView rightArrow;

    private ImageView collapseButton;

    private WatchableEditText editText;

    /**
     * Last text given to show() or setComposingText(). It is stored even when show() returns
     * early, is passed to the collapse listener, and is applied again after a line change.
     */
    private String composingText = null;

    /**
     * Line count last reported by the edit text, capped at 3. show() sizes the window from this
     * value, so the height can lag one layout behind until the next line-change callback.
     */
    private int lineCount;

    private OnComposingCollapseClickListener collapseListener;

    private Context context;

    private int marginLeft = 0;

    private int marginBottom = 0;

    /**
     * Set by onCursorPositionChanged when the cursor is at or before position 0.
     */
    private boolean atStart = false;

    /**
     * Parent coordinates in its window, filled by show(). The line-change listener reads index 1
     * so the popup stays placed above the parent.
     */
    private int[] parentLocation = {0, 0};

    /**
     * 折叠点击监听
     */
    public interface OnComposingCollapseClickListener {
        /**
         * click callback.
         *
         * @param text the text.
         */
        void onClick(String text);
    }

    /**
     * Constructor.
     *
     * @param context context
     */
    public ComposingEditView(Context context) {
        super(context);

        this.context = context;
        initView();
        // The popup starts with layout type 1001, the same value updateWindowLayout uses when
        // input focus is not needed.
        setWindowLayoutType(1001);
    }

    /**
     * Gives the pixel height of the given number of lines plus the top and bottom compound
     * padding. For example, 3 lines at a line height of 40 with padding of 10 and 10 gives 140.
     */
    private int getTextHeight(TextView textView, int line) {
        int height = line * textView.getLineHeight() + (textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom());
        return height;
    }

    private void initView() {
        Resources res = context.getResources();
        contentView = View.inflate(context, R.layout.composing_edit_view_layout, null);
        editText = (WatchableEditText)contentView.findViewById(R.id.composing_edit_text);
        leftArrow = (ImageView)contentView.findViewById(R.id.composing_edit_left_arrow);
        rightArrow = (ImageView)contentView.findViewById(R.id.composing_edit_right_arrow);
        collapseButton = (ImageView)contentView.findViewById(R.id.composing_collapse);
        marginLeft = res.getDimensionPixelSize(R.dimen.composing_view_margin_left);
        marginBottom = res.getDimensionPixelSize(R.dimen.composing_view_margin_bottom);
        // Registering here lets onCursorPositionChanged keep the arrow states in step with the
        // cursor.
        CursorPositionManager.getInstance().addListener(this);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        collapseButton.setOnClickListener(this);
        // The edit text calls this when its wrapped line count changes. The popup height follows
        // the text, and the popup is moved so its bottom edge stays marginBottom above the parent.
        editText.setLineChangeListener(new WatchableEditText.LineChangeListener() {
            @Override
            public void onLineCountChanged(int line, boolean hasNotifyRealText) {
                Logger.debug("ComposingEditView",
                        "onLineChange=" + line + "; parentPos[1]=" + parentLocation[1]);
                // 最多显示3行
                line = line > 3 ? 3 : line;
                lineCount = line;
                int contentHeight = getTextHeight(editText, lineCount);
                // The window is 26dp taller than the text so there is room around it. With a text
                // height of 140, the window is 140 plus 26dp.
                int height = contentHeight + SystemUtil.dpToPx(context, 26.0f);
                int width = ChocolateApp.getInstance().getScreenWidth();
                setWidth(width);
                setHeight(height);
                int x = marginLeft;
                // The popup's top is placed so its bottom sits marginBottom above the parent's
                // top. For example, a parent at y=1200, a height of 200 and a margin of 10 give
                // y=990.
                int y = parentLocation[1] - height - marginBottom;
                setAttachedInDecor(false);
                // A hidden window only has its width and height stored here; showAtLocation() uses
                // them when the window is next shown.
                if (isShowing()) {
                    update(x, y, width, height);
                }
                // When the flag is set, the stored composing text is put back into the edit text.
                if (hasNotifyRealText) {
                    editText.setRealText(composingText);
                }
            }   
        });
        setContentView(contentView);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    /**
     * 显示pop窗口
     * 
     * @param pv pop的父窗口
     * @param text 显示的内容
     * @param needInputFocus 是否需要焦点
     */
    public void show(View pv, String text, boolean needInputFocus) {
        Logger.info("ComposingEditView", "enter showComposingEditView");
        // The text is stored before the null checks, so a null or empty call still replaces what
        // the collapse listener would later receive.
        this.composingText = text;
        if (pv == null || text == null) {
            return;
        }
        // An empty string hides the popup instead of showing an empty editor.
        if ("".equals(text)) {
            this.hide();
            return;
        }
        if (contentView == null || editText == null) {
            initView();
        }
        // The layout type must be set before showAtLocation(), because the window is created with
        // the type that is in effect at that moment.
        updateWindowLayout(needInputFocus);

        editText.setRealText(text);
        editText.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // lineCount still comes from the last line-change callback, not from the text that was
        // just set. The line-change listener corrects the height when the count changes.
        int contentHeight = getTextHeight(editText, lineCount);
        int height = contentHeight + SystemUtil.dpToPx(context, 26.0f);
        setWidth(ChocolateApp.getInstance().getScreenWidth());
        setHeight(height);
        // The parent position is saved to the field so later line-change callbacks can work out y
        // without calling show() again.
        pv.getLocationInWindow(parentLocation);
        Logger.debug("ComposingEditView",
                "parentPos=" + lineCount + "; parentPos[1]=" + parentLocation[1]);
        int x = marginLeft;
        int y = parentLocation[1] - height - marginBottom;
        setAttachedInDecor(false);
        // 未显示时才显示新的窗口
        if (!isShowing()) {
            showAtLocation(pv, Gravity.NO_GRAVITY, x, y);
        }
        contentView.setVisibility(View.VISIBLE);

        Logger.info("ComposingEditView", "exit showComposingEditView");
    }

    /**
     * Status 0 turns off the back arrow (cursor at start), 2 turns off the forward arrow (cursor
     * at end), and 1 or any other value turns both on. A turned-off arrow gets the disabled icon
     * and is made not clickable.
     */
    private void updateArrowBackground(int status) {
        Logger.info("ComposingEditView", "enter setBackAndForwardArrowBackground status = " + status);
        switch (status) {
        case 0:
            leftArrow.setImageResource(R.drawable.arrow_menu_back_disable);
            rightArrow.setImageResource(R.drawable.arrow_menu_forward);
            leftArrow.setClickable(false);
            rightArrow.setClickable(true);
            break;
        case 1:
            leftArrow.setImageResource(R.drawable.arrow_menu_back);
            rightArrow.setImageResource(R.drawable.arrow_menu_forward);
            leftArrow.setClickable(true);
            rightArrow.setClickable(true);
            break;
        case 2:
            leftArrow.setImageResource(R.drawable.arrow_menu_back);
            rightArrow.setImageResource(R.drawable.arrow_menu_forward_disable);
            leftArrow.setClickable(true);
            rightArrow.setClickable(false);
            break;
        default:
            leftArrow.setImageResource(R.drawable.arrow_menu_back);
            rightArrow.setImageResource(R.drawable.arrow_menu_forward);
            leftArrow.setClickable(true);
            rightArrow.setClickable(true);
            break;
        }
    }

    /**
     * Layout type 1000 is used when input focus is needed, otherwise 1001. The setter is called
     * only when the type actually changes.
     */
    private void updateWindowLayout(boolean needInputFocus) {
        int targetLayoutType = 1001;
        if (needInputFocus) {
            targetLayoutType = 1000;
        }
        if (getWindowLayoutType() != targetLayoutType) {
            setWindowLayoutType(targetLayoutType);
        }
    }

    /**
     * 关闭pop
     */
    public void hide() {
        hide(false);
    }

    /**
     * 关闭pop窗口
     * 
     * @param isCall 是否立即关闭
     */
    public void hide(boolean isCall) {
        // The content is hidden and the shared cursor position is reset on both paths, so the
        // arrow states start again from the beginning.
        contentView.setVisibility(View.INVISIBLE);
        CursorPositionManager.getInstance().resetCursorPosition();
        if (isCall) {
            dismiss();
        } else if (isShowing()) {
            // A window whose size is already zero or less is left alone.
            if (getWidth() <= 0 || getHeight() <= 0) {
                return;
            }
            // Resizes the window to 0 by 0 instead of dismissing it, so the next show() can reuse
            // the window that is already open.
            update(0, 0);
        }
    }

    @Override
    public void onClick(View view) {
        // Both arrow checks use the whole edit text length. For text "ab" (length 2), left is
        // ignored at selection 0 and right is ignored at selection 2.
        int length = editText.getText().toString().length();
        int selectStart = editText.getSelectionStart();
        switch (view.getId()) {
        case R.id.composing_edit_left_arrow:
            if (selectStart <= 0 || selectStart > length) {
                return;
            }
            editText.moveCursorLeft();
            break;
        case R.id.composing_edit_right_arrow:
            if (selectStart < 0 || selectStart >= length) {
                return;
            }
            editText.moveCursorRight();
            break;
        case R.id.composing_collapse:
            // The popup is dismissed only when a listener is set; otherwise the click does
            // nothing.
            if (collapseListener != null) {
                collapseListener.onClick(composingText);
                hide(true);
            }
            break;
        default:
            break;
        }
    }

    public boolean isAtStart() {
        return atStart;
    }


    public void setComposingText(String composingText) {
        this.composingText = composingText;
    }


    /**
     * 设置展开监听
     * 
     * @param listener 监听
     */
    public void setCollapseClickListener(OnComposingCollapseClickListener listener) {
        collapseListener = listener;
    }

    // ********** CursorPositionListener ********** //
    private String stripSpecialChars(String text) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if ((text.charAt(i) != '\'') && (text.charAt(i) != '*')) {
                builder.append(text.charAt(i));
            }
        }
        return builder.toString();
    }

    @Override
    public void onCursorPositionChanged(int position) {
        Logger.info("ComposingEditView", "onCursorPositionChanged position = " + position);
        // Position 0 or below turns off the back arrow and marks the cursor as at the start, then
        // returns without checking the end.
        if (position <= 0) {
            updateArrowBackground(0);
            atStart = true;
            return;
        } else {
            atStart = false;
        }
        // Example: composing text "ni'hao" strips to "nihao" (length 5), so position 5 turns off
        // forward (status 2) and position 3 turns on both (status 1). Null text is treated as at
        // the end.
        if (composingText == null || position >= stripSpecialChars(composingText).length()) {
            updateArrowBackground(2);
        } else {
            updateArrowBackground(1);
        }
    }
}
