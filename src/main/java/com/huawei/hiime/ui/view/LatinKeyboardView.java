package com.huawei.hiime.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 输入法主键盘View
 */
public class LatinKeyboardView extends CustomKeyboardView {

    public LatinKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
