package com.huawei.hiime.activity.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.huawei.hiime.R;
import com.huawei.hiime.Start;
import com.huawei.hiime.activity.SettingsScreens;
import com.huawei.hiime.manager.UpdateDictManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * The cell dictionaries, reached from the dictionary settings: the categories the server offers,
 * and one dictionary downloaded for the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class DictActivityTest {
    @Test
    public void serverCategoriesListedAndADownloadedDictionaryGoesToTheEngine() throws Exception {
        PreferenceFragment dict = SettingsScreens.open(Start.startSettings(), "dict_setting");
        SettingsScreens.tap(dict, "cell_dict_setting");
        DictActivity activity = SettingsScreens.next(DictActivity.class);
        RecyclerView cloud = activity.findViewById(R.id.cell_dict_list);
        // The categories come from the local server off the main thread. The list has two rows
        // only once they are bound.
        Start.await(() -> cloud.getChildCount() == 2);
        assertEquals("地名", text(cloud, 0, R.id.cell_dict_name));
        assertEquals("美食", text(cloud, 1, R.id.cell_dict_name));

        // Clicking a category replaces the rows with its sub-dictionaries, so row 0 then shows the
        // first of them.
        cloud.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("川菜", text(cloud, 0, R.id.dict_sub_name));
        cloud.getChildAt(0).findViewById(R.id.download_button).performClick();
        // The download finishes on another thread, and the paths list fills only when the file has
        // been stored.
        Start.await(() -> !UpdateDictManager.getInstance().getDictPaths(0).isEmpty());

        // Runs the screen's posted updates so the downloaded list and the button text are current.
        ShadowLooper.idleMainLooper();
        List<String> paths = UpdateDictManager.getInstance().getDictPaths(0);
        // Exactly one dictionary file, and it holds the downloaded words in UTF-8.
        assertEquals(1, paths.size());
        String words = new String(Files.readAllBytes(new File(paths.get(0)).toPath()), StandardCharsets.UTF_8);
        assertTrue(words, words.contains("回锅肉"));
        RecyclerView downloaded = activity.findViewById(R.id.downloaded_dict_list);
        assertEquals("川菜", text(downloaded, 0, R.id.dict_sub_name));
        assertEquals(activity.getString(R.string.download_complete), text(cloud, 0, R.id.download_button));
    }

    @Test
    public void aDictionaryDownloadedWithTheKeyboardRunningIsOfferedUntilDeleted() throws Exception {
        PreferenceFragment dict = SettingsScreens.open(Start.startSettings(), "dict_setting");
        SettingsScreens.tap(dict, "cell_dict_setting");
        DictActivity activity = SettingsScreens.next(DictActivity.class);
        // The keyboard is started before the download, so the engine is already running when the
        // dictionary arrives.
        Start.Session session = Start.startIme();
        RecyclerView cloud = activity.findViewById(R.id.cell_dict_list);
        RecyclerView downloaded = activity.findViewById(R.id.downloaded_dict_list);
        Start.await(() -> cloud.getChildCount() == 2);
        cloud.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        // Row 1 after expanding is the category's second sub-dictionary.
        cloud.getChildAt(1).findViewById(R.id.download_button).performClick();
        Start.await(() -> downloaded.getChildCount() == 1);
        assertEquals("粤菜", text(downloaded, 0, R.id.dict_sub_name));

        Start.press(session, -120);
        // The engine loads the dictionary on a thread of its own.
        Start.await(() -> Start.offers(session, "shaoe").contains("烧鹅"));
        // Repeated after the wait, so the condition is asserted and not only awaited.
        assertTrue(Start.offers(session, "shaoe").contains("烧鹅"));
        downloaded.getChildAt(0).findViewById(R.id.cell_dict_delete_button).performClick();
        ShadowLooper.idleMainLooper();
        // The row goes away as soon as the looper idles, but the engine drops the words later, so
        // that is awaited.
        assertEquals(0, downloaded.getChildCount());
        Start.await(() -> !Start.offers(session, "shaoe").contains("烧鹅"));
        assertFalse(Start.offers(session, "shaoe").contains("烧鹅"));
    }

    /**
     * Row is an index among the attached child views, not an adapter position. It only matches
     * while every row fits on screen.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
