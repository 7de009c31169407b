/*
 * Shows a horizontal list of suggestions for the typed text above a parent view. The list holds
 * one entry drawn in the selected color font when a font is selected, followed by one entry per
 * image item that DoutuDataManager finds for the text. Tapping a color-font entry commits its
 * image through ColorFontUtil. Tapping an image entry requests a download, commits the ready path
 * as text through LatinIME, and records the item as recent. A five-second CountDownTimer hides the
 * popup; it starts when the popup is shown and restarts on each later show while visible and on
 * each scroll of the list.
 */
package com.huawei.hiime.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.galvovex.colorfont.manager.ColorFontManager;
import com.galvovex.colorfont.model.ModelFontFile;
import com.galvovex.colorfont.tencent.ETImageView;
import com.galvovex.colorfont.util.ColorFontUtils;
import com.huawei.hiime.LatinIME;
import com.huawei.hiime.R;
import com.huawei.hiime.manager.DoutuDataManager;
import com.huawei.hiime.model.bean.doutu.DoutuItem;
import com.huawei.hiime.model.bean.doutu.RecommendPopItem;
import com.huawei.hiime.model.bean.emoji.ColorFontData;
import com.huawei.hiime.model.storage.ImeDaoImpl;
import com.huawei.hiime.ui.adapter.ColorFontAndDouTuPopAdapter;
import com.huawei.hiime.util.ColorFontUtil;
import com.huawei.hiime.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ColorFontAndDouTuPopupWindow extends PopupWindow {
    private View contentView;
    private Context context;
    private RecyclerView recyclerView;
    /**
     * Starts as the list handed to the adapter at construction; updateItems later replaces it and
     * passes the new list through setItems.
     */
    private List<RecommendPopItem> recommendItems = new ArrayList<>();
    private ColorFontAndDouTuPopAdapter adapter;
    private OnColorFontViewClickListener clickListener;
    /**
     * Upper bound on the popup width in pixels, read from resources; wider measured content is
     * capped to this width.
     */
    private int maxWidth;
    private CountDownTimer hideTimer;

    private DoutuDataManager.ImagePathListener imagePathListener = new DoutuDataManager.ImagePathListener() {
        @Override
        public void onImagePathReady(String path) {
            Logger.info("ColorFontAndDouTuPopupWindow", "path = " + path);
            LatinIME.getLatinIME().commitResultText(path);
        }
    };

    public ColorFontAndDouTuPopupWindow(Context context) {
        super(context);
        this.context = context;
        initPopupData();
        initViews();
        setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_MEDIA);
    }

    private void initPopupData() {
        if (!ColorFontManager.a().b()) {
            initColorFontManager();
        }
        // An empty string always yields an empty list, so the popup begins with no items until
        // showColorFontView runs.
        recommendItems = loadRecommendItems("");
        maxWidth = context.getResources().getDimensionPixelOffset(R.dimen.color_font_pop_max_width);
    }

    void updateItems(String content) {
        // Clears the old list, which the adapter may still hold, before the new one is loaded and
        // handed to it.
        recommendItems.clear();
        recommendItems = loadRecommendItems(content);
        adapter.setItems(recommendItems);
    }

    private void initColorFontManager() {
        ColorFontManager.a().a(new ColorFontManager.InitListener() {
            // The callback is empty, so nothing in this class waits for initialization to finish.
            @Override
            public void inited() {
            }
        });
    }

    private void initViews() {
        contentView = View.inflate(context, R.layout.color_font_pop_view_layout, null);

        recyclerView = contentView.findViewById(R.id.color_font_pop_list);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);

        adapter = new ColorFontAndDouTuPopAdapter(context, recommendItems);
        adapter.setOnItemClickedListener(new ColorFontAndDouTuPopAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(View v, RecommendPopItem item) {
                if (item == null) {
                    return;
                }

                // Type 0 marks the color-font entry built in loadRecommendItems, and every other
                // type is treated as an image entry. The cast expects the clicked view to be a
                // FrameLayout whose first child is an ETImageView.
                if (item.type == 0) {
                    ETImageView ivColorFont = (ETImageView) ((FrameLayout) v).getChildAt(0);
                    if (ivColorFont != null) {
                        ColorFontUtil.commitColorFont(ivColorFont, context);
                    }
                } else {
                    DoutuItem doutuItem = item.doutuItem;
                    if (doutuItem == null) {
                        return;
                    }
                    // The item is recorded under the recentDouTu key right after the download is
                    // requested; the commit happens later in imagePathListener.
                    DoutuDataManager.downloadImage(doutuItem.bigurl, imagePathListener);
                    ImeDaoImpl.getInstance().insertRecentDouTu("recentDouTu", doutuItem);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Each scroll restarts the five-second countdown, so the popup stays open while
                // the list is being browsed. hideTimer is assigned just below, before any scroll
                // can occur.
                hideTimer.cancel();
                hideTimer.start();
            }
        });
        // The timer ticks every 10 ms, but onTick does nothing; only onFinish, after 5000 ms, has
        // an effect.
        hideTimer = new CountDownTimer(5000, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                hideColorFontView();
            }
        };
        updateBackground();
        setContentView(contentView);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private List<RecommendPopItem> loadRecommendItems(String content) {
        // Null or empty text gives an empty list. Otherwise the color-font entry, if any, comes
        // first, then one entry per keyword match in the order returned.
        if (content == null || content.isEmpty()) {
            return new ArrayList<>();
        }

        List<RecommendPopItem> itemList = new ArrayList<>();

        // 比色字库
        ModelFontFile currentFontFile = ColorFontUtils.getSelectedFont();
        if (currentFontFile != null) {
            RecommendPopItem item = new RecommendPopItem();
            itemList.add(item);
            item.type = 0;
            item.colorFontData = new ColorFontData(content, currentFontFile);
        }
        // 本地兜图模糊查找
        List<DoutuItem> items = DoutuDataManager.getInstance().searchByKeyword(content);
        if (items != null && items.size() > 0) {
            for (DoutuItem doutuItem : items) {
                RecommendPopItem item = new RecommendPopItem();
                itemList.add(item);
                item.type = 1;
                item.doutuItem = doutuItem;
            }
        }
        return itemList;
    }

    /**
     * 显示color font view view
     *
     * @param parentView 父view,显示在其子view的位置，popupwindow显示在其上方位置
     * @param content    点编辑文字
     * @param isCloudBan 是否云禁
     */
    public void showColorFontView(View parentView, String content, boolean isCloudBan) {
        Logger.info("ColorFontAndDouTuPopupWindow", "enter showColorFontView content");
        if (content == null || content.isEmpty()) { // 如果popupwindow非空显示状态需要隐藏popupwindow
            if (isShowing()) {
                hideColorFontView();
            }
            return;
        }

        // The window type is updated before the null-parent check, so it changes even when nothing
        // is shown.
        updateWindowLayoutType(isCloudBan);

        if (parentView == null) {
            return;
        }

        if (contentView == null || recyclerView == null) {
            initViews();
        }

        // Only the first 20 characters are searched; a 25-character text is looked up by its first
        // 20.
        if (content.length() <= 20) {
            updateItems(content);
        } else {
            updateItems(content.substring(0, 20));
        }

        contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int clearView = contentView.getMeasuredWidth();
        int popupWindowHeight = contentView.getMeasuredHeight();
        // Example: content measuring 900 px with a maxWidth of 600 px gives a 600 px wide popup,
        // still right-aligned to the parent.
        if (clearView > maxWidth) {
            clearView = maxWidth;
        }

        Logger.debug("ColorFontAndDouTuPopupWindow", "mColorFontView width:" + clearView);

        int[] location = new int[] {0, 0};
        parentView.getLocationInWindow(location); // 父view在窗口坐标系中的位置，并存放在location中
        int parentViewX = location[0] + parentView.getMeasuredWidth();

        setWidth(clearView);
        setHeight(popupWindowHeight);
        int popupWindownStartX = parentViewX - clearView; // popupwindow显示的位置x坐标
        // Places the popup's right edge on the parent's right edge and its bottom on the parent's
        // top.
        int popupWindownStartY = location[1] - popupWindowHeight; // popupwindow显示的位置y坐标

        Logger.info("ColorFontAndDouTuPopupWindow",
                "enter showColorFontView x:" + popupWindownStartX + " y:" + popupWindownStartY
                        + " length:" + clearView + " isShowing:" + isShowing());
        setAttachedInDecor(false);
        // A visible popup is moved and its countdown restarted; a hidden one is shown and its
        // countdown started.
        if (isShowing()) {
            update(popupWindownStartX, popupWindownStartY, clearView, popupWindowHeight);
            hideTimer.cancel();
            hideTimer.start();
        } else {
            showAtLocation(parentView, Gravity.START | Gravity.TOP, popupWindownStartX,
                    popupWindownStartY);
            hideTimer.start();
        }

        contentView.setVisibility(View.VISIBLE);
        Logger.info("ColorFontAndDouTuPopupWindow", "exit showColorFontView");
    }

    private void updateWindowLayoutType(boolean isCloudBan) {
        int windowLayoutType;
        if (isCloudBan) {
            windowLayoutType = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        } else {
            windowLayoutType = WindowManager.LayoutParams.TYPE_APPLICATION_MEDIA;
        }

        if (getWindowLayoutType() != windowLayoutType) {
            setWindowLayoutType(windowLayoutType);
        }
    }

    private void updateBackground() {
        if (contentView != null) {
            contentView.setBackgroundResource(R.drawable.color_font_pop_background);
        }
    }

    public void hideColorFontView() {
        contentView.setVisibility(View.INVISIBLE);
        dismiss();
        // Cancelling stops a pending countdown from calling this method again on an already hidden
        // popup. When the timer itself calls it, the cancel has no further effect.
        hideTimer.cancel();
        if (adapter == null) {
            return;
        }
        // Releases the adapter's current color-font view, but only when both the adapter and that
        // view exist.
        ETImageView ivColorFont = adapter.getCurrentImageView();
        if (ivColorFont == null) {
            return;
        }
        ivColorFont.release();
    }

    public void setOnColorFontViewClickListener(OnColorFontViewClickListener onColorFontViewClickListener) {
        clickListener = onColorFontViewClickListener;
    }

    /**
     * 定义点击popupwindow的回调接口
     */
    public interface OnColorFontViewClickListener {
    }
}
