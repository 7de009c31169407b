/*
 * Lays out text emoticons of varying width into pages of variable-width rows. measureCandidates
 * measures each string with a Paint, gives it a column span, and appends it to the shared pending
 * list mLeftItems. buildPages drains that list page by page: fillPage adds rows and fillRow packs
 * candidates greedily, then widens odd-width ones to fill any leftover space. loadCategory runs
 * measuring and building per tab. loadAll first sets the grid through initLayout, then records
 * per-tab page counts for the same position helpers as the emoji panel.
 */
package com.huawei.hiime.ui.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.R;
import com.huawei.hiime.model.bean.SymbolCandidate;
import com.huawei.hiime.model.bean.SymbolPage;
import com.huawei.hiime.model.bean.emoji.BaseEmoticon;
import com.huawei.hiime.model.storage.ImeDaoImpl;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EmoticonData {

    private volatile static EmoticonData instance;

    /**
     * Candidates measured but not yet placed. Every call to measureCandidates appends to it and
     * fillRow removes items as it places them. One measure-then-build cycle must therefore finish
     * before the next begins.
     */
    private List<SymbolCandidate> mLeftItems = new ArrayList<>();

    /**
     * Set by fillRow when the pending list empties. It stops the buildPages loop and is reset
     * there afterwards.
     */
    private boolean mEnd;

    private int mRowsPerPage = 0;

    private int mColumnsPerRow = 0;

    /**
     * Width of one grid column in pixels. Candidate spans are multiples of it.
     */
    private int mItemWidth = 0;

    /**
     * Page count per tab 0 to 5, written by loadAll.
     */
    private int[] pageCounts = new int[6];

    public EmoticonData() {
    }

    /**
     * 提供全局唯一静态访问入口.
     */
    public static EmoticonData getInstance() {
        if (instance == null) {

            synchronized (EmoticonData.class) {

                if (instance == null) {
                    instance = new EmoticonData();
                }
            }
        }

        return instance;
    }

    private void initLayout() {
        mRowsPerPage = 4;
        mColumnsPerRow = 4;

        float screenWidth = ChocolateApp.getInstance().getScreenWidth() * 1.0f;
        // Example: a screen 1080 pixels wide gives 4 columns of 270 pixels.
        mItemWidth = Math.round(screenWidth / mColumnsPerRow);
    }

    /**
     * 读取Emoticon数据.
     *
     * @param tab tab索引
     * @return 符号页列表
     */
    public List<SymbolPage> loadCategory(Context context, int tab) {
        Resources resources = context.getResources();
        String[] symbols = null;
        switch (tab) {
            case 0:// 历史
                // History items use only their text. The tab number 0 becomes each item's type in
                // measureCandidates.
                List<BaseEmoticon> baseEmoticons = ImeDaoImpl.getInstance()
                        .getRecentEmoticons(
                        "recentEmoticon", 16);
                if (!EmptyUtil.isEmpty(baseEmoticons)) {
                    int size = baseEmoticons.size();
                    symbols = new String[size];
                    for (int i = 0; i < size; i++) {
                        symbols[i] = baseEmoticons.get(i).getText();
                    }
                } else {
                    // Empty history yields one row-less placeholder page with symbol type 16, the
                    // same symbol type measureCandidates gives real candidates.
                    SymbolPage symbolPage = new SymbolPage();
                    symbolPage.setSymbolType(16);
                    symbolPage.setType(0);
                    List<SymbolPage> symbolPageList = new ArrayList<>();
                    symbolPageList.add(symbolPage);

                    return symbolPageList;
                }

                break;
            case 1:// 开心
                symbols = resources.getStringArray(R.array.emoticon_happy_array);
                break;
            case 2: // 生气
                symbols = resources.getStringArray(R.array.emoticon_angry_array);
                break;
            case 3: // 惊讶
                symbols = resources.getStringArray(R.array.emoticon_surprised_array);
                break;
            case 4: // 萌
                symbols = resources.getStringArray(R.array.emoticon_cute_array);
                break;
            case 5: // 怀旧
                symbols = resources.getStringArray(R.array.emoticon_nostalgic_array);
                break;
            default:
                break;
        }

        if (symbols == null) {
            return null;
        }

        Logger.debug("EmoticonData", "length = " + symbols.length);

        // 统计候选长度，作为候选排版数据.
        measureCandidates(context, symbols, tab, mColumnsPerRow, mItemWidth);

        // Relies on mRowsPerPage, mColumnsPerRow and mItemWidth having been set by initLayout,
        // which loadAll calls before loading any tab.
        return buildPages(mRowsPerPage, mColumnsPerRow);
    }

    /**
     * Appends to mLeftItems without clearing it. The caller must run buildPages afterwards to
     * consume what was added.
     */
    public void measureCandidates(Context context, final String[] items, final int type, int columnPerRow,
                                  final int itemWidth) {
        Resources resources = context.getResources();
        Paint paint = new Paint();
        paint.setTextSize(resources.getDimension(R.dimen.emoticon_text_size));
        float textPaddingLeft = resources.getDimension(R.dimen.emoticon_text_padding_left);
        float textPaddingRight = resources.getDimension(R.dimen.emoticon_text_padding_right);

        for (String text : items) {
            float textWidth = paint.measureText(text);
            float textReserveWidth = textWidth + textPaddingLeft + textPaddingRight;
            // Span in columns is the padded text width divided by the column width, rounded up.
            // Example: 300 pixels over 270-pixel columns gives 2.
            int column = (int) Math.ceil(textReserveWidth / itemWidth);

            // Spans above 1 are limited to a few sizes: even values up to half a row, exactly half
            // a row, or the full row. With 4 columns: 2 stays 2, and 3 becomes 4. With 8 columns:
            // 3 becomes 4, and 5 becomes 8.
            if (column > 1 && column <= columnPerRow / 2) {
                column = column % 2 == 0 ? column : columnPerRow / 2;
            } else if (column > 1 && column > columnPerRow / 2) {
                column = columnPerRow;
            }

            // Symbol type 16 marks emoticon candidates. The tab goes in as the candidate type.
            SymbolCandidate candidate = new SymbolCandidate(16, text, column, type);
            mLeftItems.add(candidate);

            Logger.debug("EmoticonData", "text：" + text + " textWidth：" + textReserveWidth + " mItemWidth：" + itemWidth
                    + " column：" + column);
        }
    }

    /**
     * Builds one row exactly itemColumns wide at most and appends it to mRows, taking candidates
     * from the front of mLeftItems.
     */
    private void fillRow(List<SymbolPage.Row> mRows, int itemColumns) {
        SymbolPage.Row mRow = new SymbolPage.Row();
        int widthSum = 0;
        List<SymbolCandidate> candidateList = new ArrayList<>();
        for (int i = 0; i < itemColumns; i++) {
            // Scans the whole pending list and takes any candidate that still fits, so a too-wide
            // item is skipped while later, narrower ones can fill the row. Placed items are
            // removed through the iterator to avoid concurrent modification.
            for (Iterator<SymbolCandidate> it = mLeftItems.iterator(); it.hasNext(); ) {
                SymbolCandidate candidate = it.next();
                int width = candidate.getWidth();
                if (width <= itemColumns - widthSum) {
                    candidateList.add(candidate);
                    it.remove();
                    widthSum += width;
                }

                // When the last pending item has been placed, the build is marked finished.
                if (mLeftItems.size() == 0) {
                    mEnd = true;
                    break;
                }

                if (widthSum == itemColumns) {
                    break;
                }
            }

            // 本行已排满或已无剩余候选时结束.
            if (mEnd || widthSum == itemColumns) {
                break;
            }
        }

        // A partly filled row gets its spare columns shared out, working from the last placed
        // candidate backwards. Each odd-width candidate gains one column. Example: with 4 columns
        // and widths 1 and 1, the 2 spare columns make both 2. Widths are changed on the candidate
        // objects themselves.
        if (widthSum > 0 && widthSum < itemColumns) {
            int remainingWidth = itemColumns - widthSum;
            Logger.debug("EmoticonData", "remainingWidth：" + remainingWidth);

            for (int i = candidateList.size() - 1; i >= 0; i--) {
                SymbolCandidate candidate = candidateList.get(i);
                int width = candidate.getWidth();
                Logger.debug("EmoticonData", "text：" + candidate.getText() + " old width：" + width);

                if (remainingWidth > 0 && width % 2 != 0) {
                    width = width + 1;
                    candidate.setWidth(width);
                    remainingWidth--;
                    Logger.debug("EmoticonData", "text：" + candidate.getText() + " new width：" + width);
                }
            }
        }

        mRow.setSymbols(candidateList);
        mRows.add(mRow);
    }

    /**
     * Always adds rows rows to the page. Once mEnd is set, the remaining calls to fillRow add
     * empty rows, so the last page can end with blank rows.
     */
    private void fillPage(List<SymbolPage> symbolPages, int rows, int itemColumns) {
        SymbolPage symbolPage = new SymbolPage();
        List<SymbolPage.Row> mRows = new ArrayList<>();
        for (int i = 0; i < rows; i++) {
            fillRow(mRows, itemColumns);
        }
        symbolPage.setRows(mRows);
        symbolPages.add(symbolPage);
    }

    /**
     * Keeps adding pages until fillRow empties the pending list. mEnd is then cleared so the next
     * tab starts fresh.
     */
    public List<SymbolPage> buildPages(int rows, int itemColumns) {
        List<SymbolPage> symbolPages = new ArrayList<>();
        while (!mEnd) {
            fillPage(symbolPages, rows, itemColumns);
        }
        mEnd = false;
        return symbolPages;
    }

    public List<SymbolPage> loadAll(Context context) {
        initLayout();
        List<SymbolPage> all = new ArrayList<>();
        // Tabs run in order 0 to 5. Each tab's build drains the pending list before the next tab
        // measures.
        for (int i = 0; i < 6; i++) {
            List<SymbolPage> symbolPages = loadCategory(context, i);
            int pageSize = symbolPages.size();
            if (symbolPages != null && pageSize > 0) {
                Logger.debug("EmoticonData", "pageSize = " + pageSize);
                pageCounts[i] = pageSize;
                all.addAll(symbolPages);
            }

        }

        return all;
    }

    public int getCategoryIndex(int globalPosition) {
        int sum = 0;
        int category = 0;
        // Same walk as the emoji panel: sums page counts until the running total passes the
        // position, stepping over tabs with zero pages.
        for (int i = 0; i < 6 && sum <= globalPosition; i++) {
            sum += pageCounts[i];
            category = i;
        }
        return category;
    }

    public int getCategoryStart(int category) {
        int index = 0;
        for (int i = 0; i < category; i++) {
            index += pageCounts[i];
        }
        return index;
    }

    public int getPageCount(int category) {
        return category < pageCounts.length ? pageCounts[category] : 0;
    }

    public int getOffsetInCategory(int category, int globalPosition) {
        return globalPosition - getCategoryStart(category);
    }
}
