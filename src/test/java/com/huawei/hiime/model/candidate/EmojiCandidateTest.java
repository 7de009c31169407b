package com.huawei.hiime.model.candidate;

import static org.junit.Assert.assertEquals;

import com.huawei.hiime.R;
import com.huawei.hiime.Start;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.ui.view.HorizontalCandidateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * With an emoji's name before the cursor, the Chinese keyboard offers the emoji in the candidate bar.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiCandidateTest {
    @Test
    public void theEmojiOfTheNameBeforeTheCursorIsOfferedAndTouchingItCommitsIt() throws Exception {
        Start.Session session = Start.startIme();
        Start.press(session, -120);
        // The field holds a text ending in 微笑; the user puts the cursor behind it.
        session.editor.setText("今天微笑");
        // 4 is the length of "今天微笑", so the cursor sits at its end.
        session.editor.setSelection(4);
        // Reported so the keyboard reads the text before the new cursor.
        Start.reportSelection(session);
        HorizontalCandidateView bar = (HorizontalCandidateView) session.ime.getRootKeyboardView()
            .findViewById(R.id.candidates);
        // The emoji follows the first of the words offered after any text.
        CandidateWord word = bar.getSuggestions().get(1);
        assertEquals("😊", word.getDisplayText().toString());

        Start.touchCandidate(bar, word);

        // The emoji is appended at the cursor, and the name before it stays.
        assertEquals("今天微笑😊", session.editor.getText().toString());
    }
}
