/*
 * Wraps a ViewPager and a CirclePagerIndicator that are found inside a parent view. It forwards
 * each page selection to a single OnPageChangeListener and lets the caller set the indicator's
 * count and position. If the parent is null, both views stay null and every public method does
 * nothing.
 */
package com.huawei.hiime.ui.symbol;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.huawei.hiime.R;
import com.huawei.hiime.ui.view.CirclePagerIndicator;

public class ViewPagerManager {

    private View parentView;

    private CirclePagerIndicator indicator;

    private ViewPager viewPager;

    private OnPageChangeListener pageChangeListener;


    public ViewPagerManager(View parent) {
        this.parentView = parent;
        initViews();
    }

    private void initViews() {
        if (parentView == null) {
            return;
        }
        indicator = (CirclePagerIndicator) parentView.findViewById(R.id.indicator);

        viewPager = (ViewPager) parentView.findViewById(R.id.view_pager);

        addPageListener();
    }

    private void addPageListener() {
        // The listener is attached once, and it calls whichever pageChangeListener is current at
        // the time of each selection.
        viewPager.addOnPageChangeListener(
                new ViewPager.SimpleOnPageChangeListener() {

                    /**
                     * 页面切换时通知监听者
                     */
                    @Override
                    public void onPageSelected(int position) {
                        if (pageChangeListener != null) {
                            // Called before super, whose SimpleOnPageChangeListener body is empty.
                            pageChangeListener.onPageChanged(position);
                        }
                        super.onPageSelected(position);
                    }

                });
    }

    /**
     * The second argument becomes the circle count, not an index. The count is set before the
     * position so that the position falls within the new count.
     */
    public void updatePageState(int currentPosition, int pageIndex) {
        setIndicatorCount(pageIndex);
        selectIndicator(currentPosition);
    }

    public void selectIndicator(int currentPosition) {

        if (indicator != null) {
            indicator.setCurrentPosition(currentPosition);
        }

    }

    /**
     * 设置指示灯的个数
     *
     * @param circleNo 个数
     */
    private void setIndicatorCount(int circleNo) {
        if (indicator != null) {
            indicator.setCircleCount(circleNo);
        }
    }

    public void setAdapter(PagerAdapter adapter) {
        if (viewPager != null) {
            this.viewPager.setAdapter(adapter);
        }

    }

    public void selectPage(int position) {
        if (viewPager != null) {
            // The false argument jumps straight to the page without smooth scrolling.
            this.viewPager.setCurrentItem(position, false);
        }
    }

    public void setPageChangeListener(OnPageChangeListener pageChangeListener) {
        // Only one listener is held, so a new call replaces the old one, and null turns forwarding
        // off.
        this.pageChangeListener = pageChangeListener;
    }

    public void clearPages() {
        if (viewPager != null) {
            // Removes the pager's child views, but the adapter stays attached.
            this.viewPager.removeAllViews();
        }
    }

    public interface OnPageChangeListener {
        void onPageChanged(int currentPage);
    }
}
