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
import com.huawei.hiime.model.bean.SymbolCandidate;
import com.huawei.hiime.model.bean.SymbolPage;
import com.huawei.hiime.ui.adapter.ViewPagerAdapter;
import com.huawei.hiime.ui.model.EmojiData;
import com.huawei.hiime.ui.symbol.SymbolGridViewManager;
import com.huawei.hiime.ui.symbol.ViewPagerManager;
import com.huawei.hiime.ui.view.TabHorizontalScrollLayout;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Emoji view controller: the emoji pages of the nine emoji categories (0 the recent ones) in one
 * pager, with a navigation tab per category, built the same way as the emoticon tab.
 */
public class EmojiViewController {
    /**
     * Tab positions and navigation items run 0 to CATEGORY_COUNT - 1; this must match the
     * categories EmojiData pages.
     */
    private static final int CATEGORY_COUNT = 9;

    private Context context;

    private TabHorizontalScrollLayout tabLayout;

    private TextView backButton;

    private ViewPagerManager pagerManager;

    private ViewPagerAdapter pagerAdapter;

    /**
     * Null until the first refresh and again after release.
     */
    private SparseArray<View> pageViews;

    /**
     * currentCategory is the tab that currentPage falls in. Both survive release, so the panel
     * reopens where it was left.
     */
    private int currentCategory = 0;

    /**
     * A position in the whole pager, not within the category.
     */
    private int currentPage = 0;

    /**
     * Taken once, when the controller is built.
     */
    private LatinIME latinIme = LatinIME.getLatinIME();

    public EmojiViewController(View view) {
        context = view.getContext();
        View naviView = view.findViewById(R.id.emoticon_navigation);
        tabLayout = naviView.findViewById(R.id.emoticon_tab_horizontal_scroll_view);
        backButton = naviView.findViewById(R.id.emoticon_navigation_back);
        // All nine categories fit the navigation bar at once.
        tabLayout.setColumn(CATEGORY_COUNT);
        pagerManager = new ViewPagerManager(view);
        setListeners();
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
                // The position is global. EmojiData maps it to a category and to the page within
                // it for the page indicator.
                int category = EmojiData.getInstance().getCategoryIndex(position);
                pagerManager.updatePageState(EmojiData.getInstance().getOffsetInCategory(category, position),
                    EmojiData.getInstance().getPageCount(category));
                tabLayout.setCurrentItem(category);
                currentPage = position;
                currentCategory = category;
            }
        });

        // The tab position is the category number.
        tabLayout.setOnTabChangeListener((position) -> {
            if (latinIme != null) {
                latinIme.setVibrateAndSound(5);
            }
            // Selecting a tab jumps to the first page of that category.
            pagerManager.selectPage(EmojiData.getInstance().getCategoryStart(position));
        });
    }

    /**
     * Builds the pages on the first refresh after creation or release, then restores the page.
     */
    public void refresh() {
        // So the back button is not drawn pressed when the panel is shown again.
        if (backButton != null) {
            backButton.setPressed(false);
        }
        // Pages are built lazily: on the first refresh, or the first after release. The recent
        // category then reflects the emojis of that time. The orientation at build time sets the
        // layout, and turning the screen does not rebuild the pages until release.
        if (pageViews == null) {
            List<SymbolPage> pages = EmojiData.getInstance().loadAll(context, SystemUtil.isLandscape());
            pageViews = new SparseArray<>();
            SymbolGridViewManager.fillViews(context, pages, pageViews, false);
            pagerAdapter = new ViewPagerAdapter(pageViews);
            // The tabs are rebuilt with the pages, so each label matches its category's current
            // first page.
            tabLayout.setItems(createNavigationItems(pages));
        }
        pagerManager.setAdapter(pagerAdapter);
        // Restores the page shown before the panel was hidden.
        pagerManager.selectPage(currentPage);
        pagerManager.updatePageState(EmojiData.getInstance().getOffsetInCategory(currentCategory, currentPage),
            EmojiData.getInstance().getPageCount(currentCategory));
        tabLayout.setCurrentItem(currentCategory);
    }

    /**
     * Item 0 is the recent icon; every other category is shown by its first emoji.
     */
    private List<View> createNavigationItems(List<SymbolPage> pages) {
        List<View> items = new ArrayList<>();
        ImageView iconView = new ImageView(context);
        iconView.setImageResource(R.drawable.ic_input_expression_used_nr);
        ColorStateList colorStateList = context.getColorStateList(R.color.color_emoji_category_tint);
        iconView.setImageTintList(colorStateList);
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iconView.setBackground(context.getDrawable(R.drawable.emotion_navigation_item_bg_selector));
        items.add(iconView);

        // Starts at 1 because item 0 is the icon added above; this makes CATEGORY_COUNT items in
        // all.
        for (int category = 1; category < CATEGORY_COUNT; category++) {
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            int textSize = context.getResources().getDimensionPixelSize(R.dimen.emotion_navigation_text_size);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tv.setBackground(context.getDrawable(R.drawable.emotion_navigation_item_bg_selector));
            tv.setText(firstEmoji(pages, category));
            items.add(tv);
        }
        return items;
    }

    private String firstEmoji(List<SymbolPage> pages, int category) {
        int start = EmojiData.getInstance().getCategoryStart(category);
        // An empty category, or a start past the built pages, gets an empty label instead of an
        // exception.
        if (EmojiData.getInstance().getPageCount(category) == 0 || start >= pages.size()) {
            return "";
        }
        List<SymbolPage.Row> rows = pages.get(start).getRows();
        // The same goes for a first page with no rows, or a first row with no symbols.
        if (EmptyUtil.isEmpty(rows) || EmptyUtil.isEmpty(rows.get(0).getSymbols())) {
            return "";
        }
        SymbolCandidate first = rows.get(0).getSymbols().get(0);
        return first.getText();
    }

    /**
     * Drops the page views while the panel is hidden; the next refresh builds them again, with the
     * recent emojis of that time.
     */
    public void release() {
        if (pagerAdapter != null) {
            pagerAdapter.clearViews();
        }
        // Nulling pageViews is what makes the next refresh rebuild; currentPage and
        // currentCategory are kept.
        pagerAdapter = null;
        pageViews = null;
    }
}
