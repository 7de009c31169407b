/*
 * Builds and places a vertical popup listing keyboard modes, and tracks a finger sliding over it
 * to pick one. show must run first: it loads the mode codes, marks the current mode, adds items
 * with dividers, and measures the bubble so getBubbleX and getBubbleY can place it above the key.
 * handleTouch maps raw screen points to a row and moves the highlight; on ACTION_UP it commits
 * that row, and getSlectedKeyMode turns the result into a key mode. The items are kept in a
 * SparseArray keyed by mode code, and the touch code uses it to turn row indexes into codes.
 */
package com.huawei.hiime.ui.view.bubble;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.Keyboard;
import com.huawei.hiime.R;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.ui.theme.BubbleTheme;
import com.huawei.hiime.util.IMEUtil;
import com.huawei.hiime.util.KeyClickEffectUtil;
import com.huawei.hiime.util.SystemUtil;

public class SkbSwitchBaseView extends FrameLayout {
    private static final String TAG = "SkbSwitchBaseView";
    protected BubbleTheme theme = null;
    protected ViewGroup rootView = null;
    protected LinearLayout container = null;
    /**
     * Vertical shift from resources, added when placing the bubble relative to the key.
     */
    protected int yOffset = 0;
    /**
     * halfWidth and windowY are only valid after measureBubble has run from show.
     */
    protected int halfWidth = 0;
    protected int windowY = 0;
    protected int bubbleWidth = 0;
    protected int bubbleHeight = 0;
    /**
     * Mode code of the highlighted item; it is also the key used in itemViews.
     */
    private int selectedValue = 0;
    /**
     * Mode code committed by the last ACTION_UP; touches outside the list fall back to its row.
     */
    private int pendingSelection = selectedValue;
    private int rowHeight;
    private Integer[] keyCodes;
    private int itemCount = 0;
    private SparseArray<BubbleTextView> itemViews = new SparseArray<>();
    /**
     * Turns true the first time a touch lands on a row and stays true until
     * setHasPointIntoPopupWindow changes it; handleTouch returns it.
     */
    boolean pointerInside = false;

