package com.huawei.hiime.ui.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 输入法中View的动画
 */
public final class AnimationHelper {
    /** 平移动画的时长，毫秒 */
    private static final long TRANSLATE_DURATION = 200;

    private AnimationHelper() {
    }

    /**
     * 动画开始与结束的监听
     */
    public interface IMEAnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }

    /**
     * 以 View 自身尺寸为单位平移：从 (fromX, fromY) 移到 (toX, toY)，例如 fromY 0、toY 1 是向下移出自身的高度
     */
    public static void startTranslateAnimation(View view, float fromX, float toX, float fromY, float toY,
                                               final IMEAnimationListener listener) {
        // The view's layout position and touch area stay put; only the drawing moves. Without
        // fillAfter, the view snaps back when the animation ends.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
                Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(TRANSLATE_DURATION);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
                // The listener is optional; with null, both callbacks do nothing.
                if (listener != null) {
                    listener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }
        });
        view.startAnimation(animation);
    }
}
