package com.huawei.hiime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Typing on the shown keyboard, through LatinIME as the system starts it and the keyboard view reports touches.
 */
@RunWith(RobolectricTestRunner.class)
public class LatinIMETypingTest {
    @Test
    public void lettersTypedOnTheEnglishKeyboardReachTheEditorWithEnter() {
        Start.Session session = Start.startIme();

        Start.type(session, "hello");
        // The word is composed above the keyboard, capitalised at the start of the text, until enter commits it.
        assertEquals("", session.editor.getText().toString());
        assertEquals("Hello", session.ime.getCandidateViewContainer().getSuggestions().get(0).getText());

        Start.type(session, "\n");
        assertEquals("Hello", session.editor.getText().toString());
    }

    @Test
    public void oneShiftPressTurnsTheCapitalAtTheStartOff() {
        Start.Session session = Start.startIme();

        // -1 is the shift key: one press turns the capital at the start off, so "hello" stays
        // lowercase.
        Start.press(session, -1);
        Start.type(session, "hello\n");
        assertEquals("hello", session.editor.getText().toString());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void inChineseTheFirstShiftPressShowsItsGuideOnceAndTheNextPressShifts() {
        Start.Session session = Start.startIme();
        // The first Chinese keyboard asks which keyboard to use.
        session.ime.getRootKeyboardView().findViewById(R.id.qwerty_card).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Start.press(session, -120);

        Start.press(session, -1);
        // The first shift press shows the guide instead of shifting.
        PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(guide.isShowing());
        // The user reads the guide (longer than a long press) before going on.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        guide.getContentView().findViewById(R.id.next_step).performClick();
        assertFalse(guide.isShowing());

        // The guide does not come again: this press shifts as on the English keyboard.
        Start.press(session, -1);
        Start.type(session, "hello\n");
        assertEquals("hello", session.editor.getText().toString());
    }

    @Test
    public void pinyinTypedOnTheChineseKeyboardIsCommittedAsTypedWithEnter() {
        Start.Session session = Start.startIme();
        Start.press(session, -120);

        // Enter commits the pinyin letters themselves, not a Chinese word.
        Start.type(session, "nihao\n");
        assertEquals("nihao", session.editor.getText().toString());
    }

    @Test
    public void pinyinWithSpaceCommitsTheFirstWordOnAPhoneWithoutTheLanguageService() {
        // The host refuses the language service's bind, as a phone without it does (the start's host).
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.huawei.hiai.nlu.service.INLUService");
        Start.Session session = Start.startIme();
        Start.press(session, -120);

        Start.type(session, "jintian ");
        assertEquals("今天", session.editor.getText().toString());
    }

    @Test
    public void theCommaKeyCommitsTheFirstWordWithTheCommaAndTheNextWordStartsAfterIt() {
        // The bind is refused as in the test above, before the keyboard starts.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.huawei.hiai.nlu.service.INLUService");
        Start.Session session = Start.startIme();
        Start.press(session, -120);

        // The full-width comma key commits 你好 together with the comma; the space then commits 我们
        // after it.
        Start.type(session, "nihao，women ");
        assertEquals("你好，我们", session.editor.getText().toString());
    }
}
