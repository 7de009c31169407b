/*
 * Hosts the emotion keyboard as a TabHost with four tabs (emoji, emoticon, DouTu, colour font).
 * Each tab is backed by a controller that is created the first time its tab is shown and refreshed
 * every time it is shown. The host is sized to the keyboard height. The selected tab index is
 * stored in KeyboardStatePref, restored when the tabs are built and saved again on each tab
 * change. Tabs are identified by their localized names, which serve as the TabHost tag and as the
 * key onTabChanged matches to find the tab index. show() refreshes the current tab's controller
 * before making the host visible, and hide() hides the host and releases the emoji controller.
 */
package com.huawei.hiime.ui.emotion;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.R;
import com.huawei.hiime.model.storage.prefs.KeyboardStatePref;
import com.huawei.hiime.util.Logger;

public class EmotionMainController implements TabHost.OnTabChangeListener {

    private static final String TAG = "EmotionMainController";

    private TabHost tabHost;

    private Context context;

    private Resources resources;

    /**
     * Set by addTabs(); until then onTabChanged loops over nothing.
     */
    private int tabCount;

    private View emojiView;

    private View douTuView;

    private View emoticonView;

    private View colorFontView;

    /**
     * Each tab controller stays null until its tab is first shown.
     */
    private EmojiViewController emojiController;

    private EmoticonViewController emoticonController;

    private ColorFontViewController colorFontController;

    private DouTuViewController douTuController;

    /**
     * The index order here, in tabContentIds and in the selectTab switch must match: 0 emoji, 1
     * emoticon, 2 DouTu, 3 colour font. setColorFontSupported also refers to indices 2 and 3.
     */
    private int[] tabNameIds = new int[]{
            R.string.emotion_emoji_tab_name, R.string.emotion_emoticon_tab_name,
            R.string.doutu_tab_name, R.string.color_font_tab_name
    };

    private int[] tabContentIds = new int[]{
            R.id.emoji_tab_layout, R.id.emoticon_tab_layout,
            R.id.doutu_tab_layout, R.id.color_font_tab_layout,
    };

    public EmotionMainController(View view) {
        // With a null view nothing is initialized, so show(), hide(), isShowing() and getHeight()
        // then do nothing, report not shown or return 0.
        if (view == null) {
            return;
        }
        this.context = view.getContext();
        this.resources = view.getResources();

        initViews(view);
    }

    private void initViews(View view) {
        tabHost = view.findViewById(R.id.emoticon_tab_host_root);

        emojiView = tabHost.findViewById(R.id.emoji_tab_layout);
        emoticonView = tabHost.findViewById(R.id.emoticon_tab_layout);
        douTuView = tabHost.findViewById(R.id.doutu_tab_layout);
        colorFontView = tabHost.findViewById(R.id.color_font_tab_layout);

        // The host height is forced to the application's current keyboard height.
        ViewGroup.LayoutParams params = tabHost.getLayoutParams();
        params.height = ChocolateApp.getInstance().getKeyboardHeight();
        tabHost.setLayoutParams(params);

        setupTabs();
    }

    private void setupTabs() {
        // setup() must run before tabs are added, because it locates the TabWidget and content
        // container of a TabHost found through findViewById.
        tabHost.setup();
        tabHost.getTabWidget().setBackgroundColor(resources.getColor(R.color.emui_white));
        addTabs();
        // The saved tab is restored before the listener is attached, so the restore neither
        // refreshes a controller nor writes the preference back; show() does the refresh instead.
        tabHost.setCurrentTab(KeyboardStatePref.getInstance().getEmotionTab());
        tabHost.setOnTabChangedListener(this);
    }

    public void setColorFontSupported(boolean visible) {
        if(visible) {
            setTabVisibility(2 /* tab index*/,View.VISIBLE);
            setTabVisibility(3 /* tab index*/,View.VISIBLE);
        } else {
            // Switching to tab 0 first keeps the current tab from being one of the two tabs about
            // to be hidden.
            tabHost.setCurrentTab(0);
            setTabVisibility(2 /* tab index*/,View.GONE);
            setTabVisibility(3 /* tab index*/,View.GONE);
        }
    }

