package com.huawei.hiime;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.util.Xml;

import com.huawei.hiime.util.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 软键盘布局：从 R.xml.kbd_* 解析出的行与按键
 * <p>
 * 布局文件是 &lt;Keyboard&gt;、&lt;Row&gt;、&lt;Key&gt; 三层，属性取 android 命名空间：
 * Keyboard 与 Row 上的 keyWidth、keyHeight、horizontalGap、verticalGap（像素或 %p），
 * Row 上的 rowEdgeFlags、keyboardMode（与 modeId 不同的行被跳过），
 * Key 上的 codes、keyLabel、keyIcon、iconPreview、keyOutputText、popupKeyboard、
 * popupCharacters、keyEdgeFlags、isModifier、isSticky、isRepeatable，
 * 以及本应用命名空间的 topIcon、subLabel、slideLabel、alternatePopupCharacters、longPressData。
 */
public class Keyboard {
    private static final String TAG = "Keyboard";

    private static final String TAG_KEYBOARD = "Keyboard";
    private static final String TAG_ROW = "Row";
    private static final String TAG_KEY = "Key";

    public static final int EDGE_LEFT = 0x01;
    public static final int EDGE_RIGHT = 0x02;
    public static final int EDGE_TOP = 0x04;
    public static final int EDGE_BOTTOM = 0x08;

    public static final int KEYCODE_SHIFT = -1;
    public static final int KEYCODE_MODE_CHANGE = -2;
    public static final int KEYCODE_CANCEL = -3;
    public static final int KEYCODE_DONE = -4;
    public static final int KEYCODE_DELETE = -5;
    public static final int KEYCODE_ALT = -6;

    /**
     * Touch lookup splits the keyboard into a 10 x 5 grid of cells, each with its own list of
     * nearby keys.
     */
    private static final int GRID_WIDTH = 10;
    private static final int GRID_HEIGHT = 5;
    private static final int GRID_SIZE = GRID_WIDTH * GRID_HEIGHT;
    // 邻近按键的判定距离是按键宽度的 1.4 倍
    private static final float SEARCH_DISTANCE = 1.4f;

    /**
     * index() gives an attribute's position in these sorted tables, which is also its index in the
     * TypedArray they obtain.
     */
    private static final int[] KEYBOARD_ATTRS = sorted(android.R.attr.keyWidth, android.R.attr.keyHeight,
            android.R.attr.horizontalGap, android.R.attr.verticalGap);
    private static final int[] ROW_ATTRS = sorted(android.R.attr.rowEdgeFlags, android.R.attr.keyboardMode);
    private static final int[] KEY_ATTRS = sorted(android.R.attr.codes, android.R.attr.popupKeyboard,
            android.R.attr.popupCharacters, android.R.attr.keyEdgeFlags, android.R.attr.isModifier,
            android.R.attr.isSticky, android.R.attr.isRepeatable, android.R.attr.iconPreview,
            android.R.attr.keyOutputText, android.R.attr.keyLabel, android.R.attr.keyIcon);
    private static final int[] LATIN_KEY_ATTRS = sorted(R.attr.topIcon, R.attr.subLabel, R.attr.slideLabel,
            R.attr.alternatePopupCharacters, R.attr.longPressData);

    /** 解析布局时选用的行模式，0 表示不按模式筛选 */
    public final int modeId;

    private int defaultHorizontalGap;
    private int defaultWidth;
    private int defaultHeight;
    private int defaultVerticalGap;

    private boolean shifted;
    private boolean symbolShifted;
    private boolean altOn;
    /**
     * Two slots: a third shift key in a layout is still a key and a modifier, but it is not
     * tracked here.
     */
    private final Key[] shiftKeys = {null, null};
    /**
     * -1 marks an empty slot.
     */
    private final int[] shiftKeyIndices = {-1, -1};

    private int totalHeight;
    private int totalWidth;
    private final List<Key> keys = new ArrayList<Key>();
    private final List<Key> modifierKeys = new ArrayList<Key>();
    private final int displayWidth;
    private final int displayHeight;

