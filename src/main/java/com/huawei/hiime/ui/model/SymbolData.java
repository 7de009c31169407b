/*
 * Turns punctuation and symbol tabs into fixed-grid pages. getSymbolsForTab and
 * getSymbolsForTabExtra map a tab number to a string-array resource. paginate cuts the symbol
 * array into pages of rows, one column per symbol, and the emoji panel also uses it. initLayout
 * picks the grid from screen orientation and must run before pages are built, as loadTab and
 * loadAll do. loadAll sends tab 3 through the variable-width emoticon builder, sends the other
 * tabs through paginate, and records per-tab page counts for the position helpers.
 */
package com.huawei.hiime.ui.model;

import android.content.Context;
import android.content.res.Resources;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.R;
import com.huawei.hiime.model.bean.SymbolCandidate;
import com.huawei.hiime.model.bean.SymbolPage;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class SymbolData {

    private static final String TAG = "SymbolData";
    private volatile static SymbolData instance;
    private int rowsPerPage = 0;
    private int columnsPerRow = 0;
    /**
     * Pixel width of one column. It is passed to EmoticonData when measuring tab 3.
     */
    private int itemWidth;

    /**
     * Page count per tab 0 to 14, written by loadAll.
     */
    private int[] pageCounts = new int[15];

    public SymbolData() {
    }

    /**
     * 提供全局唯一静态访问入口.
     */
    public static SymbolData getInstance() {
        if (instance == null) {

            synchronized (SymbolData.class) {

                if (instance == null) {
                    instance = new SymbolData();
                }
            }
        }

        return instance;
    }

    private void initLayout() {
        // Landscape uses 3 rows of 8; portrait uses 4 rows of 6. Example: a 1080-pixel-wide
        // portrait screen gives 180-pixel columns.
        if (SystemUtil.isLandscape()) {
            rowsPerPage = 3;
            columnsPerRow = 8;
        } else {
            rowsPerPage = 4;
            columnsPerRow = 6;
        }

        this.itemWidth = Math.round(ChocolateApp.getInstance().getScreenWidth() * 1.0f / columnsPerRow);
    }

    /**
     * 读取符号数据.
     *
     * @param tab tab索引
     * @return 符号列表
     */
    private String[] getSymbolsForTab(Context context, int tab) {
        Resources resources = context.getResources();
        switch (tab) {
            case 0: // 常用
                return resources.getStringArray(R.array.symbols_for_tab_common);
            case 1: // 中文
                return resources.getStringArray(R.array.symbols_for_tab_chinese);
            // Tabs 1 and 18 load the same array, as do tabs 2 and 17. loadAll only covers tabs 0
            // to 14, so 17 and 18 are reached only through loadTab.
            case 18: // 中文
                return resources.getStringArray(R.array.symbols_for_tab_chinese);
            case 2: // 英文
            case 17: // 英文
                return resources.getStringArray(R.array.symbols_for_tab_english);
            case 8: // 希腊
                return resources.getStringArray(R.array.symbols_for_tab_greece);
            case 7: // 日文
                return resources.getStringArray(R.array.symbols_for_tab_japanese);
            case 6: // 序号
                return resources.getStringArray(R.array.symbols_for_tab_serial);
            case 5: // 数学
                return resources.getStringArray(R.array.symbols_for_tab_math);
            case 3: // 英文网络
                return resources.getStringArray(R.array.symbols_for_tab_english_network);
            case 4: // 图形
                return resources.getStringArray(R.array.symbols_for_tab_graph);
            default:
                break;
        }

        // Tabs not handled above are tried in the second switch.
        return getSymbolsForTabExtra(resources, tab);
    }

    private String[] getSymbolsForTabExtra(Resources resources, int tab) {
        String[] symbols;
        switch (tab) {
            case 12: // 注音
                symbols = resources.getStringArray(R.array.symbols_for_tab_zhuyin);
                break;
            case 10: // 俄文
                symbols = resources.getStringArray(R.array.symbols_for_tab_russia);
                break;
            case 9: // 藏文
                symbols = resources.getStringArray(R.array.symbols_for_tab_zangwen);
                break;
            case 14: // 制表
                symbols = resources.getStringArray(R.array.symbols_for_tab_tabulate);
                break;
            case 11: // 拉丁
                symbols = resources.getStringArray(R.array.symbols_for_tab_latin);
                break;
            case 13: // 手部
                symbols = resources.getStringArray(R.array.symbols_for_tab_shoubu);
                break;
            default:
                // Any unknown tab ends up null, which buildPages and paginate pass on as null.
                symbols = null;
                break;
        }
        return symbols;
    }

    private List<SymbolPage> buildPages(String[] symbols, int tab) {
        if (symbols == null) {
            return null;
        }

        int length = symbols.length;
        // Plain symbols all get type -1, so each page's type is -1 as well.
        int[] type = new int[length];
        for (int i = 0; i < length; i++) {
            type[i] = -1;
        }

        return paginate(symbols, type, tab, rowsPerPage, columnsPerRow);
    }

    /**
     * Takes the current orientation on every call, so a page list built here follows the layout in
     * force at load time.
     */
    public List<SymbolPage> loadTab(Context context, int tab) {
        initLayout();

        String[] symbols = getSymbolsForTab(context, tab);

        return buildPages(symbols, tab);
    }

    public List<SymbolPage> paginate(String[] symbols, int[] type, final int tab, int rowsPerPage, int columnsPerRow) {
        if (symbols == null) {
            return null;
        }

        int length = symbols.length;
        int rowColumns = rowsPerPage * columnsPerRow;
        // Example: 50 symbols on a 4 by 8 grid with 32 cells gives 2 pages. No symbols gives 0
        // pages and an empty list.
        double num = Math.ceil((double) length / rowColumns);

        List<SymbolPage> symbolPages = new ArrayList<>();

        for (int i = 0; i < num; i++) {
            int arrayOutOfBounds = 0;

            // Only the last page can be short. In the example above it holds 50 - 32 = 18 symbols.
            if (length < (i + 1) * rowColumns) {
                arrayOutOfBounds = length - i * rowColumns;
            } else {
                arrayOutOfBounds = rowColumns;
            }

            String[] pageSymbols = new String[arrayOutOfBounds];
            int[] pageType = new int[arrayOutOfBounds];

            System.arraycopy(symbols, i * rowColumns, pageSymbols, 0, arrayOutOfBounds);
            // Without a type array every page type stays 0.
            if (type != null) {
                System.arraycopy(type, i * rowColumns, pageType, 0, arrayOutOfBounds);
            }

            SymbolPage symbolPage = new SymbolPage();
            List<SymbolPage.Row> rows = new ArrayList<>();

            boolean trigger = false;
            for (int j = 0; j < rowsPerPage; j++) {
                SymbolPage.Row row = new SymbolPage.Row();

                List<SymbolCandidate> rowSymbols = new ArrayList<>();

                for (int k = 0; k < columnsPerRow; k++) {
                    int rowPosition = j * columnsPerRow + k;
                    // Stops at the first cell past the page's symbols. The row in progress is
                    // still added, so 18 symbols in rows of 8 make rows of 8, 8 and 2. A count
                    // that divides evenly, such as 16, ends with one empty row.
                    if (rowPosition >= pageSymbols.length) {
                        trigger = true;
                        break;
                    }

                    String symbol = pageSymbols[rowPosition];
                    int pType = pageType[rowPosition];

                    // Every plain symbol spans one column. The tab becomes the candidate's symbol
                    // type.
                    SymbolCandidate symbolCandidate = new SymbolCandidate(tab, symbol, 1, pType);
                    rowSymbols.add(symbolCandidate);
                }

                row.setSymbols(rowSymbols);
                rows.add(row);

                if (trigger) {
                    break;
                }
            }

            symbolPage.setRows(rows);
            symbolPage.setSymbolType(tab);
            // The page type comes from the page's first symbol.
            symbolPage.setType(pageType[0]);
            symbolPages.add(symbolPage);
        }

        return symbolPages;
    }

    public List<SymbolPage> loadAll(Context context) {
        initLayout();

        List<SymbolPage> all = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            String[] symbols = getSymbolsForTab(context, i);
            List<SymbolPage> symbolPages = null;
            // Tab 3 uses EmoticonData's measured variable-width rows, with this panel's grid and
            // column width. It shares that object's pending list with the emoticon panel.
            if (i == 3) {
                EmoticonData.getInstance().measureCandidates(context, symbols, i, columnsPerRow, itemWidth);
                symbolPages = EmoticonData.getInstance().buildPages(rowsPerPage, columnsPerRow);
            } else {
                symbolPages = buildPages(symbols, i);
            }

            int pageSize = symbolPages.size();
            // Tabs without pages leave their pageCounts entry unchanged.
            if (symbolPages != null && pageSize > 0) {
                Logger.debug(TAG, "pageSize = " + pageSize);
                pageCounts[i] = pageSize;
                all.addAll(symbolPages);
            }

        }

        return all;
    }

    public int getCategoryIndex(int globalPosition) {
        int sum = 0;
        int category = 0;
        // Sums page counts until the running total passes the position. Positions past the total
        // map to tab 14.
        for (int index = 0; index < 15 && sum <= globalPosition; index++) {
            sum += pageCounts[index];
            category = index;
        }
        return category;
    }

    public int getCategoryStart(int category) {
        int index = 0;

        int i = 0;
        for (; i < category; i++) {
            index += pageCounts[i];
        }
        Logger.debug(TAG, "i：" + i + " index：" + index);
        return index;
    }

    public int getPageCount(int category) {
        // Indices at or past 15 yield 0.
        return category < pageCounts.length ? pageCounts[category] : 0;
    }

    public int getOffsetInCategory(int category, int globalPosition) {
        return globalPosition - getCategoryStart(category);
    }

}
