package com.huawei.hiime.model.candidate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.hiime.R;
import com.huawei.hiime.Start;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.ui.view.HorizontalCandidateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * A word picked twice in a row is offered again to continue the input.
 */
@RunWith(RobolectricTestRunner.class)
public class ContinueInputCandidateTest {
    private Start.Session session;

    @Test
    public void aWordPickedTwiceIsOfferedAgainAndTouchingItCommitsItOnTheSameKeyboard() throws Exception {
        session = Start.startIme();
        press(-120);
        HorizontalCandidateView bar = (HorizontalCandidateView) session.ime.getRootKeyboardView()
            .findViewById(R.id.candidates);
        // Two rounds of typing nihao and taking the first offer commit 你好 twice.
        for (int i = 0; i < 2; i++) {
            for (char c : "nihao".toCharArray()) {
                press(c);
            }
            Start.touchCandidate(bar, bar.getSuggestions().get(0));
            // Reported so the next round starts from the new cursor.
            Start.reportSelection(session);
        }
        CandidateWord again = bar.getSuggestions().get(0);
        assertEquals("你好", again.getText().toString());

        Start.touchCandidate(bar, again);
        Start.reportSelection(session);

        // Three times 你好: two typed rounds and one taken from the continuation offer.
        assertEquals("你好你好你好", session.editor.getText().toString());
        // Taking the continuation offer must not switch away from the full-letter pinyin keyboard.
        assertTrue(session.ime.getKeyboardSwitcher().isQwertyPinyin());
    }

    /** Touches the key, then reports the editor's new selection to the input method as the system does. */
    private void press(int code) throws InterruptedException {
        Start.press(session, code);
        Start.reportSelection(session);
    }
}
