/*
 * Drives the symbol keyboard panel. It sizes the symbol area, builds grid views for the symbol
 * pages and feeds them to a ViewPager through ViewPagerManager, and keeps a category tab strip run
 * by SymbolTabViewManager in step with the pager. Showing the panel through setVisibility loads
 * one of three page sets, chosen from the KeyboardSwitcher state, and hiding it discards the
 * pages, views and adapter. The tabMode flag is set on each show in which a page set is loaded. It
 * decides whether a page change only moves the indicator, or also maps the page to its category,
 * updates the indicator within that category and selects the matching tab. A tab click works the
 * other way, sending the pager to the first page of the chosen category.
 */
package com.huawei.hiime.ui.symbol;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.KeyboardSwitcher;
import com.huawei.hiime.LatinIME;
import com.huawei.hiime.R;
import com.huawei.hiime.model.bean.SymbolPage;
import com.huawei.hiime.model.storage.prefs.KeyboardStatePref;
import com.huawei.hiime.ui.adapter.ViewPagerAdapter;
import com.huawei.hiime.ui.model.SymbolData;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.SystemUtil;

import java.util.List;
import java.util.Locale;

public class SymbolViewController {
    private final Context context;

    private final Resources resources;

    private View symbolView;

    /**
     * Page views handed to the adapter. They are rebuilt on every load and set to null by
     * clearSymbols.
     */
    private SparseArray<View> pageViews;

    /**
     * Page list for the current load. It is null after the panel has been hidden.
     */
    private List<SymbolPage> pages;

    private ViewPagerAdapter pagerAdapter;

    private ViewPagerManager viewPagerManager;

    private View tabView;

    private SymbolTabViewManager tabViewManager;

    /**
     * 是否显示分类列表
     */
    private boolean tabMode = false;

    private LatinIME latinIme;

    public SymbolViewController(Context context, View symbol, View tab) {
        this.context = context;
        // The same object as context, cast, so the constructor throws ClassCastException unless
        // the context is a LatinIME.
        this.latinIme = (LatinIME) context;
        this.resources = context.getResources();
        // The symbol view is set up before the tab view, so viewPagerManager already exists when
        // the tab listener is attached. A null symbol view leaves viewPagerManager null, and both
        // listeners check for that.
        initSymbolView(symbol);
        initTabView(tab);
    }

    private void initSymbolView(View symbol) {
        this.symbolView = symbol;
        if (symbolView == null) {
            return;
        }
        boolean isLand = SystemUtil.isLandscape();

        // The existing layout params must be MarginLayoutParams or this cast throws.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.symbolView.getLayoutParams();

        if (isLand) {
            // The height comes from an orientation-specific fraction resource, while the width
            // always matches the full screen width.
            params.height = SystemUtil.heightByFraction(getFraction(R.fraction.symbol_keyboard_area_hight_landscape));
        } else {
            params.height = SystemUtil.heightByFraction(getFraction(R.fraction.symbol_keyboard_area_hight));
        }
        params.width = ChocolateApp.getInstance().getScreenWidth();
        this.symbolView.setLayoutParams(params);
        this.viewPagerManager = new ViewPagerManager(symbol);
        initPageListener();
    }

    private void initPageListener() {
        viewPagerManager.setPageChangeListener(new ViewPagerManager.OnPageChangeListener() {
            @Override
            public void onPageChanged(int currentPosition) {
                if (viewPagerManager == null) {
                    return;
                }

                // In the untabbed modes the indicator simply follows the pager position across all
                // loaded pages.
                if (!tabMode) {
                    viewPagerManager.selectIndicator(currentPosition);
                } else {
                    // In tab mode the pager position is mapped to its category and to the offset
                    // within that category, so the indicator counts only that category's pages.
                    int currentTabId = SymbolData.getInstance().getCategoryIndex(currentPosition);
                    Logger.debug("SymbolViewController", "tabId：" + currentTabId + " position：" + currentPosition);
                    int currentIndex = SymbolData.getInstance().getOffsetInCategory(currentTabId, currentPosition);
                    int currentCount = SymbolData.getInstance().getPageCount(currentTabId);
                    viewPagerManager.updatePageState(currentIndex, currentCount);
                    selectTab(currentTabId);
                    updateCommonSymbols(currentPosition, currentTabId);
                }
            }
        });
    }

    private void selectTab(int currentTabId) {
        if (tabViewManager == null) {
            return;
        }

        tabViewManager.selectTab(currentTabId);
    }

