package com.huawei.hiime.model.candidate;

import static org.junit.Assert.assertEquals;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.huawei.hiime.R;
import com.huawei.hiime.Start;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.ui.view.HorizontalCandidateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Text copied to the system clipboard is offered in the candidate bar when the keyboard shows again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipboardCandidateTest {
    @Test
    public void copiedTextIsOfferedAndTouchingItCommitsIt() throws Exception {
        Start.Session session = Start.startIme();
        session.editor.setText("hello ");
        // The cursor goes after "hello " (6 characters), so the commit lands there, after the
        // existing space.
        session.editor.setSelection(6);
        ClipboardManager clipboard = (ClipboardManager) session.ime.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "copied words"));
        // Lets the clipboard's listeners run before the keyboard comes back.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        // The keyboard hides and shows again on the same editor, as when the user comes back to it.
        Start.refocus(session);
        // The candidates are gathered on a worker thread: wait for them.
        HorizontalCandidateView bar = (HorizontalCandidateView) session.ime.getRootKeyboardView()
            .findViewById(R.id.candidates);
        Start.await(() -> !bar.getSuggestions().isEmpty());
        // The copied text must be the first offer.
        CandidateWord word = bar.getSuggestions().get(0);
        assertEquals("copied words", word.getText().toString());

        Start.touchCandidate(bar, word);

        // "hello " plus "copied words": inserted at the cursor, with no space added.
        assertEquals("hello copied words", session.editor.getText().toString());
    }
}
