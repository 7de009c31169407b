package com.huawei.hiime.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.hiime.R;
import com.huawei.hiime.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The search panel opened from the candidate bar for the word in the editor: memes from the server
 * and colour fonts, a touched result committed to the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchResultViewControllerTest {
    @Test
    public void searchShowsMemesAndColourFontsAndCommitsTheTouchedOnes() throws Exception {
        Start.Session session = Start.startIme();
        session.editor.setText("哈哈");
        // The cursor after both characters makes "哈哈" the word that is searched for.
        session.editor.setSelection(2);
        View root = session.ime.getRootKeyboardView();
        root.findViewById(R.id.candidate_search).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        View panel = root.findViewById(R.id.search_result_root);
        assertTrue(panel.isShown());
        assertEquals("“哈哈”的搜索结果", ((TextView) panel.findViewById(R.id.search_title)).getText().toString());
        // The two memes whose keywords hold the word; the last page, so no footer.
        RecyclerView memes = panel.findViewById(R.id.search_dou_tu_recycler_view);
        // The memes come from the server: wait for them, then idle so the rows are laid out.
        Start.await(() -> memes.getAdapter() != null && memes.getAdapter().getItemCount() > 0);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(panel.findViewById(R.id.search_doutu_no_data).isShown());
        // Exactly two results, and the no-data view stays hidden.
        assertEquals(2, memes.getAdapter().getItemCount());
        memes.getChildAt(0).performClick();
        Start.await(() -> session.editor.getText().toString().endsWith(".png"));
        String text = session.editor.getText().toString();
        // The picture's path is appended after the word, which stays in the editor.
        assertTrue(text, text.startsWith("哈哈") && text.endsWith("/HuabanInput/doutu/haha.png"));

        panel.findViewById(R.id.search_color_font).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        RecyclerView fonts = panel.findViewById(R.id.search_color_font_recycler_view);
        // Switching to colour fonts hides the memes list.
        assertTrue(fonts.isShown());
        assertFalse(memes.isShown());
        fonts.getChildAt(0).performClick();
        Start.await(() -> session.editor.getText().toString().endsWith(".gif"));
        String after = session.editor.getText().toString();
        // The colour font path follows everything committed before it.
        assertTrue(after, after.startsWith(text) && after.endsWith(".gif"));

        panel.findViewById(R.id.search_result_navigation_back).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(panel.isShown());
        // Going back closes the panel and shows the keyboard again.
        assertTrue(session.ime.getRootKeyboardView().getKeyboardView().isShown());
    }

    @Test
    public void searchWithOnlySpacesInTheEditorAsksForAWordInstead() {
        Start.Session session = Start.startIme();
        // Spaces only count as no word, so the panel stays closed and a hint pops up instead.
        session.editor.setText("  ");
        View root = session.ime.getRootKeyboardView();
        root.findViewById(R.id.candidate_search).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        assertFalse(root.findViewById(R.id.search_result_root).isShown());
        PopupWindow hint = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(hint.isShowing());
        assertEquals("请输入搜索内容", ((TextView) hint.getContentView()).getText().toString());
    }
}
