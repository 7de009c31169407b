/*
 * Builds the views for pages of symbols: each page becomes a SymbolGridView sized by screen
 * orientation and by whether it holds recent symbols, and a first page with no rows becomes a
 * placeholder instead. fillViews stores the views in a SparseArray keyed by page index. One click
 * listener per grid commits the tapped symbol through LatinIME, records it as recent when the grid
 * has the recent flag, then either leaves the emotion keyboard or, unless symbol lock is on, calls
 * handleGoBackEmpty.
 */
package com.huawei.hiime.ui.symbol;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.LatinIME;
import com.huawei.hiime.R;
import com.huawei.hiime.model.bean.SymbolCandidate;
import com.huawei.hiime.model.bean.SymbolPage;
import com.huawei.hiime.model.storage.ImeDaoImpl;
import com.huawei.hiime.model.storage.prefs.KeyboardStatePref;
import com.huawei.hiime.ui.emotion.EmotionMainController;
import com.huawei.hiime.ui.view.SymbolGridView;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.SystemUtil;

import java.util.List;

public class SymbolGridViewManager {

    /**
     * Recent pages always use a 4 by 4 grid of 16 cells. Other pages use 3 rows by 8 columns in
     * landscape or 4 rows by 6 columns in portrait, 24 cells either way. Every grid uses typeface
     * 0 from the app's typeface manager.
     */
    public static View createGridView(SymbolPage page, boolean isLandscape, Context context, boolean isRecentSymbol) {
        int rowNum;
        int columnNum;

        if (isLandscape) {
            if (isRecentSymbol) {
                rowNum = 4;
                columnNum = 4;
            } else {
                rowNum = 3;
                columnNum = 8;
            }
        } else {
            if (isRecentSymbol) {
                rowNum = 4;
                columnNum = 4;
            } else {
                rowNum = 4;
                columnNum = 6;
            }
        }

        SymbolGridView symbolGridView = (SymbolGridView) View.inflate(context, R.layout.recycler_view_symbol_item_layout, null);
        symbolGridView.setNumColumn(columnNum);
        symbolGridView.setNumRow(rowNum);
        symbolGridView.setTypeface(ChocolateApp.getInstance().getTypefaceManager().getTypeface(0));
        symbolGridView.setPage(page);
        symbolGridView.setOnItemClickListener(new SymbolGridViewOnItemClickListener(isRecentSymbol));

        return symbolGridView;
    }

    public static View createEmptyView(Context context) {
        return View.inflate(context, R.layout.emoji_no_data, null);
    }

    /**
     * The map is cleared first, so it ends with one view per page under keys 0 to the page count
     * minus 1. Only index 0 goes through createPageView; later pages always become grids, even
     * when empty.
     */
    public static void fillViews(Context context, List<SymbolPage> pages, SparseArray<View> views, boolean isRecentSymbol) {
        boolean isLandscape = SystemUtil.isLandscape();
        int pageNum = pages.size();
        views.clear();
        for (int iter = 0; iter < pageNum; iter++) {
            SymbolPage page = pages.get(iter);
            // The first page may be empty and then shows a placeholder view
            if (iter == 0) {
                View pageView = createPageView(context, page, isLandscape, isRecentSymbol);
                views.append(iter, pageView);
            } else {
                View pageView = createGridView(page, isLandscape, context, isRecentSymbol);
                views.append(iter, pageView);
            }
        }
    }

    private static View createPageView(Context context, SymbolPage page, boolean isLandscape, boolean isRecentSymbol) {
        // A null page, or one whose rows are empty, gets the no-data layout with the
        // recent-emoticon message instead of a grid.
        if (page == null || EmptyUtil.isEmpty(page.getRows())) {
            View emptyView = createEmptyView(context);
            TextView tv = emptyView.findViewById(R.id.tv);
            tv.setText(context.getString(R.string.emoticon_recent));
            return emptyView;
        }

        return createGridView(page, isLandscape, context, isRecentSymbol);
    }

    /**
     * Keeps the recent flag of the grid it was made for, so each grid gets its own instance.
     */
    private static class SymbolGridViewOnItemClickListener implements SymbolGridView.OnItemClickListener {
        private boolean isRecentSymbol;

        SymbolGridViewOnItemClickListener(boolean isRecentSymbol) {
            this.isRecentSymbol = isRecentSymbol;
        }

        @Override
        public void onItemClick(SymbolCandidate candidate, int index) {
            LatinIME latinIME = LatinIME.getLatinIME();
            // Taps are ignored when there is no candidate or no running IME instance.
            if (candidate == null || latinIME == null) {
                return;
            }
            latinIME.onPress();
            String candidateText = candidate.getText();
            // Empty text commits nothing and is not recorded, but the keyboard steps below still
            // run.
            if (!TextUtils.isEmpty(candidateText)) {
                latinIME.commitSymbolText(candidateText);
                saveRecentCandidate(candidate, isRecentSymbol);
            }
            EmotionMainController emotionMainController = latinIME.mEmotionMainController;
            // While the emotion keyboard is showing, the tap leaves it and skips the symbol-lock
            // check.
            if (emotionMainController != null && emotionMainController.isShowing()) {
                latinIME.onBackFromEmotionKeyboard();
                return;
            }

            // With symbol lock off, the tap ends with handleGoBackEmpty; with it on, no further
            // call is made.
            if (!KeyboardStatePref.getInstance().isSymbolLock()) {
                latinIME.handleGoBackEmpty();
            }
        }

        /**
         * Stores the candidate under "recentEmoticon" and flags the recent list for update, but
         * only for grids made with the recent flag set.
         */
        private void saveRecentCandidate(SymbolCandidate candidate, boolean isRecentSymbol) {
            if (!isRecentSymbol) {
                return;
            }
            ImeDaoImpl.getInstance().insertRecentEmoticon("recentEmoticon", candidate);
            KeyboardStatePref.getInstance().setUpdateRecentEmoticon(true);
        }
    }
}
