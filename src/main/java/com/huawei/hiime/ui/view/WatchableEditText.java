/*
 * Shows typed text in an EditText that breaks it into lines by measured pixel width, and keeps a
 * count-based cursor position in CursorPositionManager in step with the selection. setRealText
 * stores the full text, inserts line breaks with wrapText once the view has a width, and then
 * restoreCursor maps the manager's position back onto the wrapped text. Manager positions count
 * only characters that are neither newline nor apostrophe, so every mapping between the two skips
 * those characters. A touch release sets a flag so that the next selection change writes back to
 * the manager. A global layout listener reports line-count changes.
 */
package com.huawei.hiime.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.huawei.hiime.manager.CursorPositionManager;
import com.huawei.hiime.util.Logger;

/**
 * 显示输入文本的EditText：按宽度插入换行，并与CursorPositionManager同步光标位置
 */
public class WatchableEditText extends EditText {
    /**
     * Set on ACTION_UP and consumed by the next onSelectionChanged, so cursor moves made through
     * setSelection are not copied back into the manager.
     */
    boolean selectionFromTouch = false;
    /**
     * Last line count seen by the layout listener; the listener fires only when getLineCount
     * differs from it.
     */
    private int lineCount;
    private LineChangeListener lineChangeListener;
    /**
     * True when setRealText ran before the view had a width and showed the text unwrapped; it is
     * cleared only after a listener has received it.
     */
    private boolean isPendingWrap = false;
    /**
     * Unwrapped text from the last setRealText; wrapText always measures this, never the shown
     * text.
     */
    private CharSequence fullText = "";
    // 实际显示的是添加了\n的EditText
    private String wrappedText = "";
    private int savedSelection = 0;

