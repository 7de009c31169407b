/*
 * Drives the emoticon panel, which has a scrolling row of category tabs above a paged grid of
 * emoticons and a back button that hands control to LatinIME.onBackFromEmotionKeyboard. The tab
 * row holds a recent-items icon followed by five named categories. Pages are numbered globally
 * across all categories, and EmoticonData converts between a global page position and a category
 * plus the page's offset inside it. Swiping pages moves the tab selection, and tapping a tab jumps
 * to that category's first page; both routes may first rebuild the recent page. Page views and the
 * adapter are created on the first refresh() and reused afterwards, and each refresh() restores
 * the last page and tab reached.
 */
package com.huawei.hiime.ui.emotion;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.hiime.LatinIME;
import com.huawei.hiime.R;
import com.huawei.hiime.model.bean.SymbolPage;
import com.huawei.hiime.model.storage.prefs.KeyboardStatePref;
import com.huawei.hiime.ui.adapter.ViewPagerAdapter;
import com.huawei.hiime.ui.model.EmoticonData;
import com.huawei.hiime.ui.symbol.SymbolGridViewManager;
import com.huawei.hiime.ui.symbol.ViewPagerManager;
import com.huawei.hiime.ui.view.TabHorizontalScrollLayout;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Emoticon view controller, control the emoticon view and manage the interactive logic between user and emoticon view.
 */
public class EmoticonViewController {
    private static final String TAG = "EmoticonViewController";

    /**
     * Category and global page last reached through a page change; refresh() restores the pager
     * and tab from them, and both stay at 1 until the first page change.
     */
    private int currentCategory = 1;

    private int currentPage = 1;

    private TabHorizontalScrollLayout tabLayout;

    private TextView backButton;

    /**
     * Labels for the text tabs only, because the icon tab comes first; entry k is shown at tab
     * position k + 1.
     */
    private int[] categoryNameIds = new int[]{
            R.string.emoticon_happy, R.string.emoticon_angry, R.string.emoticon_surprised,
            R.string.emoticon_cute, R.string.emoticon_nostalgic
    };

    private Context context;

    /**
     * Page views keyed by global page position, built once from symbolPages; null means refresh()
     * has not loaded the data yet.
     */
    private SparseArray<View> pageViews;

    private List<SymbolPage> symbolPages;

    private LatinIME latinIme = LatinIME.getLatinIME();

    private ViewPagerManager pagerManager;

    private ViewPagerAdapter pagerAdapter;

    public EmoticonViewController(View view) {
        context = view.getContext();

        // Navigation is set up before the pager manager exists, and setListeners() runs last
        // because it attaches to the tab layout, the back button and the pager manager.
        initNavigation(view);

        pagerManager = new ViewPagerManager(view);

        setListeners();
    }

    private void initNavigation(View view) {
        View naviView = view.findViewById(R.id.emoticon_navigation);

        tabLayout = naviView.findViewById(R.id.emoticon_tab_horizontal_scroll_view);
        backButton = naviView.findViewById(R.id.emoticon_navigation_back);

        tabLayout.setColumn(5);
        tabLayout.setItems(createNavigationItems());
    }

