package com.huawei.hiime.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;

import com.huawei.hiime.R;
import com.huawei.hiime.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * Voice input from the voice key: the popup shows when the speech engine is ready and closes on its error.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceInputPopupTest {
    @Test
    public void voiceKeyShowsThePopupThatClosesOnTheRecognizerError() {
        Start.Session session = Start.startIme();

        Start.press(session, -130);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(shown instanceof VoiceInputPopup);
        // No recogniser here: the recognition ends in an error, the popup closes and says so.
        assertFalse(shown.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.voice_service_unavailable),
            ShadowToast.getTextOfLatestToast());
        assertTrue(session.ime.getRootKeyboardView().getKeyboardView().isShown());
    }
}
