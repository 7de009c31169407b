/*
 * Shows one text candidate in a popup with a cloud icon next to the text. The popup's right edge
 * lines up with an anchor view's right edge, and its bottom sits on the anchor's top.
 * showCloudCandidateView hides the popup for blank text and skips text already on screen. It then
 * picks the window type from the cloud-ban flag, sizes the text view from at most ten characters,
 * measures the layout, and either moves the showing popup or shows it with a slide-in animation.
 * Tapping the text hands it to the registered listener and hides the popup. updatePosition
 * re-places an already showing popup against a caret point, using the size measured at the last
 * show.
 */
package com.huawei.hiime.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.R;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.TextUtil;

public class CloudCandidatePopupWindow extends PopupWindow {
    private Context context;
    private View contentView;
    private TextView candidateTextView;
    private OnCandidateClickListener clickListener;
    private ImageView imageView;
    private Typeface typeface;
    /**
     * Holds the last text passed to showCloudCandidateView; it is compared with new text to skip
     * the work while the popup is still showing.
     */
    private String currentText = null;
    private boolean needRefreshTheme = false;

    public CloudCandidatePopupWindow(Context context) {
        super(context);
        this.context = context;
        initView();
        // The window starts as a media window; updateWindowLayoutType switches it on each call of
        // showCloudCandidateView.
        setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_MEDIA);
    }

    private void initView() {
        contentView = View.inflate(context, R.layout.cloud_composing_view_layout, null);
        imageView = contentView.findViewById(R.id.cloud_image_view);
        candidateTextView = contentView.findViewById(R.id.cloud_candidate_textview);
        typeface = ChocolateApp.getInstance().getTypefaceManager().getTypeface(3);

        candidateTextView.setTypeface(typeface);
        candidateTextView.setAlpha(0.7f);
        candidateTextView.setEllipsize(TextUtils.TruncateAt.END);
        refreshViewByTheme();
        setContentView(contentView);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Empty or null text reaches the listener as an empty string. The listener is optional,
        // and the popup hides after every tap either way.
        candidateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.info("CloudCandidatePopupWindow", "enter onClick content");

                if (clickListener != null) {
                    CharSequence textContent = candidateTextView.getText();
                    String content = TextUtils.isEmpty(textContent) ? "" : textContent.toString();
                    clickListener.onClick(content);
                }
                hideCloudCandidateView();
            }
        });
    }

    public void setOnCandidateClickListener(OnCandidateClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private void refreshViewByTheme() {
        Logger.debug("CloudCandidatePopupWindow", "refresh view by theme");
        updateImageResource();
        updateBackgroundAndTextColor();
    }

    private void updateImageResource() {
        if (imageView == null) {
            return;
        }

        imageView.setImageResource(R.drawable.ic_cloud_theme);
    }

    private void updateBackgroundAndTextColor() {
        if (contentView == null || candidateTextView == null) {
            return;
        }

        Resources resources = context.getResources();
        contentView.setBackgroundResource(R.drawable.cloud_composingview_background);
        candidateTextView.setTextColor(resources.getColor(R.color.emui_black));
    }

    private void updateWindowLayoutType(boolean isCloudBan) {
        int windowLayoutType;
        if (isCloudBan) {
            windowLayoutType = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        } else {
            windowLayoutType = WindowManager.LayoutParams.TYPE_APPLICATION_MEDIA;
        }

        // The window type is set only when it differs from the current one.
        if (getWindowLayoutType() != windowLayoutType) {
            setWindowLayoutType(windowLayoutType);
        }
    }

    /**
     * 显示popupwindow
     *
     * @param anchorView  父view,显示在其子view的位置，popupwindow显示在其上方位置
     * @param content     文本内容
     * @param isCloudBane 是否云禁
     */
    public void showCloudCandidateView(View anchorView, String content, boolean isCloudBane) {
        Logger.info("CloudCandidatePopupWindow", "enter showCloudCandidateView content");
        // Blank text hides a showing popup but leaves currentText unchanged. Showing the same text
        // again later still passes the duplicate check, because the popup is no longer showing.
        if (TextUtil.isBlank(content)) { // 如果popupwindow非空显示状态需要隐藏popupwindow
            if (isShowing()) {
                hideCloudCandidateView();
            }
            return;
        }

        // popupwindow非空显示状态，并且content内容重复显示，返回
        if (TextUtils.equals(currentText, content) && isShowing()) {
            return;
        }

        // The window type and currentText are updated before the anchor check, so a call with a
        // null anchor still records the text without showing anything.
        updateWindowLayoutType(isCloudBane);

        currentText = content;

        if (anchorView == null) {
            return;
        }

        if (contentView == null || candidateTextView == null) {
            initView();
        } else if (needRefreshTheme) {
            needRefreshTheme = false;
            refreshViewByTheme();
        }

        // The text view is as wide as its whole text for up to ten characters. Longer text is laid
        // out within the width of its first ten characters plus padding.
        if (content.length() <= 10) {
            candidateTextView.setWidth(
                    (int) candidateTextView.getPaint().measureText(content)
                            + candidateTextView.getPaddingLeft() + candidateTextView.getPaddingEnd());
        } else {
            candidateTextView.setWidth(
                    (int) candidateTextView.getPaint().measureText(content.substring(0, 10))
                            + candidateTextView.getPaddingLeft() + candidateTextView.getPaddingEnd());
        }

        candidateTextView.setText(content);

        contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int composingViewWidth = contentView.getMeasuredWidth();
        int popupWindowHeight = contentView.getMeasuredHeight();

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // The icon matches the text view's height for short text and takes half of it for text
        // longer than ten characters.
        if (content.length() <= 10) {
            layoutParams.height = candidateTextView.getMeasuredHeight();
        } else {
            layoutParams.height = candidateTextView.getMeasuredHeight() / 2;
        }
        imageView.setLayoutParams(layoutParams);

        Logger.debug("CloudCandidatePopupWindow", "CloudCandidateView width:" + composingViewWidth);

        int[] location = new int[] {0, 0};
        anchorView.getLocationInWindow(location); // 父view在窗口坐标系中的位置，并存放在location中
        // This is the right edge of the anchor in window coordinates.
        int parentViewX = location[0] + anchorView.getMeasuredWidth();

        setWidth(composingViewWidth);
        setHeight(popupWindowHeight);
        // Example: an anchor at (100, 800) that is 600 px wide and a 200 x 80 px popup give a
        // start of (700 - 200, 800 - 80) = (500, 720).
        int popupWindownStartX = parentViewX - composingViewWidth; // popupwindow显示的位置x坐标
        int popupWindownStartY = location[1] - popupWindowHeight; // popupwindow显示的位置y坐标

        Logger.info("CloudCandidatePopupWindow",
                "enter showCloudCandateView x:" + popupWindownStartX + " y:" + popupWindownStartY + " length:"
                        + composingViewWidth + " isShowing:" + isShowing());

        setAttachedInDecor(false);
        // A popup already on screen is only moved and resized, without the slide-in animation.
        if (isShowing()) {
            update(popupWindownStartX, popupWindownStartY, composingViewWidth, popupWindowHeight);
        } else {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_right_in);
            animation.setFillAfter(true);
            contentView.startAnimation(animation);

            showAtLocation(anchorView, Gravity.START | Gravity.TOP, popupWindownStartX, popupWindownStartY);
            candidateTextView = contentView.findViewById(R.id.cloud_candidate_textview);
        }

        contentView.setVisibility(View.VISIBLE);
        Logger.info("CloudCandidatePopupWindow", "exit showComposingView");
    }

    /**
     * This uses contentView, which the constructor creates. It is called both after a tap and when
     * blank text arrives.
     */
    public void hideCloudCandidateView() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_right_out);
        animation.setFillAfter(true);
        contentView.startAnimation(animation);
        contentView.setVisibility(View.INVISIBLE);

        dismiss();
    }

    /**
     * 更新popup window位置
     *
     * @param caretY 标记Y的坐标
     * @param caretX 标记X的坐标
     */
    public void updatePosition(int caretY, int caretX) {
        // Does nothing while hidden. The caret point becomes the popup's lower-right corner, and
        // the size is the one measured during the last showCloudCandidateView. The arguments take
        // y before x.
        if (isShowing()) {
            int composingViewWidth = contentView.getMeasuredWidth();
            int popupWindowHeight = contentView.getMeasuredHeight();
            update(caretX - composingViewWidth, caretY - popupWindowHeight, composingViewWidth,
                    popupWindowHeight);
        }
    }

    /**
     * 定义点击popupwindow的回调接口
     */
    public interface OnCandidateClickListener {
        /**
         * 回调
         *
         * @param content 候选文本
         */
        void onClick(String content);
    }
}
