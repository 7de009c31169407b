/*
 * Reports every pressed-state change of a linear layout to one optional listener, passing the
 * layout itself and the new state.
 */
package com.huawei.hiime.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class PressedListenerLayout extends LinearLayout {

    private ViewPressedListener pressedListener;

    public PressedListenerLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        // The base call passes the state on to the children before the listener runs, and the
        // listener is skipped when none is set.
        super.dispatchSetPressed(pressed);
        if (pressedListener != null) {
            pressedListener.onPressedChanged(this, pressed);
        }
    }

    /**
     * Set View Pressed Listener.
     *
     * @param listener ViewPressedListener
     */
    public void setOnPressedListener(ViewPressedListener listener) {
        pressedListener = listener;
    }

    public interface ViewPressedListener {
        void onPressedChanged(View view, boolean pressed);
    }
}