    /** Changes the visibility of a particular Tab. */
    private void setTabVisibility(int tabIndex, int visibility) {
        if (tabHost == null) {
            return;
        }
        final TabWidget widget = tabHost.getTabWidget();
        if (widget == null) {
            return;
        }

        // Applies the visibility to the built-in child view.
        widget.getChildAt(tabIndex).setVisibility(visibility);

        // Applies the visibility to the tab view.
        widget.getChildTabViewAt(tabIndex).setVisibility(visibility);
    }

    private void addTabs() {
        tabCount = tabNameIds.length;
        final TabHost.TabSpec[] tabSpec = new TabHost.TabSpec[tabNameIds.length];
        if (tabHost != null) {
            for (int i = 0; i < tabCount; i++) {
                // The localized tab name doubles as the tab tag, and onTabChanged later compares
                // against it to recover the index.
                tabSpec[i] = tabHost.newTabSpec(context.getString(tabNameIds[i]));
                tabSpec[i].setIndicator(createTabIndicator(context.getString(tabNameIds[i])));
                tabSpec[i].setContent(tabContentIds[i]);
                tabHost.addTab(tabSpec[i]);
            }
        }
    }

    private View createTabIndicator(String indicator) {
        TextView tabIndicator = new TextView(context);
        tabIndicator.setText(indicator);

        ColorStateList colors = context.getColorStateList(R.color.emotion_tab_item_text_selector);
        tabIndicator.setTextColor(colors);

        tabIndicator.setGravity(Gravity.CENTER);
        float textSize = resources.getDimension(R.dimen.tab_symbol_text_size);
        tabIndicator.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        return tabIndicator;
    }

    public void show() {
        if (tabHost != null) {
            // The current tab's controller is created if needed and refreshed before the host
            // becomes visible.
            selectTab(tabHost.getCurrentTab());
            tabHost.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (tabHost != null) {
            tabHost.setVisibility(View.GONE);
        }

        hideEmojiViews();
    }

    public boolean isShowing() {
        return tabHost != null && tabHost.isShown();
    }

    /**
     * Get the height of the emotion tab host.
     * @return The height of the emotion tab host, or 0 if there is none.
     */
    public int getHeight() {
        return tabHost != null ? tabHost.getHeight() : 0;
    }


    @Override
    public void onTabChanged(String tabSpec) {
        Logger.debug(TAG, "onTabChanged：" + tabSpec);
        for (int i = 0; i < tabCount; i++) {
            // Names are compared case-insensitively with the tag; the matching index is refreshed,
            // made current and saved so that setupTabs() restores it next time.
            if (context.getString(tabNameIds[i]).equalsIgnoreCase(tabSpec)) {
                selectTab(i);
                if (tabHost != null) {
                    tabHost.setCurrentTab(i);

                    KeyboardStatePref.getInstance().setEmotionTab(i);
                }
            }
        }
    }


    private void selectTab(int index) {
        switch (index) {
            case 0:
                showEmojiTab();
                break;
            case 1:
                showEmoticonTab();
                break;
            case 2:
                showDouTuTab();
                break;
            case 3:
                showColorFontTab();
                break;
            default:
                // Do nothing
        }
    }

    private void showEmoticonTab() {
        // A tab that is never opened never gets a controller; later visits only refresh the
        // existing one.
        if (emoticonController == null) {
            emoticonController = new EmoticonViewController(emoticonView);
        }

        emoticonController.refresh();
    }

    private void showEmojiTab() {
        if (emojiController == null) {
            emojiController = new EmojiViewController(emojiView);
        }

        emojiController.refresh();
    }

    private void showColorFontTab() {
        // Just initialized at the first time.
        if (colorFontController == null) {
            colorFontController = new ColorFontViewController(colorFontView);
        }

        colorFontController.refresh();
    }

    private void showDouTuTab() {
        if (douTuController == null) {
            douTuController = new DouTuViewController(douTuView);
        }

        douTuController.refresh();
    }

    public void hideEmojiViews() {
        if (emojiController != null) {
            emojiController.release();
        }

        if(emojiController != null) {
            emojiController.release();
        }
    }
}