    public SkbSwitchBaseView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        // The theme must be read before initDimens, which takes the row height from it.
        theme = ChocolateApp.getInstance().getThemeManager().getBubbleTheme();
        inflateLayout(context);
        initDimens(context);
    }

    private void initDimens(Context context) {
        yOffset = context.getResources()
                .getDimensionPixelOffset(R.dimen.qwerty_bubble_window_y_offset);
        rowHeight = theme.getSkbItemHeight();
    }

    protected void inflateLayout(Context context) {
        rootView =
                (ViewGroup) LayoutInflater.from(context).inflate(R.layout.bubble_skb_switch_view, this);
        container = rootView.findViewById(R.id.skb_switch_container);
    }

    public void show(Keyboard.Key key, int currentSelect) {
        // Codes are fetched again on each show, so the list follows the current switch modes.
        keyCodes = IMEUtil.getSwitchModes();
        selectedValue = keyCodeToMode(currentSelect);
        pendingSelection = selectedValue;

        clearItems();
        itemCount = keyCodes.length;
        addItems();
        measureBubble(key);
    }

    /**
     * Unknown codes keep the default 9-key title; for codes 0, 1, 3 and 4 the
     * isOnlineVoiceSupported setting chooses between two titles.
     */
    private int getTitleResId(int keycode) {
        int res = R.string.switch_popup_chinese_9key;
        switch (keycode) {
            case 1:
                if (Settings.getInstance().isOnlineVoiceSupported()) {
                    res = R.string.switch_popup_chinese_cht_9key;
                } else {
                    res = R.string.switch_popup_chinese_9key;
                }
                break;
            case 2:
                res = R.string.switch_popup_english_qwerty_all;
                break;
            case 3:
                if (Settings.getInstance().isOnlineVoiceSupported()) {
                    res = R.string.switch_popup_chinese_cht_stroke;
                } else {
                    res = R.string.switch_popup_chinese_stroke;
                }
                break;
            case 4:
                if (Settings.getInstance().isOnlineVoiceSupported()) {
                    res = R.string.switch_popup_chinese_traditional_hand_writing;
                } else {
                    res = R.string.switch_popup_chinese_hand_writing;
                }
                break;
            case 5:
                res = R.string.switch_popup_tibetan_qwerty_all;
                break;
            case 6:
                res = R.string.emotion_keyboard;
                break;
            case 0:
                if (Settings.getInstance().isOnlineVoiceSupported()) {
                    res = R.string.switch_popup_chinese_cht_qwerty;
                } else {
                    res = R.string.switch_popup_chinese_qwerty;
                }
                break;
            default:
                break;
        }

        return res;
    }

    public boolean handleTouch(MotionEvent me) {
        if (container == null) {
            return false;
        }
        // Raw coordinates are on the screen, to match getLocationOnScreen in findItemIndex.
        int index = findItemIndex((int) me.getRawX(), (int) me.getRawY());
        if (index < 0) {
            // Outside the list, the committed item's row stays highlighted.
            index = itemViews.indexOfKey(pendingSelection);
        } else {
            pointerInside = true;
        }

        if (index < 0 || index >= itemViews.size()) {
            return false;
        }
        int selectedKeyCode = itemViews.keyAt(index);
        // The highlight and vibration change only when the row's code differs from the current
        // selection.
        if (selectedKeyCode != selectedValue) {
            for (int i = 0; i < itemViews.size(); i++) {
                itemViews.valueAt(i).updateSelectedBackground(index == i);
                if (index == i) {
                    selectedValue = itemViews.keyAt(i);
                    KeyClickEffectUtil.vibrateByPreference();
                }
            }
        }

        boolean result = pointerInside;
        int action = me.getAction();
        // Only ACTION_UP commits, so a finger lifted outside recommits the previous pending
        // choice.
        if (MotionEvent.ACTION_UP == action) {
            pendingSelection = itemViews.keyAt(index);
            selectedValue = pendingSelection;
        }

        return result;
    }

    public void setHasPointIntoPopupWindow(boolean value) {
        pointerInside = value;
    }

    /**
     * Returns -1 outside the container's screen bounds; otherwise the row is (y - top) /
     * rowHeight, e.g. top 1000, row height 100 and y 1250 give 2.
     */
    private int findItemIndex(int x, int y) {
        if (container == null) {
            return -1;
        }
        int[] locationInWindow = new int[2];
        container.getLocationOnScreen(locationInWindow);
        int left = locationInWindow[0];
        int right = left + container.getMeasuredWidth();
        int top = locationInWindow[1];
        int bottom = top + container.getMeasuredHeight();
        if (!new Rect(left, top, right, bottom).contains(x, y)) {
            return -1;
        }
        int result = (y - top) / rowHeight;
        result = result < 0 ? 0 : result;
        return result;
    }

    /**
     * The first code gets a TOP item and the last a BOTTOM item, with a divider before every item
     * after the first: 3 codes give TOP, divider, NORMAL, divider, BOTTOM.
     */
    private void addItems() {
        addItemView(container, keyCodes[0], BubbleTextView.Position.TOP);
        for (int i = 1; i <= itemCount - 2; ++i) {
            addDivider();
            addItemView(container, keyCodes[i], BubbleTextView.Position.NORMAL);
        }
        addDivider();
        addItemView(container, keyCodes[itemCount - 1], BubbleTextView.Position.BOTTOM);
    }

    private void addItemView(LinearLayout parent, int keycode, BubbleTextView.Position position) {
        parent.setOrientation(LinearLayout.VERTICAL);
        BubbleTextView tv = new BubbleTextView(getContext(), position);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setPadding(SystemUtil.dpToPx(getContext(), 20.0F), SystemUtil.dpToPx(getContext(), 10.0F),
                SystemUtil.dpToPx(getContext(), 20.0F), SystemUtil.dpToPx(getContext(), 10.0F));
        LinearLayout.LayoutParams lpTextView =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        lpTextView.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lpTextView.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        tv.setLayoutParams(lpTextView);
        int resid = getTitleResId(keycode);
        tv.setTitle(getResources().getText(resid));
        tv.setTag(keycode);
        // The item matching the shown mode starts highlighted.
        tv.updateSelectedBackground(keycode == selectedValue);
        itemViews.put(keycode, tv);

        parent.addView(tv);
    }

    private void addDivider() {
        LinearLayout divider = new LinearLayout(getContext());
        LinearLayout.LayoutParams lpDivider =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        lpDivider.width = LinearLayout.LayoutParams.MATCH_PARENT;
        // Each divider is a 1 px line inset 15dp on both sides.
        lpDivider.height = 1;
        lpDivider.leftMargin = SystemUtil.dpToPx(getContext(), 15.0F);
        lpDivider.rightMargin = SystemUtil.dpToPx(getContext(), 15.0F);
        divider.setLayoutParams(lpDivider);
        divider.setBackgroundColor(getContext().getColor(R.color.text_gray09));
        container.addView(divider);
    }

    /**
     * Clears both the view tree and the code-to-view map so a new show starts empty.
     */
    private void clearItems() {
        itemCount = 0;
        itemViews.clear();
        if (container != null) {
            container.removeAllViews();
        }
    }

    private void measureBubble(Keyboard.Key key) {
        // Measured unconstrained, so the size follows the text and padding of the items.
        rootView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        bubbleWidth = rootView.getMeasuredWidth();
        bubbleHeight = rootView.getMeasuredHeight();

        // A width of 121 gives round(60.5) = 61.
        halfWidth = Math.round((float) bubbleWidth * 1.0F / 2.0F);
        windowY = bubbleHeight + key.height;
    }

    public int getBubbleX(View parent, Keyboard.Key key) {
        int[] location = new int[2];
        parent.getLocationInWindow(location);
        // Centres the bubble on the key: origin 0, key x 100, width 80 and halfWidth 60 give 80.
        return location[0] + key.x + key.width / 2 - halfWidth;
    }

    public int getBubbleY(View parent, Keyboard.Key key) {
        int[] location = new int[2];
        parent.getLocationInWindow(location);
        // With windowY = bubbleHeight + key.height this becomes origin + key.y + yOffset -
        // bubbleHeight, so the bubble's bottom sits at the key's top plus yOffset.
        return location[1] + key.y + key.height + yOffset - windowY;
    }

    public int getBubbleWindowWidth() {
        rootView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        return rootView.getMeasuredWidth();
    }

    public int getBubbleWindowHeight() {
        rootView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        return rootView.getMeasuredHeight();
    }

    public int getSlectedKeyMode() {
        // Turns the selected mode code into a key mode through IMEUtil.
        return IMEUtil.getKeyMode(selectedValue);
    }

    // Maps a keyboard switch key code to the index of its popup item
    private int keyCodeToMode(int keyCode) {
        // Codes not listed map to 0, so that item is highlighted when the current mode is not
        // recognised.
        int mode = 0;
        switch (keyCode) {
            case 301993984:
            case 838864896:
                mode = 1;
                break;
            case 335548416:
                mode = 4;
                break;
            case 553718016:
            case 553718048:
            case 553718064:
            case 553718080:
                mode = 2;
                break;
            case 1157697792:
                mode = 5;
                break;
            default:
                break;
        }

        return mode;
    }
}
