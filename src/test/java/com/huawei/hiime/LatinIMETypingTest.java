package com.huawei.hiime;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

        Start.press(session, -1);
        Start.type(session, "hello\n");
        assertEquals("hello", session.editor.getText().toString());
    }

    @Test
    public void pinyinTypedOnTheChineseKeyboardIsCommittedAsTypedWithEnter() {
        Start.Session session = Start.startIme();
        Start.press(session, -120);

        Start.type(session, "nihao\n");
        assertEquals("nihao", session.editor.getText().toString());
        // The language chosen is kept: go back to English for the tests after.
        Start.press(session, -120);
    }

    @Test
    public void pinyinWithSpaceCommitsTheFirstWordOnAPhoneWithoutTheLanguageService() {
        // The host refuses the language service's bind, as a phone without it does (the start's host).
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.huawei.hiai.nlu.service.INLUService");
        Start.Session session = Start.startIme();
        Start.press(session, -120);

        Start.type(session, "jintian ");
        assertEquals("今天", session.editor.getText().toString());
        Start.press(session, -120);
    }
}
