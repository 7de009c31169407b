package com.huawei.hiime.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * View 与窗口布局参数的小工具
 */
public final class ViewLayoutUtils {

    private ViewLayoutUtils() {
    }

    /**
     * 给 placer 的子 View 生成指定宽高的布局参数
     */
    public static ViewGroup.MarginLayoutParams newLayoutParam(ViewGroup placer, int width, int height) {
        // Only FrameLayout and RelativeLayout parents are handled; the params are built as the
        // parent's own type, so the parent takes them as they are.
        if (placer instanceof FrameLayout) {
            return new FrameLayout.LayoutParams(width, height);
        } else if (placer instanceof RelativeLayout) {
            return new RelativeLayout.LayoutParams(width, height);
        } else if (placer == null) {
            throw new NullPointerException("placer is null");
        } else {
            throw new IllegalArgumentException("placer is neither FrameLayout nor RelativeLayout: "
                    + placer.getClass().getName());
        }
    }

    /**
     * 把 view 放在父布局中的 (x, y) 处，宽高为 width、height
     */
    public static void layoutView(View view, int x, int y, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Views whose params are missing or carry no margins are left untouched, without error. x
        // and y become the left and top margins, and the right and bottom margins are reset to 0.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) lp;
            marginLayoutParams.width = width;
            marginLayoutParams.height = height;
            marginLayoutParams.setMargins(x, y, 0, 0);
            // The params are set again so the view requests a new layout; changing their fields
            // alone would not.
            view.setLayoutParams(marginLayoutParams);
        }
    }

    public static void setWindowLayoutHeight(Window window, int height) {
        WindowManager.LayoutParams params = window.getAttributes();
        // Does nothing when the attributes are null or the height is already equal, so an
        // unchanged height is not re-applied to the window.
        if (params != null && params.height != height) {
            params.height = height;
            window.setAttributes(params);
        }
    }

    public static void setViewLayoutHeight(View view, int layoutHeight) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Same rule as for the window: null params or an unchanged height do nothing.
        if (params != null && params.height != layoutHeight) {
            params.height = layoutHeight;
            view.setLayoutParams(params);
        }
    }

    /**
     * Only LinearLayout and FrameLayout params have a gravity field; any other parent's params are
     * ignored.
     */
    public static void setLayoutGravity(View view, int layoutGravity) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) params;
            if (lp.gravity != layoutGravity) {
                lp.gravity = layoutGravity;
                view.setLayoutParams(lp);
            }
        } else if (params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) params;
            if (lp.gravity != layoutGravity) {
                lp.gravity = layoutGravity;
                view.setLayoutParams(lp);
            }
        }
    }
}