    private int cellWidth;
    private int cellHeight;
    private int[][] gridNeighbors;
    /**
     * In squared pixels; it stays 0 until a Keyboard tag is parsed, and with 0 every grid cell is
     * empty.
     */
    private int proximityThreshold;

    private final ArrayList<Row> rows = new ArrayList<Row>();

    /**
     * 一行按键的默认尺寸与边缘标志
     */
    public static class Row {
        public int defaultWidth;
        public int defaultHeight;
        public int defaultHorizontalGap;
        public int verticalGap;
        public int rowEdgeFlags;
        public int mode;
        final ArrayList<Key> keys = new ArrayList<Key>();
        private final Keyboard parent;

        public Row(Keyboard parent) {
            this.parent = parent;
        }

        public Row(Resources res, Keyboard parent, XmlResourceParser parser) {
            this.parent = parent;
            TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), KEYBOARD_ATTRS);
            // Widths and horizontal gaps take %p from the display width, heights and vertical gaps
            // from the display height; an unset value keeps the keyboard's default.
            defaultWidth = getDimensionOrFraction(a, index(KEYBOARD_ATTRS, android.R.attr.keyWidth),
                    parent.displayWidth, parent.defaultWidth);
            defaultHeight = getDimensionOrFraction(a, index(KEYBOARD_ATTRS, android.R.attr.keyHeight),
                    parent.displayHeight, parent.defaultHeight);
            defaultHorizontalGap = getDimensionOrFraction(a, index(KEYBOARD_ATTRS, android.R.attr.horizontalGap),
                    parent.displayWidth, parent.defaultHorizontalGap);
            verticalGap = getDimensionOrFraction(a, index(KEYBOARD_ATTRS, android.R.attr.verticalGap),
                    parent.displayHeight, parent.defaultVerticalGap);
            a.recycle();
            a = res.obtainAttributes(Xml.asAttributeSet(parser), ROW_ATTRS);
            rowEdgeFlags = a.getInt(index(ROW_ATTRS, android.R.attr.rowEdgeFlags), 0);
            // A resource id compared with modeId in loadKeyboard; 0 puts the row in every mode.
            mode = a.getResourceId(index(ROW_ATTRS, android.R.attr.keyboardMode), 0);
            a.recycle();
        }
    }

    /**
     * 单个按键：位置、尺寸、编码、显示内容与按下状态
     */
    public static class Key {
        private static final int[] KEY_STATE_NORMAL_ON = {android.R.attr.state_checkable,
                android.R.attr.state_checked};
        private static final int[] KEY_STATE_PRESSED_ON = {android.R.attr.state_pressed,
                android.R.attr.state_checkable, android.R.attr.state_checked};
        private static final int[] KEY_STATE_NORMAL_OFF = {android.R.attr.state_checkable};
        private static final int[] KEY_STATE_PRESSED_OFF = {android.R.attr.state_pressed,
                android.R.attr.state_checkable};
        private static final int[] KEY_STATE_NORMAL = {};
        private static final int[] KEY_STATE_PRESSED = {android.R.attr.state_pressed};

        public int[] codes;
        public CharSequence label;
        public Drawable icon;
        public Drawable iconPreview;
        public int width;
        public int height;
        public int gap;
        public boolean sticky;
        public int x;
        public int y;
        public boolean pressed;
        public boolean on;
        public CharSequence text;
        public CharSequence popupCharacters;
        public int edgeFlags;
        public boolean modifier;
        public int popupResId;
        public boolean repeatable;
        /** 按键上方的小图标 */
        public Drawable topIcon;
        /** 按键角上的小字 */
        public CharSequence subLabel;
        /** 上滑输出的字 */
        public CharSequence slideLabel;
        /** 不显示符号时的弹出字符，最后一个字符是预选的下标 */
        public CharSequence alternatePopupCharacters;
        /** 长按的内容，空格键有它时长按进入语音输入 */
        public CharSequence longPressData;
        /** 按键在键盘中的下标 */
        public int keyIndex;
        private final Keyboard keyboard;

        /**
         * Takes the row's defaults; the XML constructor then replaces each value the key sets
         * itself.
         */
        public Key(Row parent) {
            keyboard = parent.parent;
            height = parent.defaultHeight;
            width = parent.defaultWidth;
            gap = parent.defaultHorizontalGap;
            edgeFlags = parent.rowEdgeFlags;
        }

        public Key(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
            this(parent);
            this.x = x;
            this.y = y;
            TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), KEYBOARD_ATTRS);
            width = getDimensionOrFraction(a, index(KEYBOARD_ATTRS, android.R.attr.keyWidth),
                    keyboard.displayWidth, parent.defaultWidth);
            height = getDimensionOrFraction(a, index(KEYBOARD_ATTRS, android.R.attr.keyHeight),
                    keyboard.displayHeight, parent.defaultHeight);
            gap = getDimensionOrFraction(a, index(KEYBOARD_ATTRS, android.R.attr.horizontalGap),
                    keyboard.displayWidth, parent.defaultHorizontalGap);
            a.recycle();
            a = res.obtainAttributes(Xml.asAttributeSet(parser), KEY_ATTRS);
            // The gap lies to the left of the key: a key placed at 100 with gap 8 starts at 108.
            this.x += gap;
            TypedValue codesValue = a.peekValue(index(KEY_ATTRS, android.R.attr.codes));
            // A single number gives one code; a string such as "97,65" gives several through
            // parseCsv.
            if (codesValue != null && (codesValue.type == TypedValue.TYPE_INT_DEC
                    || codesValue.type == TypedValue.TYPE_INT_HEX)) {
                codes = new int[] {codesValue.data};
            } else if (codesValue != null && codesValue.type == TypedValue.TYPE_STRING) {
                codes = parseCsv(codesValue.string.toString());
            }
            iconPreview = a.getDrawable(index(KEY_ATTRS, android.R.attr.iconPreview));
            if (iconPreview != null) {
                // Bounds set to the drawable's own size, so it can be drawn without further setup.
                iconPreview.setBounds(0, 0, iconPreview.getIntrinsicWidth(), iconPreview.getIntrinsicHeight());
            }
            popupCharacters = a.getText(index(KEY_ATTRS, android.R.attr.popupCharacters));
            popupResId = a.getResourceId(index(KEY_ATTRS, android.R.attr.popupKeyboard), 0);
            repeatable = a.getBoolean(index(KEY_ATTRS, android.R.attr.isRepeatable), false);
            modifier = a.getBoolean(index(KEY_ATTRS, android.R.attr.isModifier), false);
            sticky = a.getBoolean(index(KEY_ATTRS, android.R.attr.isSticky), false);
            edgeFlags = a.getInt(index(KEY_ATTRS, android.R.attr.keyEdgeFlags), 0);
            // ORed with the row's flags, so a key keeps its row's edges besides its own.
            edgeFlags |= parent.rowEdgeFlags;
            icon = a.getDrawable(index(KEY_ATTRS, android.R.attr.keyIcon));
            if (icon != null) {
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            }
            label = a.getText(index(KEY_ATTRS, android.R.attr.keyLabel));
            text = a.getText(index(KEY_ATTRS, android.R.attr.keyOutputText));
            a.recycle();
            a = res.obtainAttributes(Xml.asAttributeSet(parser), LATIN_KEY_ATTRS);
            topIcon = a.getDrawable(index(LATIN_KEY_ATTRS, R.attr.topIcon));
            subLabel = a.getText(index(LATIN_KEY_ATTRS, R.attr.subLabel));
            slideLabel = a.getText(index(LATIN_KEY_ATTRS, R.attr.slideLabel));
            alternatePopupCharacters = a.getText(index(LATIN_KEY_ATTRS, R.attr.alternatePopupCharacters));
            longPressData = a.getText(index(LATIN_KEY_ATTRS, R.attr.longPressData));
            // 没有编码的按键取标签的第一个字符
            if (codes == null && !TextUtils.isEmpty(label)) {
                codes = new int[] {label.charAt(0)};
            }
            a.recycle();
        }

        /**
         * 是否为修饰键（Shift、Alt 等）
         */
        public boolean isModifier() {
            return modifier;
        }

        /**
         * 按下
         */
        public void onPressed() {
            // Toggles rather than sets, so presses and releases must come in pairs.
            pressed = !pressed;
        }

        /**
         * 抬起：inside 表示手指在键内抬起，粘滞键此时切换开关
         */
        public void onReleased(boolean inside) {
            pressed = !pressed;
            // Only a release inside the key turns a sticky key on or off.
            if (sticky && inside) {
                on = !on;
            }
        }

        /**
         * 触点是否落在键内；贴边的键把边外的触点也算作自己的
         */
        public boolean isInside(int touchX, int touchY) {
            boolean leftEdge = (edgeFlags & EDGE_LEFT) > 0;
            boolean rightEdge = (edgeFlags & EDGE_RIGHT) > 0;
            boolean topEdge = (edgeFlags & EDGE_TOP) > 0;
            boolean bottomEdge = (edgeFlags & EDGE_BOTTOM) > 0;
            // Right and bottom bounds are exclusive, so neighbours never both claim a shared line;
            // a left-edge key at x 0, 100 wide, also takes touchX -20.
            return (touchX >= x || (leftEdge && touchX <= x + width))
                    && (touchX < x + width || (rightEdge && touchX >= x))
                    && (touchY >= y || (topEdge && touchY <= y + height))
                    && (touchY < y + height || (bottomEdge && touchY >= y));
        }

        /**
         * 触点到按键中心的距离的平方
         */
        public int squaredDistanceFrom(int touchX, int touchY) {
            // The centre uses integer halves: a key 75 wide has its centre 37 pixels in.
            int xDist = x + width / 2 - touchX;
            int yDist = y + height / 2 - touchY;
            return xDist * xDist + yDist * yDist;
        }

        /**
         * 按键背景的绘制状态：按下与开关
         */
        public int[] getCurrentDrawableState() {
            // on wins over sticky: a key that is on, such as a shift key set by setShifted, shows
            // the checked state even when it is not sticky.
            if (on) {
                return pressed ? KEY_STATE_PRESSED_ON : KEY_STATE_NORMAL_ON;
            }
            if (sticky) {
                return pressed ? KEY_STATE_PRESSED_OFF : KEY_STATE_NORMAL_OFF;
            }
            return pressed ? KEY_STATE_PRESSED : KEY_STATE_NORMAL;
        }

        int[] parseCsv(String value) {
            int count = 0;
            int lastIndex = 0;
            // Size is one plus the commas after index 0: "97,65" gives 2.
            if (value.length() > 0) {
                count++;
                while ((lastIndex = value.indexOf(",", lastIndex + 1)) > 0) {
                    count++;
                }
            }
            int[] values = new int[count];
            count = 0;
            StringTokenizer st = new StringTokenizer(value, ",");
            while (st.hasMoreTokens()) {
                try {
                    // The index advances before parsing, so a bad token leaves 0 in its slot;
                    // empty entries such as in "97,,65" are skipped by the tokenizer and leave a
                    // trailing 0.
                    values[count++] = Integer.parseInt(st.nextToken());
                } catch (NumberFormatException nfe) {
                    Logger.error(TAG, "Error parsing keycodes " + value);
                }
            }
            return values;
        }
    }

    public Keyboard(Context context, int xmlLayoutResId) {
        this(context, xmlLayoutResId, 0);
    }

    public Keyboard(Context context, int xmlLayoutResId, int modeId) {
        this(context, xmlLayoutResId, modeId, context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);
    }

    /**
     * 以给定的宽高为基准解析布局，%p 尺寸按它们换算
     */
    public Keyboard(Context context, int xmlLayoutResId, int modeId, int width, int height) {
        displayWidth = width;
        displayHeight = height;
        defaultHorizontalGap = 0;
        // Defaults until a Keyboard tag sets others: square keys a tenth of the width, so 1080
        // wide gives 108 x 108.
        defaultWidth = displayWidth / 10;
        defaultVerticalGap = 0;
        defaultHeight = defaultWidth;
        this.modeId = modeId;
        loadKeyboard(context, context.getResources().getXml(xmlLayoutResId));
    }

    /**
     * 弹出键盘：由 characters 的每个字符各生成一个键，每行至多 columns 个（-1 表示不限）
     */
    public Keyboard(Context context, int layoutTemplateResId, CharSequence characters, int columns,
                    int horizontalPadding) {
        // Parses the template first for its default sizes; any keys it holds stay in keys, and the
        // popup keys get indices after them.
        this(context, layoutTemplateResId);
        int x = 0;
        int y = 0;
        int column = 0;
        // Width from the template is dropped; only the popup keys count.
        totalWidth = 0;
        Row row = new Row(this);
        row.defaultHeight = defaultHeight;
        row.defaultWidth = defaultWidth;
        row.defaultHorizontalGap = defaultHorizontalGap;
        row.verticalGap = defaultVerticalGap;
        row.rowEdgeFlags = EDGE_TOP | EDGE_BOTTOM;
        // -1 means no limit; any other value is used as given.
        int maxColumns = columns == -1 ? Integer.MAX_VALUE : columns;
        for (int i = 0; i < characters.length(); i++) {
            char c = characters.charAt(i);
            // Wraps before a key when the line already has maxColumns keys or the key plus padding
            // would pass the display width.
            if (column >= maxColumns || x + defaultWidth + horizontalPadding > displayWidth) {
                x = 0;
                y += defaultVerticalGap + defaultHeight;
                column = 0;
            }
            Key key = new Key(row);
            key.keyIndex = keys.size();
            key.x = x;
            key.y = y;
            key.label = String.valueOf(c);
            key.codes = new int[] {c};
            column++;
            x += key.width + key.gap;
            keys.add(key);
            row.keys.add(key);
            if (x > totalWidth) {
                totalWidth = x;
            }
        }
        // Three lines of 100 with no gap give 200 + 100 = 300.
        totalHeight = y + defaultHeight;
        // All popup keys share this one Row, however many lines they wrap onto.
        rows.add(row);
    }

    public List<Key> getKeys() {
        return keys;
    }

    public List<Key> getModifierKeys() {
        return modifierKeys;
    }

    protected int getHorizontalGap() {
        return defaultHorizontalGap;
    }

    protected void setHorizontalGap(int gap) {
        defaultHorizontalGap = gap;
    }

    protected int getVerticalGap() {
        return defaultVerticalGap;
    }

    protected void setVerticalGap(int gap) {
        defaultVerticalGap = gap;
    }

    public int getKeyHeight() {
        return defaultHeight;
    }

    protected void setKeyHeight(int height) {
        defaultHeight = height;
    }

    public int getKeyWidth() {
        return defaultWidth;
    }

    protected void setKeyWidth(int width) {
        defaultWidth = width;
    }

    /**
     * 整个键盘的高度
     */
    public int getHeight() {
        return totalHeight;
    }

    public int getMinWidth() {
        return totalWidth;
    }

    /**
     * 设置大写状态，返回状态是否有变化
     */
    public boolean setShifted(boolean shiftState) {
        // Shift keys are set even when the state is unchanged; only the return value reports a
        // change.
        for (Key shiftKey : shiftKeys) {
            if (shiftKey != null) {
                shiftKey.on = shiftState;
            }
        }
        if (shifted != shiftState) {
            shifted = shiftState;
            return true;
        }
        return false;
    }

    public boolean isShifted() {
        return shifted;
    }

    /**
     * 设置符号上档状态，返回状态是否有变化
     */
    public boolean setSymbolShifted(boolean shiftState) {
        if (symbolShifted != shiftState) {
            symbolShifted = shiftState;
            return true;
        }
        return false;
    }

    public boolean isSymbolShifted() {
        return symbolShifted;
    }

    /**
     * 设置 Alt 状态，返回状态是否有变化
     */
    public boolean setAltOn(boolean altState) {
        if (altOn != altState) {
            altOn = altState;
            return true;
        }
        return false;
    }

    public boolean isAltOn() {
        return altOn;
    }

    public int[] getShiftKeyIndices() {
        return shiftKeyIndices;
    }

    public int getShiftKeyIndex() {
        return shiftKeyIndices[0];
    }

    /**
     * 按键是否属于这个键盘
     */
    public boolean containsKey(Key key) {
        return keys.contains(key);
    }

    /**
     * 第一个编码为 code 的按键，没有时为 null
     */
    public Key findKey(int code) {
        for (Key key : keys) {
            // Matches only the first code of each key.
            if (key.codes != null && key.codes.length > 0 && key.codes[0] == code) {
                return key;
            }
        }
        return null;
    }

    private void computeNearestNeighbors() {
        // Round-up so we don't have any pixels outside the grid
        cellWidth = (getMinWidth() + GRID_WIDTH - 1) / GRID_WIDTH;
        // Both rounded up: a width of 1075 gives cells of 108, a height of 402 cells of 81.
        cellHeight = (getHeight() + GRID_HEIGHT - 1) / GRID_HEIGHT;
        gridNeighbors = new int[GRID_SIZE][];
        int[] indices = new int[keys.size()];
        int gridWidth = GRID_WIDTH * cellWidth;
        int gridHeight = GRID_HEIGHT * cellHeight;
        for (int x = 0; x < gridWidth; x += cellWidth) {
            for (int y = 0; y < gridHeight; y += cellHeight) {
                int count = 0;
                for (int i = 0; i < keys.size(); i++) {
                    Key key = keys.get(i);
                    // A key is near a cell when any of the cell's four corners lies within the
                    // threshold of the key's centre.
                    if (key.squaredDistanceFrom(x, y) < proximityThreshold
                            || key.squaredDistanceFrom(x + cellWidth - 1, y) < proximityThreshold
                            || key.squaredDistanceFrom(x + cellWidth - 1, y + cellHeight - 1) < proximityThreshold
                            || key.squaredDistanceFrom(x, y + cellHeight - 1) < proximityThreshold) {
                        indices[count++] = i;
                    }
                }
                // indices is reused for every cell, so each cell keeps a trimmed copy.
                gridNeighbors[(y / cellHeight) * GRID_WIDTH + (x / cellWidth)] = Arrays.copyOf(indices, count);
            }
        }
    }

    /**
     * 触点附近的按键下标，供邻近纠错使用
     */
    public int[] getNearestKeys(int x, int y) {
        if (gridNeighbors == null) {
            // Built on the first lookup and then kept; it uses the keys and sizes as they are at
            // that time.
            computeNearestNeighbors();
        }
        // Touches outside the keyboard get an empty array, never null.
        if (x >= 0 && x < getMinWidth() && y >= 0 && y < getHeight()) {
            int index = (y / cellHeight) * GRID_WIDTH + (x / cellWidth);
            if (index < GRID_SIZE) {
                return gridNeighbors[index];
            }
        }
        return new int[0];
    }

    protected Row createRowFromXml(Resources res, XmlResourceParser parser) {
        return new Row(res, this, parser);
    }

    protected Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
        return new Key(res, parent, x, y, parser);
    }

    private void loadKeyboard(Context context, XmlResourceParser parser) {
        boolean inKey = false;
        boolean inRow = false;
        int row = 0;
        int x = 0;
        int y = 0;
        Key key = null;
        Row currentRow = null;
        Resources res = context.getResources();
        boolean skipRow = false;
        try {
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if (TAG_ROW.equals(tag)) {
                        inRow = true;
                        x = 0;
                        currentRow = createRowFromXml(res, parser);
                        // Rows of another mode are still added to rows, though none of their keys
                        // are.
                        rows.add(currentRow);
                        // 行模式与键盘模式不同的行不加入键盘
                        skipRow = currentRow.mode != 0 && currentRow.mode != modeId;
                        if (skipRow) {
                            // Skipping consumes the row's end tag, so inRow is cleared here and y
                            // does not advance for this row.
                            skipToEndOfRow(parser);
                            inRow = false;
                        }
                    } else if (TAG_KEY.equals(tag)) {
                        inKey = true;
                        key = createKeyFromXml(res, currentRow, x, y, parser);
                        key.keyIndex = keys.size();
                        keys.add(key);
                        if (key.codes != null && key.codes.length > 0 && key.codes[0] == KEYCODE_SHIFT) {
                            // Find available shift key slot and put this shift key in it
                            for (int i = 0; i < shiftKeys.length; i++) {
                                if (shiftKeys[i] == null) {
                                    shiftKeys[i] = key;
                                    // Equal to key.keyIndex, since the key was just appended.
                                    shiftKeyIndices[i] = keys.size() - 1;
                                    break;
                                }
                            }
                            modifierKeys.add(key);
                        } else if (key.codes != null && key.codes.length > 0 && key.codes[0] == KEYCODE_ALT) {
                            modifierKeys.add(key);
                        }
                        currentRow.keys.add(key);
                    } else if (TAG_KEYBOARD.equals(tag)) {
                        parseKeyboardAttributes(res, parser);
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if (inKey) {
                        inKey = false;
                        // From the position before the gap: x 0, gap 8, width 100 places the key
                        // at 8..108, and the next key starts from 108.
                        x += key.gap + key.width;
                        if (x > totalWidth) {
                            totalWidth = x;
                        }
                    } else if (inRow) {
                        inRow = false;
                        // Each row adds its own vertical gap below itself.
                        y += currentRow.verticalGap;
                        y += currentRow.defaultHeight;
                        row++;
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Logger.error(TAG, "Parse error:" + e);
        }
        // Takes off the trailing gap using the keyboard default: three rows of 100 with gap 10
        // give 330 - 10 = 320.
        totalHeight = y - defaultVerticalGap;
    }

    private void skipToEndOfRow(XmlResourceParser parser) throws XmlPullParserException, IOException {
        int event;
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.END_TAG && parser.getName().equals(TAG_ROW)) {
                break;
            }
        }
    }

    private void parseKeyboardAttributes(Resources res, XmlResourceParser parser) {
        TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), KEYBOARD_ATTRS);
        defaultWidth = getDimensionOrFraction(a, index(KEYBOARD_ATTRS, android.R.attr.keyWidth),
                displayWidth, displayWidth / 10);
        // Without keyHeight the height becomes 50 pixels, replacing the square default set in the
        // constructor.
        defaultHeight = getDimensionOrFraction(a, index(KEYBOARD_ATTRS, android.R.attr.keyHeight),
                displayHeight, 50);
        defaultHorizontalGap = getDimensionOrFraction(a, index(KEYBOARD_ATTRS, android.R.attr.horizontalGap),
                displayWidth, 0);
        defaultVerticalGap = getDimensionOrFraction(a, index(KEYBOARD_ATTRS, android.R.attr.verticalGap),
                displayHeight, 0);
        // Uses the keyboard's default width: 108 gives (int) 151.2 = 151, squared 22801.
        proximityThreshold = (int) (defaultWidth * SEARCH_DISTANCE);
        proximityThreshold = proximityThreshold * proximityThreshold; // Square it for comparison
        a.recycle();
    }

    static int getDimensionOrFraction(TypedArray a, int index, int base, int defValue) {
        TypedValue value = a.peekValue(index);
        if (value == null) {
            return defValue;
        }
        if (value.type == TypedValue.TYPE_DIMENSION) {
            // Dimensions are truncated to whole pixels; fractions are rounded below.
            return a.getDimensionPixelOffset(index, defValue);
        } else if (value.type == TypedValue.TYPE_FRACTION) {
            // Round it to avoid values like 47.9999 from getting truncated
            return Math.round(a.getFraction(index, base, base, defValue));
        }
        // Any other type, such as a plain integer, is ignored in favour of defValue.
        return defValue;
    }

    private static int[] sorted(int... attrs) {
        // 资源框架按属性 id 升序查找，所以属性表要先排好序
        int[] copy = attrs.clone();
        Arrays.sort(copy);
        return copy;
    }

    private static int index(int[] attrs, int attr) {
        // Negative when attr is not in the table; every call here pairs a table with one of its
        // own attributes.
        return Arrays.binarySearch(attrs, attr);
    }
}
