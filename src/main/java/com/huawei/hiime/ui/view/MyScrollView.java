/*
 * Extends ScrollView so that one optional listener receives every scroll offset change, with the
 * same four values the framework reports.
 */
package com.huawei.hiime.ui.view;

import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    private ScrollListener scrollListener;

    protected MyScrollView() {
        super(null);
    }

    /**
     * ScrollListener.
     */
    public interface ScrollListener {
        void onScrollChanged2(int x, int y, int oldx, int oldy);
    }

    /**
     * setScrollviewListener.
     * @param scrollListener callback
     */
    public void setScrollviewListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The listener is called after the base class has handled the change, and only when one
        // has been set.
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        if (this.scrollListener != null) {
            this.scrollListener.onScrollChanged2(scrollX, scrollY, oldScrollX, oldScrollY);
        }
    }
}
