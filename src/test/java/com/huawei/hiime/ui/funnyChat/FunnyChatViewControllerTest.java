package com.huawei.hiime.ui.funnyChat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.hiime.R;
import com.huawei.hiime.Start;
import com.huawei.hiime.manager.FunnyChatDataManager;
import com.huawei.hiime.model.bean.quliao.FunnyChatCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The funny chat panel opened from the candidate bar: its categories, and a phrase touched on it.
 */
@RunWith(RobolectricTestRunner.class)
public class FunnyChatViewControllerTest {
    @Test
    public void funnyChatPanelShowsItsCategoriesAndAPhraseTouchedReachesTheEditor() {
        Start.Session session = Start.startIme();

        View root = session.ime.getRootKeyboardView();
        root.findViewById(R.id.fun_chat).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View panel = root.findViewById(R.id.funny_chat_root);
        assertTrue(panel.isShown());

        // The tabs are the categories loaded from the bundled file (or the newer ones the server sent).
        ViewGroup tabs = panel.findViewById(R.id.scroll_linear_layout);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Only TextView children count as tabs; any other child in the row is left out.
            if (tabs.getChildAt(i) instanceof TextView) {
                shown.add(((TextView) tabs.getChildAt(i)).getText().toString());
            }
        }
        List<String> loaded = new ArrayList<>();
        for (FunnyChatCategory category : FunnyChatDataManager.getInstance().getCategories()) {
            loaded.add(category.getName());
        }
        // The tabs follow the manager's categories in the same order, whichever source they were
        // loaded from.
        assertEquals(loaded, shown);
        assertEquals("问候", shown.get(0));

        RecyclerView bunches = panel.findViewById(R.id.funny_chat_recycler_view);
        View first = bunches.getChildAt(0);
        // The item shows the bunch's name, but touching it commits a phrase. That is why the
        // editor check below uses startsWith.
        assertEquals("早安", ((TextView) first.findViewById(R.id.funny_chat_item)).getText().toString());
        first.performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(session.editor.getText().toString().startsWith("早上好，今天也要元气满满"));
    }
}