    private List<View> createNavigationItems() {
        List<View> items = new ArrayList<>();

        // Tab position 0 is an icon rather than text and stands for the recent category, which
        // updateRecentEmoticonIfNeeded treats as category 0.
        View iconView = new ImageView(context);
        ((ImageView) iconView).setImageResource(R.drawable.ic_input_expression_used_nr);
        ColorStateList colorStateList = context.getColorStateList(R.color.color_emoji_category_tint);
        ((ImageView) iconView).setImageTintList(colorStateList);
        ((ImageView) iconView).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iconView.setBackground(context.getDrawable(R.drawable.emotion_navigation_item_bg_selector));
        items.add(iconView);

        for (int categoryNameId : categoryNameIds) {
            TextView tv = new TextView(context);
            tv.setTextColor(context.getColorStateList(R.color.emoticon_navigation_tab_text_selector));
            tv.setGravity(Gravity.CENTER);
            int textSize = context.getResources().getDimensionPixelSize(R.dimen.emotion_navigation_text_size);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tv.setBackground(context.getDrawable(R.drawable.emotion_navigation_item_bg_selector));
            tv.setText(context.getString(categoryNameId));
            items.add(tv);
        }

        return items;
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                latinIme.onBackFromEmotionKeyboard();
            }
        });

        pagerManager.setPageChangeListener(new ViewPagerManager.OnPageChangeListener() {

            @Override
            public void onPageChanged(int position) {
                if (pagerManager == null) {
                    return;
                }

                // The pager reports a global position; EmoticonData turns it into the owning
                // category and the page's offset inside it, and the page indicator needs that
                // offset together with the category's page count.
                int category = EmoticonData.getInstance().getCategoryIndex(position);
                int pageIndexInCategory = EmoticonData.getInstance().getOffsetInCategory(category, position);
                int pageCount = EmoticonData.getInstance().getPageCount(category);
                pagerManager.updatePageState(pageIndexInCategory, pageCount);

                selectTab(category);

                updateRecentEmoticonIfNeeded(position, category);

                // Remembered so that refresh() can return to this page and tab when the panel is
                // shown again.
                currentPage = position;
                currentCategory = category;
            }
        });

        tabLayout.setOnTabChangeListener((position) -> {
            if (latinIme != null) {
                latinIme.setVibrateAndSound(5);
            }

            if (pagerManager == null) {
                return;
            }

            // A tab tap jumps to the first global page of that category, and the recent page is
            // rebuilt before the jump so the pager lands on current content.
            int selectedCategoryFirstPage = EmoticonData.getInstance().getCategoryStart(position);
            updateRecentEmoticonIfNeeded(selectedCategoryFirstPage, position);
            pagerManager.selectPage(selectedCategoryFirstPage);
        });
    }

    private void selectTab(int category) {
        if (tabLayout != null) {
            tabLayout.setCurrentItem(category);
        }
    }

    /**
     * Refresh the emoticon view.
     */
    public void refresh() {
        // Resets the back button's pressed state so it does not look held when the panel
        // reappears.
        if (backButton != null) {
            backButton.setPressed(false);
        }

        // Emoticon data and page views load only on the first refresh; after that, only
        // updateRecentEmoticonIfNeeded changes the pages the pager shows.
        if (pageViews == null) {
            symbolPages = EmoticonData.getInstance().loadAll(context);
            pageViews = new SparseArray<>();
            SymbolGridViewManager.fillViews(context, symbolPages, pageViews, true);
        }

        if (pagerAdapter == null) {
            pagerAdapter = new ViewPagerAdapter(pageViews);
        }

        if (pagerManager != null) {
            // The adapter is attached before a page is selected, so the pager has its pages when
            // currentPage is chosen.
            pagerManager.setAdapter(pagerAdapter);

            // On the first refresh the indicator and tab are restored from category 1 and global
            // page 1.
            int pageCount = EmoticonData.getInstance().getPageCount(currentCategory);
            int pageIndexInCategory = EmoticonData.getInstance().getOffsetInCategory(currentCategory, currentPage);

            pagerManager.selectPage(currentPage);
            pagerManager.updatePageState(pageIndexInCategory, pageCount);

            selectTab(currentCategory);
        }
    }

    /**
     * A missing page, or one with no rows, becomes an empty placeholder on a white background
     * instead of a grid.
     */
    private View createPageView(SymbolPage symbolPage, boolean landscape) {
        if (symbolPage == null || EmptyUtil.isEmpty(symbolPage.getRows())) {
            View view = SymbolGridViewManager.createEmptyView(context);
            view.setBackgroundColor(context.getColor(R.color.emui_white));
            return view;
        }

        return SymbolGridViewManager.createGridView(symbolPage, landscape, context, true);
    }

    // Only the recent category (index 0) is rebuilt, and only when the preference marks it as changed.
    private void updateRecentEmoticonIfNeeded(int firstPageToUpdate, int category) {
        Logger.debug(TAG, "start updateRecentEmoticonIfNeeded");
        if (category != 0) {
            return;
        }

        if (pagerAdapter == null) {
            return;
        }

        if (!KeyboardStatePref.getInstance().isUpdateRecentEmoticon()) {
            return;
        }

        boolean isLandscape = SystemUtil.isLandscape();

        // The flag is cleared before loading, so if the recent category comes back empty the
        // update still counts as done.
        KeyboardStatePref.getInstance().setUpdateRecentEmoticon(false);
        List<SymbolPage> pages = EmoticonData.getInstance().loadCategory(context, 0);
        if (EmptyUtil.isEmpty(pages)) {
            return;
        }

        // Only the first recent page is rebuilt, and it replaces whatever view the adapter holds
        // at firstPageToUpdate.
        SymbolPage page = pages.get(0);
        pagerAdapter.setPageView(firstPageToUpdate, createPageView(page, isLandscape));
        Logger.debug(TAG, "end updateRecentEmoticonIfNeeded");
    }
}
