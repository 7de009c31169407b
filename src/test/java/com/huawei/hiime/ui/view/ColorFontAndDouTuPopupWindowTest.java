package com.huawei.hiime.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.TabWidget;

import com.galvovex.colorfont.tencent.ETImageView;
import com.huawei.hiime.R;
import com.huawei.hiime.Start;

import org.junit.After;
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

    /** The pinyin still composed is sent with enter, and the keyboard goes back to English. */
    @After
    public void backToEnglish() {
        Start.press(session, 10);
        Start.press(session, -120);
    }

    @Test
    public void typedWordInChatIsOfferedAsColourFontAndTouchingItCommitsThePicture() throws Exception {
        startChat();
        Start.press(session, -120);
        Start.type(session, "nihao");
        settle();

        RecyclerView list = popupList();
        assertEquals(1, list.getAdapter().getItemCount());
        View preview = list.getChildAt(0);
        assertTrue(((android.view.ViewGroup) preview).getChildAt(0) instanceof ETImageView);
        preview.performClick();
        settle();
        String text = session.editor.getText().toString();
        assertTrue(text, text.contains("/HuabanInput/FounderColorFont/image/") && text.endsWith(".gif"));
    }

    @Test
    public void memesWhoseKeywordIsTheComposedWordFollowTheColourFontAndTouchingOneCommitsIt() throws Exception {
        startChat();
        // The memes are loaded when their tab is first opened; then back to the emoji tab and the keyboard.
        View root = session.ime.getRootKeyboardView();
        root.findViewById(R.id.candidate_emoji).performClick();
        TabWidget tabs = root.findViewById(android.R.id.tabs);
        tabs.getChildTabViewAt(2).performClick();
        tabs.getChildTabViewAt(0).performClick();
        root.findViewById(R.id.emoji_tab_layout).findViewById(R.id.emoticon_navigation_back).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Start.press(session, -120);
        // 好 is picked with space, then 的 is offered for what is left: together 好的.
        Start.type(session, "haode");
        Start.press(session, 32);
        settle();

        RecyclerView list = popupList();
        assertEquals(2, list.getAdapter().getItemCount());
        list.getChildAt(1).performClick();
        settle();
        String text = session.editor.getText().toString();
        assertTrue(text, text.endsWith("/HuabanInput/doutu/zan.gif"));
    }

    /** The system starts input on the chat app's message field, whose options the editor reports. */
    private void startChat() {
        session = Start.startIme();
        session.editor.setImeOptions(1140850694);
        EditorInfo chat = new EditorInfo();
        InputConnection connection = session.editor.onCreateInputConnection(chat);
        chat.packageName = "com.tencent.mm";
        ((InputMethod) session.ime.onCreateInputMethodInterface()).startInput(connection, chat);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** The pop-up is a window of its own: found among the shown windows' views. */
    private static RecyclerView popupList() throws Exception {
        RecyclerView list = null;
        for (View view : (List<View>) ReflectionHelpers.getField(ReflectionHelpers.callStaticMethod(
                Class.forName("android.view.WindowManagerGlobal"), "getInstance"), "mViews")) {
            if (view.isShown() && view.findViewById(R.id.color_font_pop_list) != null) {
                list = view.findViewById(R.id.color_font_pop_list);
            }
        }
        assertNotNull(list);
        return list;
    }

    /** The picture is drawn on another thread. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }
}
