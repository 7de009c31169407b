/*
 * Starts the input method, types letters through the Start helpers and reads the candidate bar
 * from the keyboard view, then touches a candidate and checks what the editor receives. It covers
 * a pinyin word, the single-character toggle on letters with no one-character match, and an
 * English completion on the default keyboard.
 */
package com.huawei.hiime.ui.view;

import static org.junit.Assert.assertEquals;

import com.huawei.hiime.R;
import com.huawei.hiime.Start;
import com.huawei.hiime.model.bean.CandidateWord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The candidate bar above the keyboard: a touched candidate, a pinyin or English word, goes to the editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HorizontalCandidateViewTest {
    @Test
    public void touchingAPinyinCandidateCommitsIt() {
        Start.Session session = Start.startIme();
        // -120 is the key code the calculator test marks as switching to the Chinese keyboard.
        Start.press(session, -120);
        Start.type(session, "nihao");
        HorizontalCandidateView bar = (HorizontalCandidateView) session.ime.getRootKeyboardView()
            .findViewById(R.id.candidates);
        CandidateWord word = bar.getSuggestions().get(0);
        assertEquals("你好", word.getText().toString());
        // Pinyin stays in composition until a candidate is chosen, so nothing has reached the
        // editor yet.
        assertEquals("", session.editor.getText().toString());

        Start.touchCandidate(bar, word);

        assertEquals("你好", session.editor.getText().toString());
    }

    @Test
    public void theSingleCharacterToggleOnLettersWithNoOneCharacterCandidateEmptiesTheBar() {
        Start.Session session = Start.startIme();
        Start.press(session, -120);
        Start.type(session, "hh");

        session.ime.getRootKeyboardView().findViewById(R.id.toggle_btn).performClick();
        Start.awaitCandidates();

        assertEquals("[]", session.ime.getCandidateViewContainer().getSuggestions().toString());
    }

    @Test
    public void touchingAnEnglishWordOfferedForTheTypedLettersCommitsIt() {
        Start.Session session = Start.startIme();
        Start.type(session, "thank");
        HorizontalCandidateView bar = (HorizontalCandidateView) session.ime.getRootKeyboardView()
            .findViewById(R.id.candidates);
        // The typed letters come first, capitalised at the start of the text; the dictionary word completes them.
        assertEquals("Thank", bar.getSuggestions().get(0).getText().toString());
        CandidateWord word = bar.getSuggestions().get(1);
        assertEquals("Thanks", word.getText().toString());

        Start.touchCandidate(bar, word);

        // The commit replaces the typed letters, so the editor holds only the word and not the
        // typed letters followed by it.
        assertEquals("Thanks", session.editor.getText().toString());
    }
}