    public WatchableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLineWatcher();
    }

    void setLineChangeListener(LineChangeListener lineChangeListener) {
        this.lineChangeListener = lineChangeListener;
    }

    private void initLineWatcher() {
        Logger.debug("WatchableEditText", "init-->");
        // The listener runs on every layout pass, so the comparison below limits it to one
        // callback per change in line count.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int lineCount = getLineCount();
                Logger.debug("WatchableEditText", "lineCount=" + lineCount);
                if (WatchableEditText.this.lineCount != lineCount) {
                    if (lineChangeListener != null) {
                        lineChangeListener.onLineCountChanged(lineCount, isPendingWrap);
                        isPendingWrap = false;
                    }
                    WatchableEditText.this.lineCount = lineCount;
                }
            }
        });
    }

    /**
     * 光标位置跳转时触发
     * 触摸抬起后的光标变化同步到CursorPositionManager
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        Logger.info("WatchableEditText", "enter onSelectionChanged selStart = " + selStart);
        Logger.debug("WatchableEditText", "text = " + getText() + "; length = " + getText().length());
        super.onSelectionChanged(selStart, selEnd);
        // Only a selection that follows a touch release is copied; setSelectionByPosition leaves
        // the flag false, so its moves are not echoed back.
        if (selectionFromTouch) {
            // Offset 4 in "ab\nc'd" covers a, b, newline and c, so the stored position is 3.
            int position = countVisibleChars(selStart);
            Logger.info("WatchableEditText", "onSelectionChanged position = " + position);
            CursorPositionManager.getInstance().setCursorPosition(position);
            selectionFromTouch = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Logger.info("WatchableEditText", "ACTION_UP");
            selectionFromTouch = true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Counts the characters before selStart in the shown text, skipping newlines and apostrophes;
     * selStart must not exceed the text length or substring throws.
     */
    private int countVisibleChars(int selStart) {
        String seledText = getText().toString().substring(0, selStart);
        int count = 0;
        for (int i = 0; i < seledText.length(); i++) {
            if (seledText.charAt(i) == '\'' || seledText.charAt(i) == '\n') {
                continue;
            }
            count++;
        }
        return count;
    }

    /**
     * Same count as countVisibleChars over the whole wrapped text, which gives the manager
     * position of the text end.
     */
    private int getLengthNotContainParticiplePosition() {
        int length = 0;
        for (int i = 0; i < wrappedText.length(); i++) {
            if (wrappedText.charAt(i) == '\'' || wrappedText.charAt(i) == '\n') {
                continue;
            }
            length++;
        }
        return length;
    }

    /**
     * Clearing the touch flag first stops the selection changes from setText and setSelection from
     * being written back.
     */
    void setRealText(String textEntered) {
        Logger.debug("WatchableEditText", "text=" + textEntered);
        fullText = textEntered;
        selectionFromTouch = false;
        // A width of zero means the view has not been laid out yet, so there is no width to
        // measure against.
        if (getWidth() == 0) {
            // 尚未完成布局时不做换行处理
            isPendingWrap = true;
            wrappedText = fullText.toString();
            setText(fullText);
        } else {
            wrappedText = wrapText();
            Logger.debug("WatchableEditText", "showText=" + wrappedText);
            setText(wrappedText);
        }
        Logger.debug("WatchableEditText", "setSelection " + savedSelection);
        // Runs after setText so the new selection is computed against the new wrappedText.
        restoreCursor();
    }

    void restoreCursor() {
        int position = CursorPositionManager.getInstance().getCursorPosition();
        setSelectionByPosition(position);
    }

    /**
     * The cursor goes just after the position-th counted character: in "a'b\nc", position 2
     * reaches b at index 2, so the selection is 3.
     */
    private void setSelectionByPosition(int position) {
        int selection = 0;
        // The real end count is written back so that later left and right moves start from a
        // non-negative value.
        if (position < 0) {
            // 负值视为最后位置
            selection = wrappedText.length();
            CursorPositionManager.getInstance().setCursorPosition(getLengthNotContainParticiplePosition());
        } else if (position == 0) {
            selection = 0;
            CursorPositionManager.getInstance().setCursorPosition(selection);
        } else {
            // -1 means not found; a position beyond the counted characters puts the cursor at the
            // end, and the manager is not corrected in that case.
            selection = -1;
            int step = 0;
            for (int i = 0; i < wrappedText.length(); i++) {
                if (wrappedText.charAt(i) == '\n' || wrappedText.charAt(i) == '\'') {
                    continue;
                }
                step++;
                if (step == position) {
                    selection = i + 1;
                    break;
                }
            }
            if (selection < 0) {
                selection = wrappedText.length();
            }
        }
        setSelection(selection > wrappedText.length() ? wrappedText.length() : selection);
    }

    void moveCursorLeft() {
        int pos = CursorPositionManager.getInstance().getCursorPosition();
        if (pos == 0) {
            return;
        }
        pos = pos - 1;
        setSelectionByPosition(pos);
        // This write comes after the move, so the manager holds pos even if setSelectionByPosition
        // stored another value.
        CursorPositionManager.getInstance().setCursorPosition(pos);
    }

    void moveCursorRight() {
        // No upper bound is checked here; past the last counted character the cursor stays at the
        // end while the manager keeps the larger value.
        int pos = CursorPositionManager.getInstance().getCursorPosition() + 1;
        setSelectionByPosition(pos);
        CursorPositionManager.getInstance().setCursorPosition(pos);
    }

    /**
     * Adds up per-character widths from the view's paint against the content width (view width
     * minus horizontal padding) and starts a new line whenever the running width overflows.
     */
    String wrapText() {
        Logger.debug("WatchableEditText", "--1--position=" + CursorPositionManager.getInstance().getCursorPosition());
        String text = fullText.toString();
        Paint textP = this.getPaint();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        StringBuilder resText = new StringBuilder();
        if (textP.measureText(text) <= width) {
            // 长度在一行范围内的无需做截取
            resText.append(text);
        } else {
            int j = 0;
            // 插入换行符
            // 一行宽度
            float lineW = 0;
            // 当前访问到开头的字符是否可以被截断，如单词不可截断，标点符号可截断
            boolean isBreak = false;
            // lineW is the width of the current line so far; isBreak records whether that line
            // began with a breakable character.
            while (j != text.length()) {
                char ch = text.charAt(j);
                // 新的一行的起始字符
                if (lineW == 0) {
                    isBreak = isBreak(ch);
                }

                lineW += textP.measureText(String.valueOf(ch));
                if (lineW <= width) {
                    resText.append(String.valueOf(ch));
                } else {
                    // 长度超出
                    if (isBreak(ch) || !isBreak) {
                        // 可截断就截断
                        resText.append(String.valueOf(ch));
                        // This branch is taken when the overflowing character is itself breakable
                        // or the line began with a non-breakable one; only the width count
                        // restarts, and no newline is inserted.
                        lineW = 0;
                    } else {
                        // 遇到不可截断的字符，先换行再追加
                        lineW = 0;
                        // The line began breakable and the overflowing character is not, e.g. a
                        // line starting with a digit that overflows on 'x'; 'x' opens the new
                        // line, but its width is not counted toward it.
                        resText.append("\n");
                        resText.append(String.valueOf(ch));
                    }
                }
                j++;
            }
        }

        String tmp = resText.toString();
        // An inserted newline is always followed by a character, so a trailing newline can only
        // come from fullText itself.
        if (tmp.endsWith("\n")) {
            tmp = tmp.substring(0, tmp.length() - 1);
        }
        return tmp;
    }

    /**
     * 小写字母、换行符和单引号不可截断
     *
     * @return true：可截断；false：不可截断
     */
    private boolean isBreak(char ch) {
        // Only lowercase ASCII letters, newline and apostrophe are non-breakable; uppercase
        // letters, digits and all other characters are breakable.
        if (ch >= 'a' && ch <= 'z') {
            return false;
        }
        if (ch == '\n' || ch == '\'') {
            return false;
        }
        return true;
    }

    /**
     * Receives the new line count and whether the shown text is still waiting to be wrapped.
     */
    interface LineChangeListener {
        void onLineCountChanged(int lineCount, boolean isPendingWrap);
    }
}
