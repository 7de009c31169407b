package com.huawei.hiime.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 加载中的逐帧动画：显示时开始播放，停止后通知监听
 */
public class FrameAnimView extends ImageView {

    /**
     * 加载动画的监听
     */
    public interface LoadingListener {
        /**
         * 加载动画已停止
         */
        void onLoadingEnd();
    }

    private boolean loading;
    private LoadingListener loadingListener;

    public FrameAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * 显示即开始加载动画，隐藏即停止
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The loading flag is set even when the drawable is not a frame animation, so a later
        // stopLoading still notifies the listener.
        if (visibility == View.VISIBLE) {
            loading = true;
            AnimationDrawable frames = getFrames();
            if (frames != null) {
                frames.start();
            }
        } else if (loading) {
            stopFrames();
        }
    }

    /**
     * 停止加载动画，然后通知监听
     */
    public void stopLoading() {
        // Once stopped (or hidden), a second call returns here, so the listener hears of one stop
        // only once.
        if (!loading) {
            return;
        }
        stopFrames();
        if (loadingListener != null) {
            loadingListener.onLoadingEnd();
        }
    }

    private void stopFrames() {
        loading = false;
        AnimationDrawable frames = getFrames();
        if (frames != null) {
            frames.stop();
        }
    }

    /**
     * Null when the image is not a frame animation. Start and stop are then skipped, but the
     * loading flag still changes.
     */
    private AnimationDrawable getFrames() {
        Drawable drawable = getDrawable();
        return drawable instanceof AnimationDrawable ? (AnimationDrawable) drawable : null;
    }
}
