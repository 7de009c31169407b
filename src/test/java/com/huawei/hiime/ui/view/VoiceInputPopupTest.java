package com.huawei.hiime.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;

import com.huawei.hiime.Start;
import com.iflytek.business.speech.SpeechServiceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * Voice input from the voice key: the popup shows when the speech engine is ready and what was said goes to the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceInputPopupTest {
    @Test
    public void whatIsSaidAfterTheVoiceKeyGoesToTheEditor() {
        Start.Session session = Start.startIme();
        // Set before the voice key is pressed, so the first recognition gives 你好.
        SpeechServiceUtil.hear("你好");

        Start.press(session, -130);
        // Runs the main looper for 200 ms so the popup can show and the heard words can reach the
        // editor.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The latest popup must be the voice popup itself, so any popup opened after it fails this
        // check.
        assertTrue(shown instanceof VoiceInputPopup);
        assertTrue(shown.isShowing());
        assertEquals("你好", session.editor.getText().toString());
        // The recognition that follows hears nothing: it ends quietly.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
