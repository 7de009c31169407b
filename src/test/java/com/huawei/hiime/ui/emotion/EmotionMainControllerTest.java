package com.huawei.hiime.ui.emotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.TabWidget;
import android.widget.TextView;

import com.huawei.hiime.R;
import com.huawei.hiime.Start;
import com.huawei.hiime.ui.view.SymbolGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The emotion panel opened from the candidate bar: its tabs, and an item touched on each of them.
 */
@RunWith(RobolectricTestRunner.class)
public class EmotionMainControllerTest {
    @Test
    public void emotionPanelShowsItsTabsAndAnEmojiTouchedReachesTheEditor() {
        Start.Session session = startChat();

        View root = session.ime.getRootKeyboardView();
        root.findViewById(R.id.candidate_emoji).performClick();
        // Opening the panel posts work to the main thread, which has to run before the panel can
        // be inspected.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View panel = root.findViewById(R.id.emoticon_tab_host_root);
        assertTrue(panel.isShown());
        TabWidget tabs = panel.findViewById(android.R.id.tabs);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Hidden tabs are skipped, so the list holds only the tabs offered in this editor.
            if (tabs.getChildTabViewAt(i).getVisibility() == View.VISIBLE) {
                shown.add(((TextView) tabs.getChildTabViewAt(i)).getText().toString());
            }
        }
        assertEquals("[表情, 颜文字, 斗图, 彩字]", shown.toString());

        touchFirstItemOfFirstCategory(panel.findViewById(R.id.emoji_tab_layout));

        // The editor started empty, so it holds exactly the touched emoji.
        assertEquals("😀", session.editor.getText().toString());
        // A touched item closes the panel again.
        assertFalse(panel.isShown());
    }

    @Test
    public void anEmoticonTouchedOnItsTabReachesTheEditor() {
        Start.Session session = Start.startIme();
        View root = session.ime.getRootKeyboardView();
        root.findViewById(R.id.candidate_emoji).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View panel = root.findViewById(R.id.emoticon_tab_host_root);
        ((TabWidget) panel.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        touchFirstItemOfFirstCategory(panel.findViewById(R.id.emoticon_tab_layout));

        assertEquals("(^_^)", session.editor.getText().toString());
        assertFalse(panel.isShown());
    }

    @Test
    public void aMemeAndAColourFontTouchedOnTheirTabsReachTheEditorAsPictures() throws Exception {
        Start.Session session = startChat();
        View root = session.ime.getRootKeyboardView();
        root.findViewById(R.id.candidate_emoji).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View panel = root.findViewById(R.id.emoticon_tab_host_root);
        TabWidget tabs = panel.findViewById(android.R.id.tabs);

        // The memes are loaded from the server when their tab first opens; a touched one is downloaded.
        tabs.getChildTabViewAt(2).performClick();
        RecyclerView memes = panel.findViewById(R.id.doutu_recycler_view);
        Start.await(() -> memes.getAdapter() != null && memes.getAdapter().getItemCount() > 0);
        // The adapter is filled, but its rows exist only after the main looper has run.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        memes.getChildAt(0).performClick();
        Start.await(() -> session.editor.getText().toString().endsWith(".gif"));
        String text = session.editor.getText().toString();
        assertTrue(text, text.endsWith("/HuabanInput/doutu/haha.gif"));

        // With nothing typed, the colour fonts show the tab's name.
        tabs.getChildTabViewAt(3).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ((RecyclerView) panel.findViewById(R.id.color_font_recycler_view)).getChildAt(0).performClick();
        // Only the part added after the meme's path is checked for the colour font picture.
        int before = text.length();
        Start.await(() -> session.editor.getText().toString().substring(before).endsWith(".gif"));
        // From here on, text holds only the newly committed colour font path.
        text = session.editor.getText().toString().substring(text.length());
        assertTrue(text, text.contains("/HuabanInput/FounderColorFont/image/") && text.endsWith(".gif"));
    }

    /** The memes and colour fonts tabs are for the chat app's editor: the system starts input there. */
    private static Start.Session startChat() {
        Start.Session session = Start.startIme();
        EditorInfo chat = new EditorInfo();
        chat.packageName = "com.tencent.mm";
        ((InputMethod) session.ime.onCreateInputMethodInterface())
            .startInput(session.editor.onCreateInputConnection(chat), chat);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return session;
    }

    /** Opens the first category after the recent ones on the tab's navigation, then touches its first item. */
    private static void touchFirstItemOfFirstCategory(View tab) {
        ((ViewGroup) ((ViewGroup) tab.findViewById(R.id.emoticon_tab_horizontal_scroll_view)).getChildAt(0))
            .getChildAt(1).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ViewPager pager = tab.findViewById(R.id.view_pager);
        SymbolGridView page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The shown page is the child whose left edge matches the pager's scroll. If none
            // matches, page stays null.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                page = (SymbolGridView) pager.getChildAt(i);
            }
        }
        long down = SystemClock.uptimeMillis();
        // A down and an up at (10, 10), 50 ms apart, make a tap on the top-left cell of the grid.
        page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
}