    private void initTabView(View tab) {
        if (tab == null) {
            return;
        }

        this.tabView = tab;

        this.tabViewManager = new SymbolTabViewManager(tabView);
        // This runs after tabViewManager is assigned, because updateLocale returns early while it
        // is null.
        updateLocale(latinIme.mKeyboardSwitcher);
        // Tab 0 is selected before the listener is attached, so this initial selection gives no
        // feedback and moves no page.
        tabViewManager.selectTab(0);
        tabViewManager.setOnTabCheckedListener(new SymbolTabViewManager.OnTabCheckedListener() {
            @Override
            public void onTabChecked(View tabView, int id) {

                // The tabView here is the listener argument, which shadows the field. Feedback
                // plays only while both the symbol view and the tab are shown on screen.
                if (symbolView.isShown() && tabView.isShown()) {
                    latinIme.setVibrateAndSound(5);
                }

                if (viewPagerManager == null) {
                    return;
                }
                // The pager jumps to the first page of the chosen category without animation,
                // because selectPage passes false.
                int firstPage = SymbolData.getInstance().getCategoryStart(id);
                updateCommonSymbols(firstPage, id);

                viewPagerManager.selectPage(firstPage);
            }
        });
    }

    private float getFraction(int id) {
        // With base and pbase both 1, the raw fraction is returned: a resource of 40% or 40%p
        // yields 0.4.
        return resources.getFraction(id, 1, 1);
    }

    public void setVisibility(int visible) {
        Logger.debug("SymbolViewController", "setVisibility start");
        // The view is only touched when its visibility really changes, but the page set below is
        // still reloaded on every visible call.
        if (symbolView.getVisibility() != visible) {
            symbolView.setVisibility(visible);
        }

        if (visible != View.VISIBLE) {
            // Hiding drops every page and view, so each later show builds them again from
            // SymbolData.
            clearSymbols();
            return;
        } else {
            KeyboardSwitcher keyboardSwitcher = latinIme.mKeyboardSwitcher;
            // 检查 KeyboardSwitcher 是否为空
            if (keyboardSwitcher == null) {
                // With no switcher, the symbol view is made visible but no pages are loaded.
                return;
            }
            // Symbol-only mode loads a single untabbed page set, with a loadTab argument that
            // depends on whether the stored layout is a nine-key keyboard.
            if (keyboardSwitcher.isSymbolOnlyMode()) {
                tabMode = false;
                if (keyboardSwitcher.isNineKeyKeyboard(KeyboardStatePref.getInstance().getKeyboardLayout())) {
                    pages = SymbolData.getInstance().loadTab(context, 9);
                } else {
                    pages = SymbolData.getInstance().loadTab(context, 18);
                }

                loadSymbolPages();
            } else {
                int softKeyboardType = keyboardSwitcher.getCurrentMode();
                // If getKeyboardInfo is null, keyboardType stays 0, so only the current mode can
                // match the value below.
                int keyboardType = 0;
                if (keyboardSwitcher.getKeyboardInfo() != null) {
                    keyboardType = keyboardSwitcher.getKeyboardInfo().mode;
                }
                // The same mode value is checked here and in setOtherCandidatesVisibility; both
                // places must stay in step so the tab strip is hidden exactly when a single
                // untabbed page set is loaded.
                if (softKeyboardType == 553718032
                        || keyboardType == 553718032) {
                    tabMode = false;
                    pages = SymbolData.getInstance().loadTab(context, 17);

                    loadSymbolPages();
                } else {
                    // The tab locale is refreshed before the pages are built, so the tab labels
                    // match the active language.
                    updateLocale(keyboardSwitcher);
                    tabMode = true;
                    updatePages(keyboardSwitcher);
                }
            }
        }

        Logger.debug("SymbolViewController", "setVisibility end ");
    }

    /**
     * The branches are tried in order and the first match wins, so Chinese mode takes precedence
     * over the variant, Tibetan and English modes. With no match, the system default locale is
     * kept.
     */
    public void updateLocale(KeyboardSwitcher keyboardSwitcher) {
        //检查是否有初始化TabManager
        if (tabViewManager == null || keyboardSwitcher == null) {
            return;
        }
        Locale locale = Locale.getDefault();

        if (keyboardSwitcher.isChineseMode()) {
            locale = Locale.CHINESE;
        } else if (keyboardSwitcher.isChineseVariantMode()) {
            locale = Locale.TAIWAN;
        } else if (keyboardSwitcher.isTibetanMode()) {
            locale = new Locale("bo");
        } else if (keyboardSwitcher.isEnglishMode()) {
            locale = Locale.ENGLISH;
        }
        tabViewManager.setLocale(locale);
    }

