package com.huawei.hiime;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
