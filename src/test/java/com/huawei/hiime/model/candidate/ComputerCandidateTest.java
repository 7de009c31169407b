/*
 * Turns on smart statement input through the settings screen, then types an expression on the
 * input method key by key. It checks that the candidate bar offers the result and that touching it
 * writes the result to the editor. A second case sets the editor text directly and reports the
 * cursor, to check that an expression with no operator before a bracket gets no result.
 */
package com.huawei.hiime.model.candidate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.huawei.hiime.R;
import com.huawei.hiime.Start;
import com.huawei.hiime.activity.SettingsScreens;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.ui.view.HorizontalCandidateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * An arithmetic expression ending in "=" before the cursor is offered with its result in the candidate bar.
 */
@RunWith(RobolectricTestRunner.class)
public class ComputerCandidateTest {
    private Start.Session session;

    @Test
    public void theResultOfTheTypedExpressionIsOfferedAndTouchingItCommitsIt() throws Exception {
        // The user allows what smart input asks for and turns smart statements on in the settings.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CALENDAR);
        SettingsScreens.tap(SettingsScreens.open(Start.startSettings(), "wisdom_assist_setting"),
            "intelligent_statement_input");

        session = Start.startIme();
        // Chinese keyboard, digits "123": 1+2, symbols "符": =, back, back to the letters, space.
        for (int code : new int[] {-120, -118, '1', '+', '2', -119, '=', -301, -302, ' '}) {
            press(code);
        }
        HorizontalCandidateView bar = (HorizontalCandidateView) session.ime.getRootKeyboardView()
            .findViewById(R.id.candidates);
        CandidateWord word = bar.getSuggestions().get(0);
        assertEquals("1+2=3", word.getText().toString());

        Start.touchCandidate(bar, word);
        Start.awaitCandidates();

        // The editor already holds the expression and the typed space, so touching the candidate
        // adds only the result 3 after them rather than the whole text "1+2=3".
        assertEquals("1+2= 3", session.editor.getText().toString());

        // A number next to a bracket without an operator between leaves the expression without a result.
        session.editor.setText("2(3+4)=");
        // Setting text directly bypasses the input method, so the cursor goes after the seventh
        // and last character and the selection is reported by hand.
        session.editor.setSelection(7);
        Start.reportSelection(session);
        Start.awaitCandidates();
        // Here 2 is followed straight by "(", so no candidate containing the expression may
        // appear.
        assertFalse(String.valueOf(bar.getSuggestions()).contains("2(3+4)="));
    }

    /** Touches the key, then reports the editor's new selection to the input method as the system does. */
    private void press(int code) throws InterruptedException {
        Start.press(session, code);
        Start.reportSelection(session);
    }
}
