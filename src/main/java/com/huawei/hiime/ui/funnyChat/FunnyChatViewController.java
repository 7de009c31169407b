/*
 * Shows the funny-chat panel, which has a horizontally scrolling row of category tabs over a
 * three-column grid of bunches, and each bunch commits text when tapped. Category names and the
 * first category's bunches come from FunnyChatDataManager at construction. When the manager
 * reports new categories, the tab row is rebuilt and the first category is selected again. Tabs
 * share one container with separators between them, so tab positions are passed around as child
 * indices and halved only when bunches are loaded. Tapping a tab updates the selection, swaps the
 * adapter's items and scrolls the row so that the neighbouring tabs are in view.
 */
package com.huawei.hiime.ui.funnyChat;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.LatinIME;
import com.huawei.hiime.R;
import com.huawei.hiime.manager.FunnyChatDataManager;
import com.huawei.hiime.model.bean.quliao.FunnyChatBunch;
import com.huawei.hiime.model.bean.quliao.FunnyChatCategory;
import com.huawei.hiime.model.bean.quliao.FunnyChatItem;
import com.huawei.hiime.ui.adapter.FunnyChatAdapter;
import com.huawei.hiime.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class FunnyChatViewController implements FunnyChatAdapter.OnItemClickedListener {

    private Context context;

    private LinearLayout rootLayout;

    private LinearLayout tabContainer;

    private HorizontalScrollView scrollView;

    private TextView backButton;

    private LatinIME latinIme;

    private FunnyChatAdapter adapter;

    /**
     * Holds the latest list loaded on each category change, even an empty one that is never passed
     * to the adapter.
     */
    private List<FunnyChatBunch> bunches = new ArrayList<>();

    private List<String> categoryNames = new ArrayList<>();

    public FunnyChatViewController(View view) {

        // A null view leaves everything but the two lists unset, so hide(), show(), getHeight()
        // and isShowing() then do nothing, report not shown or return 0.
        if (view == null) {
            return;
        }

        latinIme = LatinIME.getLatinIME();
        context = view.getContext();
        categoryNames = extractCategoryNames(FunnyChatDataManager.getInstance().getCategories());
        // Only category 0's bunches are loaded up front, matching the tab that initViews selects.
        bunches = FunnyChatDataManager.getInstance().getBunches(0);

        initViews(view);
        setListeners();
    }

    private List<String> extractCategoryNames(List<FunnyChatCategory> categories) {
        List<String> names = new ArrayList<>();
        if (categories == null) {
            return names;
        }

        for (FunnyChatCategory category : categories) {
            names.add(category.getName());
        }

        return names;
    }

    private void initViews(View view) {
        rootLayout = view.findViewById(R.id.funny_chat_root);
        rootLayout.setBackgroundColor(context.getColor(R.color.status_bar_background));

        RecyclerView recyclerView = rootLayout.findViewById(R.id.funny_chat_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));

        adapter = new FunnyChatAdapter(R.layout.funny_chat_item_layout, bunches);
        recyclerView.setAdapter(adapter);

        LinearLayout navigation = rootLayout.findViewById(R.id.funny_chat_navigation);
        scrollView = navigation.findViewById(R.id.funny_chat_scroll_view);
        tabContainer = navigation.findViewById(R.id.scroll_linear_layout);
        backButton = navigation.findViewById(R.id.funny_chat_navigation_back);

        buildNavigationTabs();
        // Child index 0 is the first category's tab.
        updateTabSelection(0);

        // The panel takes the application's current keyboard height.
        ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
        params.height = ChocolateApp.getInstance().getKeyboardHeight();
        rootLayout.setLayoutParams(params);
    }

    // Tabs and separators alternate in the container, so a tab's child index is twice its category index.
    private void buildNavigationTabs() {
        int categoryCount = categoryNames.size();
        for (int i = 0; i < categoryCount; i++) {
            Resources resources = context.getResources();

            int navHeight = LinearLayout.LayoutParams.MATCH_PARENT;
            LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, navHeight);

            TextView tv = new TextView(context);
            tv.setTextColor(context.getColor(R.color.cell_dict_total_num));
            tv.setGravity(Gravity.CENTER);

            int textSize = resources.getDimensionPixelSize(R.dimen.emotion_navigation_text_size);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tv.setBackground(context.getDrawable(R.drawable.funny_chat_navigation_item_bg_selector));
            tv.setText(categoryNames.get(i));

            int padding = context.getResources().getDimensionPixelOffset(R.dimen.funny_chat_navigation_padding);
            tv.setPadding(padding, 0, padding, 0);

            tabContainer.addView(tv, tabParams);

            // For example, the third category (i = 2) is child 4.
            int position = i * 2;
            tv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every touch event, so the tab's normal click
                    // handling never runs; selection happens only when the finger lifts, and
                    // performClick() is called by hand there.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        selectCategory(position);
                        // The touch point converted to an x position within the visible part of
                        // the row; scrollToTab only logs it.
                        int touchX = (int)(v.getX() + event.getX() - scrollView.getScrollX());
                        scrollToTab(position, touchX);
                        v.performClick();
                    }
                    return true;
                }
            });

            // No separator follows the last tab, so n categories produce 2n - 1 children.
            if (i != categoryCount - 1) {
                View separator = new View(context);
                int height = resources.getDimensionPixelOffset(R.dimen.funny_chat_navigation_line_height);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, height);
                params.gravity = Gravity.CENTER_VERTICAL;
                separator.setLayoutParams(params);
                separator.setBackgroundColor(context.getColor(R.color.funny_chat_navigation_line_color));
                tabContainer.addView(separator);
            }
        }
    }

    private void selectCategory(int position) {

        updateTabSelection(position);

        if (latinIme != null) {
            latinIme.setVibrateAndSound(5);
        }

        // Halving turns the child index back into a category index; if that category has no
        // bunches, the grid keeps showing the previous items.
        bunches = FunnyChatDataManager.getInstance().getBunches(position / 2);

        if (bunches == null || bunches.size() <= 0) {
            Logger.debug("FunnyChatViewController", "mBunchList is null");
            return;
        }
        adapter.setItems(bunches);
    }

    private void scrollToTab(int index, int touchX) {
        Logger.debug("FunnyChatViewController", "touchX = " + touchX + "; index = " + index);
        // The first and last tabs have no neighbour on one side, so the row is left unscrolled for
        // them.
        if (index == 0 || index == (categoryNames.size() - 1) *2) {
            return;
        }

        int startX = scrollView.getScrollX();
        int width = scrollView.getMeasuredWidth();

        // The tabs on either side of the tapped one, two children away past the separators, set
        // the range that must be visible.
        int startViewIndex = index - 2;
        int startViewX = (int)tabContainer.getChildAt(startViewIndex).getX();

        View endView = tabContainer.getChildAt(index + 2);
        int endViewX = (int)endView.getX() + endView.getWidth();

        // Example: scrolled to 100 with a width of 500, the visible range is 100 to 600; if the
        // next tab ends at 680, the row scrolls right by 80, and otherwise, if the previous tab
        // starts at 60, it scrolls left by 40.
        if (endViewX > startX + width) {
            // need scroll right
            int length = endViewX - startX - width;
            scrollNavigationBy(length);
        } else if (startViewX < startX) {
            // need scroll left
            int length = -(startX - startViewX);
            scrollNavigationBy(length);
        }

    }

    private void scrollNavigationBy(int length) {
        if (scrollView == null) {
            return;
        }

        scrollView.smoothScrollBy(length, 0);
        scrollView.postInvalidate();
    }

    private void updateTabSelection(int position) {
        int categoryCount = categoryNames.size();

        for (int i = 0; i < categoryCount; i++) {
            // Only even children are tabs; the separators at odd indices are never touched.
            View tabView = tabContainer.getChildAt(i * 2);
            if (i * 2 == position) {
                tabView.setSelected(true);
            } else {
                tabView.setSelected(false);
            }
        }
    }

    private void setListeners() {
        FunnyChatDataManager.getInstance().setOnFunnyChatUpdateListener(new FunnyChatDataManager.OnFunnyChatUpdateListener() {
            @Override
            public void onCategoriesUpdated(List<FunnyChatCategory> categories) {
                // Old tabs and separators are removed first, because buildNavigationTabs only
                // appends.
                tabContainer.removeAllViews();
                categoryNames  = extractCategoryNames(categories);
                buildNavigationTabs();
                tabContainer.invalidate();
                // Reloads category 0 into the grid and marks its tab, since the previous selection
                // may not exist in the new list.
                selectCategory(0);
            }
        });

        adapter.setOnItemClickedListener(this);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("FunnyChatViewController", "you clicked back button");
                latinIme.onBackFromFunnyChatView();
            }
        });
    }

    public void hide() {
        if (rootLayout != null) {
            rootLayout.setVisibility(View.GONE);
        }
    }

    public void show() {
        Logger.debug("FunnyChatViewController", "enter showFunnyChatView");
        if (backButton != null) {
            backButton.setPressed(false);
        }

        if (rootLayout != null) {
            rootLayout.setVisibility(View.VISIBLE);
        }
    }

    public int getHeight() {
        return rootLayout != null ? rootLayout.getHeight() : 0;
    }

    public boolean isShowing() {
        return rootLayout != null && rootLayout.isShown();
    }

    @Override
    public void onItemClicked(View view, int index, FunnyChatBunch bunch) {

        if (bunch == null || bunch.getItemList() == null) {
            return;
        }

        // Each click commits the next item of the bunch, wrapping around after the last one.
        List<FunnyChatItem> itemList = bunch.getItemList();
        int size = bunch.getItemList().size();
        // For a bunch of three items with times starting at 0, clicks commit items 0, 1, 2, 0, …
        // while times is stored as 1, 2, 0, 1, …, so times - 1 picks the item for this click.
        int times = bunch.getTimes() + 1;
        if (times % size == 0) {
            bunch.setTimes(0);
        } else {
            bunch.setTimes(times);
        }

        // The current input text is cleared first, so the item's text is committed in its place.
        latinIme.clearCurrentInputText();
        latinIme.commitResultText(itemList.get(times - 1).getText());
    }
}
