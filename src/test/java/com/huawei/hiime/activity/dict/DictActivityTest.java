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
import com.huawei.hiime.model.bean.CandidateWord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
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
        SettingsScreens.await(() -> cloud.getChildCount() == 2);
        assertEquals("地名", text(cloud, 0, R.id.cell_dict_name));
        assertEquals("美食", text(cloud, 1, R.id.cell_dict_name));

        cloud.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("川菜", text(cloud, 0, R.id.dict_sub_name));
        cloud.getChildAt(0).findViewById(R.id.download_button).performClick();
        SettingsScreens.await(() -> !UpdateDictManager.getInstance().getDictPaths(0).isEmpty());

        ShadowLooper.idleMainLooper();
        List<String> paths = UpdateDictManager.getInstance().getDictPaths(0);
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
        Start.Session session = Start.startIme();
        RecyclerView cloud = activity.findViewById(R.id.cell_dict_list);
        RecyclerView downloaded = activity.findViewById(R.id.downloaded_dict_list);
        SettingsScreens.await(() -> cloud.getChildCount() == 2);
        cloud.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        cloud.getChildAt(1).findViewById(R.id.download_button).performClick();
        SettingsScreens.await(() -> downloaded.getChildCount() == 1);
        assertEquals("粤菜", text(downloaded, 0, R.id.dict_sub_name));

        Start.press(session, -120);
        assertTrue(offers(session, "shaoe").contains("烧鹅"));
        downloaded.getChildAt(0).findViewById(R.id.cell_dict_delete_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, downloaded.getChildCount());
        assertFalse(offers(session, "shaoe").contains("烧鹅"));
        Start.press(session, -120);
    }

    /** Types the pinyin and returns the words offered for it, then deletes it again. */
    private static List<String> offers(Start.Session session, String pinyin) throws InterruptedException {
        Start.awaitCandidates();
        Start.type(session, pinyin);
        Start.awaitCandidates();
        List<String> words = new ArrayList<>();
        for (CandidateWord word : session.ime.getCandidateViewContainer().getSuggestions()) {
            words.add(word.getText().toString());
        }
        for (int i = 0; i < pinyin.length(); i++) {
            Start.press(session, -5);
        }
        return words;
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
