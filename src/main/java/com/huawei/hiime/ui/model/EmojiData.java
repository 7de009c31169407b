/*
 * Turns emoji category tabs into pages of symbol candidates for a paged emoji panel. loadCategory
 * picks the symbols for one tab: the stored recent list for tab 0, or a string-array resource for
 * tabs 1 to 8. buildPages converts "U+" code point strings into characters and hands the grid
 * layout to SymbolData.paginate. loadAll concatenates the pages of all nine tabs and records each
 * tab's page count in pageCounts. The index helpers then map between a flat page position and a
 * tab.
 */
package com.huawei.hiime.ui.model;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.huawei.hiime.R;
import com.huawei.hiime.model.bean.SymbolPage;
import com.huawei.hiime.model.bean.emoji.BaseEmoticon;
import com.huawei.hiime.model.storage.ImeDaoImpl;
import com.huawei.hiime.util.EmptyUtil;

import java.util.ArrayList;
import java.util.List;

public class EmojiData {

    private volatile static EmojiData instance;
    /**
     * Page count per tab, indexed like the tab argument of loadCategory. Only loadAll writes it,
     * so the position helpers below give meaningful results only after loadAll has run.
     */
    private int[] pageCounts = new int[9];
    public EmojiData() {
    }

    /**
     * 提供全局唯一静态访问入口.
     */
    public static EmojiData getInstance() {
        // Double-checked locking: the unsynchronized check skips the lock once the instance
        // exists. The field is volatile, so another thread sees a fully constructed object.
        if (instance == null) {

            synchronized (EmojiData.class) {

                if (instance == null) {
                    instance = new EmojiData();
                }
            }
        }

        return instance;
    }

    /**
     * 读取Emoji数据.
     *
     * @param tab tab索引
     * @return 符号页列表
     */
    public List<SymbolPage> loadCategory(Context context, int tab, boolean fullScreen) {
        Resources resources = context.getResources();
        String[] symbols = null;
        int[] type = null;
        switch (tab) {
            case 0:// 历史
                // History items keep the type stored with each entry. Every other tab uses its tab
                // number as the type.
                List<BaseEmoticon> baseEmoticons = ImeDaoImpl.getInstance()
                        .getRecentEmoticons(
                        "recentEmojis", 32);
                if (!EmptyUtil.isEmpty(baseEmoticons)) {
                    int size = baseEmoticons.size();
                    symbols = new String[size];
                    type = new int[size];
                    for (int i = 0; i < size; i++) {
                        symbols[i] = baseEmoticons.get(i).getText();
                        type[i] = baseEmoticons.get(i).getType();
                    }
                } else {
                    // Empty history still yields one page, with no rows set, so the tab keeps a
                    // slot in the pager. Symbol type 15 matches the value buildPages passes to
                    // paginate for real emoji pages.
                    SymbolPage symbolPage = new SymbolPage();
                    symbolPage.setSymbolType(15);
                    symbolPage.setType(0);
                    List<SymbolPage> symbolPageList = new ArrayList<>();
                    symbolPageList.add(symbolPage);

                    return symbolPageList;
                }
                break;
            case 1:// 笑脸和人物表情
                symbols = resources.getStringArray(R.array.emoji_category_smiley_people);

                break;
            case 2: // 动物和自然
                symbols = resources.getStringArray(R.array.emoji_category_animals_nature);
                break;
            case 3: // 食物与饮料
                symbols = resources.getStringArray(R.array.emoji_category_food_drink);
                break;
            case 4: // 物品
                symbols = resources.getStringArray(R.array.emoji_category_objects);
                break;
            case 5: // 活动
                symbols = resources.getStringArray(R.array.emoji_category_activity);
                break;
            case 6: // 旅行与地点
                symbols = resources.getStringArray(R.array.emoji_category_travel_places);
                break;
            case 7: // 国旗
                symbols = resources.getStringArray(R.array.emoji_category_flags);
                break;
            case 8: // 符号
                symbols = resources.getStringArray(R.array.emoji_category_symbols);
                break;
            default:
                break;
        }

        // Tabs outside 0 to 8 fall through the switch with symbols still null, and the caller gets
        // null instead of an empty list.
        if (symbols == null) {
            return null;
        }

        if (tab != 0) {
            int length = symbols.length;
            type = new int[length];
            for (int i = 0; i < length; i++) {
                type[i] = tab;
            }
        }

        return buildPages(symbols, type, fullScreen);
    }

    private List<SymbolPage> buildPages(String[] symbols, int[] type, boolean fullScreen) {

        // 将"U+XXXX"形式的码点转换为实际字符.
        int length = symbols.length;
        String s;
        for (int i = 0; i < length; i++) {
            s = symbols[i];
            StringBuilder builder = new StringBuilder();
            if (s.startsWith("U+")) {
                // split takes a regex, so "U+" matches runs of the letter U and each piece keeps
                // its plus sign, which parseInt accepts. Example: "U+0041U+0042" splits into "",
                // "+0041", "+0042" and builds "AB". The array entry is overwritten in place.
                String[] strings = s.split("U+");
                for (String string : strings) {
                    if (!TextUtils.isEmpty(string)) {
                        builder.appendCodePoint(Integer.parseInt(string, 16));
                    }
                }
                symbols[i] = builder.toString();
            }
        }

        int rowsPerPage = 4;
        int columnsPerRow = 8;

        // Full screen gives 3 rows of 15, which is 45 cells per page. Otherwise the grid is 4 rows
        // of 8, which is 32 cells.
        if (fullScreen) {
            rowsPerPage = 3;
            columnsPerRow = 15;
        }

        SymbolData symbolData = SymbolData.getInstance();

        // 15 becomes the symbol type of every page and candidate produced here.
        return symbolData.paginate(
                symbols,
                type,
                15,
                rowsPerPage,
                columnsPerRow);
    }

    public List<SymbolPage> loadAll(Context context, boolean fullScreen) {
        List<SymbolPage> all = new ArrayList<>();

        for (int i = 0; i < 9; i++) {
            List<SymbolPage> symbolPages = loadCategory(context, i,fullScreen);
            // Tabs that return null or no pages leave their pageCounts entry unchanged and add
            // nothing to the combined list.
            if (symbolPages != null && symbolPages.size() > 0) {
                pageCounts[i] = symbolPages.size();
                all.addAll(symbolPages);
            }

        }

        return all;
    }

    public int getCategoryIndex(int globalPosition) {
        int sum = 0;
        int category = 0;
        // Adds page counts until the running sum passes the position. With counts {1,3,2},
        // position 0 gives tab 0, positions 1 to 3 give tab 1, and position 4 gives tab 2. A tab
        // with zero pages is stepped over, and positions past the total give tab 8.
        for (int i = 0; i < 9 && sum <= globalPosition; i++) {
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
        // Indices at or past the array length yield 0 rather than throwing.
        return category < pageCounts.length ? pageCounts[category] : 0;
    }

    public int getOffsetInCategory(int category, int globalPosition) {
        // Example with counts {1,3,2}: tab 1 starts at 1, so global position 3 is offset 2 inside
        // it.
        return globalPosition - getCategoryStart(category);
    }

}
