/*
 * Shows keyword search results in the keyboard area under two tabs: sticker images fetched page by
 * page from DoutuRepository, and color-font renderings built from the installed font files. The
 * constructor reads the typed text, then initViews finds and sets up the views and bindListeners
 * attaches the click and scroll handlers; show later reloads both tabs for a new keyword. The
 * paging fields (pageNumber, lastPageReached, pageLoading, resultEmpty) are shared by the scroll
 * listener, the response observer and updateVisibility. Tapping a sticker asks DoutuDataManager
 * for its image and commits the returned path through LatinIME, while tapping a color-font item
 * applies it through ColorFontUtil.
 */
package com.huawei.hiime.ui.search;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.colorfont.manager.FastColorFontManager;
import com.galvovex.colorfont.model.ModelFontFile;
import com.galvovex.colorfont.tencent.ETImageView;
import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.LatinIME;
import com.huawei.hiime.R;
import com.huawei.hiime.manager.DoutuDataManager;
import com.huawei.hiime.model.bean.doutu.DoutuItem;
import com.huawei.hiime.model.bean.doutu.DoutuPageData;
import com.huawei.hiime.model.bean.emoji.ColorFontData;
import com.huawei.hiime.model.storage.ImeDaoImpl;
import com.huawei.hiime.mvvm.api.ApiResponse;
import com.huawei.hiime.mvvm.api.entity.DoutuPageResponse;
import com.huawei.hiime.mvvm.repository.DoutuRepository;
import com.huawei.hiime.ui.adapter.ColorFontMultiAdapter;
import com.huawei.hiime.ui.adapter.DouTuAdapter;
import com.huawei.hiime.ui.view.LoadingLayout;
import com.huawei.hiime.util.ColorFontUtil;
import com.huawei.hiime.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class SearchResultViewController implements View.OnClickListener {
    private static final String TAG = "SearchResultViewController";

    private Context context;
    private RecyclerView doutuRecyclerView;
    private RecyclerView colorFontRecyclerView;
    private TextView doutuTab;
    private TextView colorFontTab;
    private TextView backButton;
    private LinearLayout rootLayout;
    private RelativeLayout noDataLayout;
    private TextView titleView;
    private LatinIME latinIME;
    private LoadingLayout loadingLayout;
    /**
     * Sticker items gathered across every loaded page of the current keyword; refreshContent
     * clears it and each successful page appends to it.
     */
    private List<DoutuItem> doutuItems = new ArrayList<>();
    private List<ColorFontData> colorFontItems = new ArrayList<>();
    private String keyword;
    private DouTuAdapter doutuAdapter;
    private ColorFontMultiAdapter colorFontAdapter;
    private DoutuPageData mData;
    /**
     * Highest page requested so far, starting at 1; the scroll listener raises it before each
     * request and onPageFailed can lower it again.
     */
    private int pageNumber = 1;
    /**
     * Set when a page's pageCount is not above its own page number, which stops the scroll
     * listener from requesting further pages.
     */
    private boolean lastPageReached = false;
    /**
     * True when a successful response carried no images; together with an empty item list it makes
     * updateVisibility show noDataLayout.
     */
    private boolean resultEmpty = false;
    /**
     * True from the start of loadDoutuPage until its observer gets a response, so scrolling never
     * starts a second page request while one is pending.
     */
    private boolean pageLoading = false;
    /**
     * Created without a looper argument, so it binds to the constructing thread's looper and its
     * messages run there. A what of 400 shows loadingLayout's error state, and any other value
     * shows its empty state.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 400) {
                loadingLayout.showErrorLayout();
            } else {
                loadingLayout.showEmptyLayout();
            }
        }
    };

    /**
     * A null view leaves every field unset; show, hide, isShowing and getViewHeight check their
     * views for null and then do nothing or return 0 or false.
     */
    public SearchResultViewController(View inputView) {
        if (inputView == null) {
            return;
        }
        latinIME = LatinIME.getLatinIME();
        context = inputView.getContext();
        // The keyword is the text typed so far, trimmed; a null text stays null.
        keyword = latinIME.getInputtedText();
        if (keyword != null) {
            keyword = keyword.trim();
        }
        // refreshContent acts only when doutuTab and colorFontTab are set, and initViews has not
        // set them yet, so nothing is fetched or built here; afterwards only show reloads content.
        refreshContent(keyword);
        initViews(inputView);
        bindListeners();
    }

    private void initViews(View parentView) {
        rootLayout = parentView.findViewById(R.id.search_result_root);
        rootLayout.setBackgroundColor(context.getColor(R.color.status_bar_background));
        titleView = rootLayout.findViewById(R.id.search_title);
        noDataLayout = rootLayout.findViewById(R.id.search_doutu_no_data);
        noDataLayout.setBackgroundColor(context.getColor(R.color.status_bar_background));
        loadingLayout = rootLayout.findViewById(R.id.doutu_loading_layout);
        // Starts in the loading state with empty text until a page response or a handler message
        // changes it.
        loadingLayout.showLoadingLayoutWithText("");
        doutuRecyclerView = rootLayout.findViewById(R.id.search_dou_tu_recycler_view);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        gridLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        // In a horizontal grid each span is a row, so view type 0 takes one of the two rows and
        // any other type fills both rows of its column.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (doutuAdapter.getItemViewType(position)) {
                    case 0:
                        return 1;

                    default:
                        return gridLayoutManager.getSpanCount();
                }
            }
        });
        doutuRecyclerView.setLayoutManager(gridLayoutManager);
        doutuRecyclerView.setLayoutManager(gridLayoutManager);
        doutuAdapter = new DouTuAdapter(context, doutuItems);
        doutuRecyclerView.setAdapter(doutuAdapter);
        colorFontRecyclerView = rootLayout.findViewById(R.id.search_color_font_recycler_view);
        GridLayoutManager colorFontLayoutManager = new GridLayoutManager(context, 2);
        colorFontLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        colorFontRecyclerView.setLayoutManager(colorFontLayoutManager);
        colorFontAdapter = new ColorFontMultiAdapter(context, colorFontItems);
        colorFontRecyclerView.setAdapter(colorFontAdapter);
        LinearLayout navigationLayout = rootLayout.findViewById(R.id.search_result_navigation);
        doutuTab = navigationLayout.findViewById(R.id.search_doutu);
        colorFontTab = navigationLayout.findViewById(R.id.search_color_font);
        backButton = navigationLayout.findViewById(R.id.search_result_navigation_back);
        // The sticker tab starts selected, so the updateVisibility call below hides the color-font
        // list at first.
        doutuTab.setSelected(true);
        updateVisibility();

        // The root is given the keyboard height reported by ChocolateApp, so the panel is exactly
        // as tall as the keyboard.
        ViewGroup.LayoutParams layoutParams = rootLayout.getLayoutParams();
        layoutParams.height = ChocolateApp.getInstance().getKeyboardHeight();
        rootLayout.setLayoutParams(layoutParams);
    }

    private void bindListeners() {
        doutuAdapter.setOnItemClickedListener(new DouTuAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(View view, DoutuItem data) {
                // The large image URL goes to DoutuDataManager, and imagePathListener commits the
                // resulting path; the item is also stored in the recent sticker list under the key
                // "recentDouTu".
                DoutuDataManager.downloadImage(data.bigurl, imagePathListener);
                ImeDaoImpl.getInstance().insertRecentDouTu("recentDouTu", data);
            }
        });

        colorFontAdapter.setOnItemClickedListener(new ColorFontMultiAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(View view) {
                // Each color-font item view must be a FrameLayout whose first child is the
                // ETImageView; an empty container gives null from getChildAt and the tap is
                // ignored.
                FrameLayout container = (FrameLayout)view;
                ETImageView imageView = (ETImageView) container.getChildAt(0);
                if (imageView != null) {
                    ColorFontUtil.apply(imageView, context);
                }
            }
        });

        doutuRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // 可见区域的横向长度
                int visibleItemCount = recyclerView.computeHorizontalScrollExtent();
                // 已横向滚动的距离
                int visibleRight = recyclerView.computeHorizontalScrollOffset();
                // 横向范围的长度
                int scrollRange = recyclerView.computeHorizontalScrollRange();
                // Extent plus offset reaching the range means the list is scrolled to its right
                // end. For example, an extent of 1080 and an offset of 920 against a range of 2000
                // give 2000 >= 2000, so once scrolling is idle the next page is requested, but
                // only on the sticker tab.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && ((visibleItemCount + visibleRight) >= scrollRange)) {
                    // pageNumber is bumped before the request; no further page is asked for
                    // while one is still pending.
                    if (doutuTab.isSelected() && !lastPageReached && !pageLoading) {
                        pageNumber++;
                        loadDoutuPage(keyword, pageNumber);
                    }
                }
            }
        });
        doutuTab.setOnClickListener(this);
        colorFontTab.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Makes one ColorFontData per font file, each with the same keyword cut to its first 20
     * characters; for example, a 25-character keyword keeps characters 0 to 19. A null or empty
     * font list gives an empty result.
     */
    private List<ColorFontData> buildColorFontList(String keyword) {
        List<ColorFontData> resultList = new ArrayList<>();
        List<ModelFontFile> fontList = FastColorFontManager.a().b();
        if (fontList == null || fontList.isEmpty()) {
            Logger.info(TAG, "fontList is null");
            return resultList;
        }
        if (keyword.length() > 20) {
            keyword = keyword.substring(0, 20);
        }
        for (ModelFontFile modelFontFile : fontList) {
            resultList.add(new ColorFontData(keyword, modelFontFile));
        }
        return resultList;
    }

    /**
     * Lowers pageNumber only when the failed page is the latest request and not the first, so the
     * next scroll to the end asks for that page again. For example, if page 3 fails, pageNumber
     * drops to 2 and the retry requests 3. The error layout appears only while no items are
     * loaded.
     */
    private void onPageFailed(int page) {
        if (page == pageNumber && page > 1) {
            pageNumber--;
        }
        if (doutuItems.isEmpty()) {
            handler.sendEmptyMessage(400);
        }
    }

    private void loadDoutuPage(final String keyword, final int page) {
        pageLoading = true;
        // observeForever attaches the observer without a lifecycle owner, so every value the
        // fetched LiveData emits reaches handleResponse.
        DoutuRepository.getInstance(ChocolateApp.getInstance()).fetchPage(keyword, page).observeForever(new Observer() {
            @Override
            public void onChanged(@Nullable Object apiResponse) {
                handleResponse((ApiResponse) apiResponse);
            }

            public void handleResponse(@Nullable ApiResponse<DoutuPageResponse> resource) {
                // Cleared before any check, so a failed or empty response still lets a later
                // scroll request again.
                pageLoading = false;
                if (resource == null || resource.body == null) {
                    onPageFailed(page);
                    return;
                }
                DoutuPageResponse response = resource.body;
                mData = response.result;
                // 请求成功并且返回了数据
                if ("0".equals(response.status) && mData != null) {
                    // A status of "0" with a result counts as success. An empty image list then
                    // marks the result empty, passes the adapter the same true flag used for the
                    // final page, and shows the error layout through the handler.
                    if (mData.images == null || mData.images.size() <= 0) {
                        resultEmpty = true;
                        doutuAdapter.setItems(doutuItems, true);
                        handler.sendEmptyMessage(400);

                    } else {
                        resultEmpty = false;
                        // Images are appended after those of earlier pages. pageCount decides
                        // whether more exist: with a pageCount of 3, pages 1 and 2 pass false to
                        // setItems and keep paging open, while page 3 sets lastPageReached and
                        // passes true.
                        doutuItems.addAll(mData.images);
                        Logger.info(TAG, "mData.size = " + doutuItems.size());
                        if (mData.pageCount > page) {
                            lastPageReached = false;
                            doutuAdapter.setItems(doutuItems, false);
                            Logger.debug(TAG, "还有下一页");
                        } else {
                            lastPageReached = true;
                            doutuAdapter.setItems(doutuItems, true);
                            Logger.debug(TAG, "已经是最后一页了");
                        }
                        handler.sendEmptyMessage(200);
                    }
                    // Reapplies visibility so noDataLayout shows when this response was empty and
                    // no earlier items exist.
                    updateVisibility();
                } else {
                    // A non-zero status or a missing result gets the same rollback as a missing
                    // body.
                    onPageFailed(page);
                }
            }
        });
    }

    /**
     * Receives the path of a downloaded sticker and commits it as text through LatinIME.
     */
    private DoutuDataManager.ImagePathListener imagePathListener = new DoutuDataManager.ImagePathListener() {
        @Override
        public void onImagePathReady(String path) {
            Logger.info(TAG, "path = " + path);
            latinIME.commitResultText(path);
        }
    };

    @Override
    public void onClick(View v) {
        // The two tab ids switch the selection and reapply visibility, and the back id hands
        // control back to LatinIME.
        switch (v.getId()) {
            case R.id.search_doutu:
                selectTab(true);
                updateVisibility();
                break;
            case R.id.search_color_font:
                selectTab(false);
                updateVisibility();
                break;
            case R.id.search_result_navigation_back:
                Logger.info(TAG, "you clicked back button");
                latinIME.onBackFromSearchResultView();
                break;
            default:
                break;
        }
    }

    /**
     * On the sticker tab, noDataLayout replaces loadingLayout only when the last response was
     * empty and no items are held, and the color-font list is hidden. On the color-font tab only
     * that list is shown. With neither tab selected nothing changes.
     */
    private void updateVisibility() {
        if (doutuTab != null && doutuTab.isSelected()) {
            // 返回的数据为空，并且当前没有数据，则显示暂无数据的布局
            if (resultEmpty && doutuItems.size() <= 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
            } else {
                noDataLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }
            colorFontRecyclerView.setVisibility(View.GONE);
        } else if (colorFontTab != null && colorFontTab.isSelected()) {
            noDataLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            colorFontRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps exactly one of the two tabs selected; true selects the sticker tab.
     */
    private void selectTab(boolean selected) {
        doutuTab.setSelected(selected);
        colorFontTab.setSelected(!selected);
    }

    /**
     * Returns 0 when the view was never set up, and also before the first layout pass, since
     * getHeight is 0 until then.
     */
    public int getViewHeight() {
        return rootLayout != null ? rootLayout.getHeight() : 0;
    }

    /**
     * isShown also requires every ancestor to be visible and attached, not just the root.
     */
    public boolean isShowing() {
        return rootLayout != null && rootLayout.isShown();
    }

    public void hide() {
        if (rootLayout != null) {
            rootLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the keyword, clears any pressed state left on the back button, fills the
     * search_title format with the keyword, then reloads both tabs. Unlike in the constructor, the
     * keyword is not trimmed here.
     */
    public void show(String inputStr) {
        Logger.debug(TAG, "enter showSearchResultView");
        keyword = inputStr;

        if (backButton != null) {
            backButton.setPressed(false);
        }
        if (rootLayout != null) {
            rootLayout.setVisibility(View.VISIBLE);
        }
        if (titleView != null) {
            titleView.setText(context.getString(R.string.search_title, keyword));
        }
        refreshContent(keyword);
        updateVisibility();
    }

    /**
     * Restarts sticker paging at page 1 with an empty list and the loading state, and rebuilds the
     * color-font list for the same key. Each branch depends on its tab view, so nothing happens
     * before initViews.
     */
    private void refreshContent(String inputKey) {
        if (doutuTab != null) {
            doutuItems.clear();
            pageNumber = 1;
            loadingLayout.showLoadingLayoutWithText("");
            loadDoutuPage(inputKey, 1);
        }
        if (colorFontTab != null) {
            colorFontItems.clear();
            colorFontItems = buildColorFontList(inputKey);
            colorFontAdapter.setData(colorFontItems);
        }
    }
}