    private void loadSymbolPages() {

        // A null or empty list returns before anything is replaced, leaving any previous adapter
        // attached.
        if (EmptyUtil.isEmpty(pages)) {
            return;
        }

        int count = pages.size();

        pageViews = new SparseArray<>();
        SymbolGridViewManager.fillViews(context, pages, pageViews, false);

        pagerAdapter = new ViewPagerAdapter(pageViews);
        if (viewPagerManager != null) {
            // The indicator is reset to position 0, with one circle per loaded page, before the
            // adapter is set.
            viewPagerManager.updatePageState(0, count);
            viewPagerManager.setAdapter(pagerAdapter);
        }

        // Candidate words for the symbol keyboard are requested only after the pages are in place.
        latinIme.requestSymbolKeyboardCandidateWords();
    }

    private void updatePages(KeyboardSwitcher keyboardSwitcher) {
        if (tabViewManager == null) {
            return;
        }

        // The full categorised set is loaded. Nothing happens if there is no tab manager, or if
        // the set is null or empty.
        pages = SymbolData.getInstance().loadAll(context);

        if (EmptyUtil.isEmpty(pages)) {
            return;
        }

        pageViews = new SparseArray<>();
        SymbolGridViewManager.fillViews(context, pages, pageViews, false);

        pagerAdapter = new ViewPagerAdapter(pageViews);
        // The mode is read from latinIme's switcher, while the checks below use the switcher that
        // was passed in.
        int keyboardType = latinIme.mKeyboardSwitcher.getCurrentMode();
        boolean isBo = keyboardSwitcher != null && keyboardSwitcher.isBoKeyboard(keyboardType);
        // The nine-key check comes first, so a keyboard that is both nine-key and Bo gets category
        // 9. Bo alone gets category 2, and anything else gets category 0.
        int defaultId;
        if (keyboardSwitcher != null && keyboardSwitcher.isNineKeyKeyboard(keyboardType)) {
            defaultId = 9;
        } else if (isBo) {
            defaultId = 2;
        } else {
            defaultId = 0;
        }
        tabViewManager.selectTab(defaultId);

        if (viewPagerManager != null) {
            // The adapter must be set before selectPage, or the pager has no pages to move to.
            viewPagerManager.setAdapter(pagerAdapter);
            int defaultPage = SymbolData.getInstance().getCategoryStart(defaultId);
            viewPagerManager.selectPage(defaultPage);
            int defaultCount = SymbolData.getInstance().getPageCount(defaultId);
            // This call comes last, so the indicator ends at position 0 with the default
            // category's page count, even if the page listener also fired during selectPage.
            viewPagerManager.updatePageState(0, defaultCount);
        }
    }

    /**
     * Hides the tab strip whenever setVisibility would load an untabbed set: the same mode value,
     * or symbol-only mode. Otherwise it applies the given visibility, and it does so directly when
     * there is no switcher.
     */
    public void setOtherCandidatesVisibility(int visible) {

        if (tabView != null) {
            KeyboardSwitcher keyboardSwitcher = latinIme.mKeyboardSwitcher;
            if (keyboardSwitcher == null) {
                tabView.setVisibility(visible);
                return;
            }

            int softKeyboardType = keyboardSwitcher.getCurrentMode();
            int keyboardType = 0;
            if (keyboardSwitcher.getKeyboardInfo() != null) {
                keyboardType = keyboardSwitcher.getKeyboardInfo().mode;
            }
            if (softKeyboardType == 553718032
                    || keyboardType == 553718032
                    || keyboardSwitcher.isSymbolOnlyMode()) {
                tabView.setVisibility(View.GONE);
            } else {
                tabView.setVisibility(visible);
            }
        }
    }

    private void updateCommonSymbols(int pageIndex, int currentTabId) {

        // It acts only for category 0 and only while an adapter exists. Its one effect then is a
        // debug log.
        if (currentTabId != 0) {
            return;
        }

        if (pagerAdapter == null) {
            return;
        }

        Logger.debug("SymbolViewController", "update common symbols");
    }

    private void clearSymbols() {

        // The pager's child views are removed first, then the references are cleared and set to
        // null, so nothing from the old load is reused.
        if (viewPagerManager != null) {
            viewPagerManager.clearPages();
        }

        if (pageViews != null) {
            pageViews.clear();
            pageViews = null;
        }

        if (pages != null) {
            pages.clear();
            pages = null;
        }

        if (pagerAdapter != null) {
            pagerAdapter.clearViews();
            pagerAdapter = null;
        }
    }

    public boolean isVisible() {
        // Checks the view's own visibility flag, not whether it is actually shown on screen.
        return symbolView.getVisibility() == View.VISIBLE;
    }
}
