package com.huawei.hiime.util.compat;

import android.graphics.Outline;
import android.inputmethodservice.InputMethodService;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * 让输入法窗口的阴影轮廓跟随输入区域的可见部分
 */
public final class ViewOutlineProviderCompatUtils {

    private ViewOutlineProviderCompatUtils() {
    }

    /**
     * 输入区域的内边距变化时，更新阴影轮廓
     */
    public interface InsetsUpdater {
        void setInsets(InputMethodService.Insets insets);
    }

    /**
     * 给 view 装上随内边距变化的轮廓
     */
    public static InsetsUpdater createInsetsUpdater(View view) {
        // The same object is both the view's outline provider and the returned updater, so insets
        // passed in reach this view's outline.
        InsetsOutlineProvider provider = new InsetsOutlineProvider(view);
        view.setOutlineProvider(provider);
        return provider;
    }

    private static class InsetsOutlineProvider extends ViewOutlineProvider implements InsetsUpdater {
        private final View view;
        /**
         * -1 means no insets received yet. getOutline uses the background outline until the first
         * setInsets.
         */
        private int lastVisibleTopInsets = -1;

        InsetsOutlineProvider(View view) {
            this.view = view;
        }

        @Override
        public void setInsets(InputMethodService.Insets insets) {
            int visibleTopInsets = insets.visibleTopInsets;
            // Only a change in visibleTopInsets redraws the outline; the other insets fields are
            // ignored.
            if (lastVisibleTopInsets != visibleTopInsets) {
                lastVisibleTopInsets = visibleTopInsets;
                view.invalidateOutline();
            }
        }

        @Override
        public void getOutline(View view, Outline outline) {
            if (lastVisibleTopInsets < 0) {
                // 还不知道内边距时，用默认的背景轮廓
                ViewOutlineProvider.BACKGROUND.getOutline(view, outline);
                return;
            }
            // The top edge is the visible top inset. For example, an inset of 120 starts the
            // shadow 120 px down, so the hidden area above casts none.
            outline.setRect(view.getLeft(), lastVisibleTopInsets, view.getRight(), view.getBottom());
        }
    }
}
