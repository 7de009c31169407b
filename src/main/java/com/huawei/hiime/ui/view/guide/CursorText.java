package com.huawei.hiime.ui.view.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 引导动画里演示光标移动与删除的文字框：总显示光标，不接输入法
 */
public class CursorText extends EditText {

    public CursorText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Works together with isFocused returning true. Without that override, the cursor would
        // show only while the view really had focus.
        setCursorVisible(true);
    }

    /**
     * 光标只在有焦点时绘制，引导中的文字框总当作有焦点
     */
    @Override
    public boolean isFocused() {
        return true;
    }

    /**
     * 只作演示，不弹出输入法
     */
    @Override
    public boolean onCheckIsTextEditor() {
        return false;
    }
}
