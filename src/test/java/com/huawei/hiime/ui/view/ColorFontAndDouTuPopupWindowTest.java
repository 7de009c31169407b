package com.huawei.hiime.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.TabWidget;

import com.galvovex.colorfont.tencent.ETImageView;
import com.huawei.hiime.R;
import com.huawei.hiime.Start;
import com.huawei.hiime.manager.DoutuDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * In the chat app's message field, the word being typed is offered above the candidates in the
 * selected colour font, followed by the memes whose keyword it is; touching one sends its picture.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorFontAndDouTuPopupWindowTest {
    private Start.Session session;

    @Test
    public void typedWordInChatIsOfferedAsColourFontAndTouchingItCommitsThePicture() throws Exception {
        startChat();
        Start.press(session, -120);
        Start.type(session, "nihao");

        // Only the colour font item is listed, because this test never opens the memes tab that
        // loads the memes.
        RecyclerView list = popupList(1);
        View preview = list.getChildAt(0);
        // Its first child is the picture drawn in the colour font, not plain text.
        assertTrue(((android.view.ViewGroup) preview).getChildAt(0) instanceof ETImageView);
        preview.performClick();
        // The picture is committed as its file path once it has been made, so the test waits for
        // text ending in .gif.
        Start.await(() -> session.editor.getText().toString().endsWith(".gif"));
        String text = session.editor.getText().toString();
        // Only the folder and the ending are checked; the file name is left open.
        assertTrue(text, text.contains("/HuabanInput/FounderColorFont/image/") && text.endsWith(".gif"));
    }

    @Test
    public void memesWhoseKeywordIsTheComposedWordFollowTheColourFontAndTouchingOneCommitsIt() throws Exception {
        startChat();
        // The memes are loaded when their tab is first opened; then back to the emoji tab and the keyboard.
        View root = session.ime.getRootKeyboardView();
        root.findViewById(R.id.candidate_emoji).performClick();
        TabWidget tabs = root.findViewById(android.R.id.tabs);
        // Tab 2 opens the memes and tab 0 is the emoji tab; these indexes follow the order of the
        // tabs in the widget.
        tabs.getChildTabViewAt(2).performClick();
        // searchByKeyword gives null until the memes are loaded, so this wait makes sure 好的 has
        // memes before anything is typed.
        Start.await(() -> DoutuDataManager.getInstance().searchByKeyword("好的") != null);
        tabs.getChildTabViewAt(0).performClick();
        root.findViewById(R.id.emoji_tab_layout).findViewById(R.id.emoticon_navigation_back).performClick();
        // Lets the switch back to the keyboard finish before keys are pressed.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Start.press(session, -120);
        // 好 is picked with space, then 的 is offered for what is left: together 好的.
        Start.type(session, "haode");
        Start.press(session, 32);

        // Two items: the colour font of 好的 first, then its one meme, which is item 1.
        RecyclerView list = popupList(2);
        list.getChildAt(1).performClick();
        Start.await(() -> session.editor.getText().toString().endsWith(".gif"));
        String text = session.editor.getText().toString();
        assertTrue(text, text.endsWith("/HuabanInput/doutu/zan.gif"));
    }

    /** The system starts input on the chat app's message field, whose options the editor reports. */
    private void startChat() {
        session = Start.startIme();
        session.editor.setImeOptions(1140850694);
        EditorInfo chat = new EditorInfo();
        InputConnection connection = session.editor.onCreateInputConnection(chat);
        // This is set after onCreateInputConnection has filled chat from the editor, so startInput
        // sees the chat app's package together with the editor's options.
        chat.packageName = "com.tencent.mm";
        ((InputMethod) session.ime.onCreateInputMethodInterface()).startInput(connection, chat);
        // Lets the started input be handled on the main thread before the test goes on.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /**
     * The pop-up is a window of its own: found among the shown windows' views once it lists this many items (the
     * pictures are drawn on other threads).
     */
    private static RecyclerView popupList(int items) {
        RecyclerView[] list = new RecyclerView[1];
        Start.await(() -> {
            // Pop-ups are windows of their own, so their views are in the window manager's list of
            // added root views, a hidden field read by reflection.
            for (View view : (List<View>) ReflectionHelpers.getField(ReflectionHelpers.callStaticMethod(
                    WindowManagerGlobal.class, "getInstance"), "mViews")) {
                // Windows not shown are skipped; if several shown windows hold the list, the last
                // one found is kept.
                if (view.isShown() && view.findViewById(R.id.color_font_pop_list) != null) {
                    list[0] = view.findViewById(R.id.color_font_pop_list);
                }
            }
            // Items arrive as their pictures are drawn, so the wait is for the exact count, not
            // just for the list to appear.
            return list[0] != null && list[0].getAdapter().getItemCount() == items;
        });
        // If the wait ends without the condition holding, these asserts show which part failed.
        assertNotNull(list[0]);
        assertEquals(items, list[0].getAdapter().getItemCount());
        return list[0];
    }
}
