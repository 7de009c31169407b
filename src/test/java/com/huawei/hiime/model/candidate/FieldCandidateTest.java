package com.huawei.hiime.model.candidate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;

import com.huawei.hiime.R;
import com.huawei.hiime.Start;
import com.huawei.hiime.ui.view.HorizontalCandidateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Calendar;

/**
 * A field offers the words that fit its kind and the text it holds (common password signs, hosts of an address, the
 * date after a year); touching one adds it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FieldCandidateTest {
    @Test
    public void aPasswordFieldOffersTheCommonPasswordSignsAndTouchingOneAddsIt() throws Exception {
        // Some text before the cursor, yet the signs are offered anyway.
        Start.Session session = focus(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, "ab");
        HorizontalCandidateView bar = session.ime.getCandidateViewContainer().getCurrentShowCandidateView();
        // The order matters: the touch below takes index 0, which adds "@".
        assertEquals("[@, _, ., 123, !, #]", Arrays.toString(texts(bar)));

        Start.touchCandidate(bar, bar.getSuggestions().get(0));

        assertEquals("ab@", session.editor.getText().toString());
    }

    @Test
    public void anAddressFieldOffersHostsAfterWwwAndTouchingOneAddsIt() throws Exception {
        Start.Session session = focus(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, "www.");
        HorizontalCandidateView bar = session.ime.getCandidateViewContainer().getCurrentShowCandidateView();
        // The order matters: the touch below takes the first host.
        assertEquals("[baidu.com, qq.com, 163.com, sina.com.cn]", Arrays.toString(texts(bar)));

        Start.touchCandidate(bar, bar.getSuggestions().get(0));

        assertEquals("www.baidu.com", session.editor.getText().toString());
    }

    @Test
    public void aYearOnTheChineseKeyboardOffersTodayAndTheMonthsAndTouchingOneAddsIt() throws Exception {
        // This host has no language service to bind (the date just committed is handed to it).
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.huawei.hiai.nlu.service.INLUService");
        Start.Session session = Start.startIme();
        Start.press(session, -120);
        // A year followed by 年, typed on the keyboard the key above brought up.
        focus(session, InputType.TYPE_CLASS_TEXT, "2026年");
        HorizontalCandidateView bar = session.ime.getCandidateViewContainer().getCurrentShowCandidateView();
        // Today comes from the device clock, so the expected text is built at run time.
        // Calendar.MONTH counts from 0, hence the +1: MONTH 2 is the third month.
        Calendar now = Calendar.getInstance();
        String today = session.ime.getString(R.string.date_format, now.get(Calendar.MONTH) + 1,
            now.get(Calendar.DAY_OF_MONTH));
        // Today first, then the twelve months. Only the first 13 offers are compared.
        assertEquals(Arrays.asList(today, "1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月"),
            Arrays.asList(texts(bar)).subList(0, 13));

        Start.touchCandidate(bar, bar.getSuggestions().get(0));

        // The date is appended right after 年, with no space.
        assertEquals("2026年" + today, session.editor.getText().toString());
    }

    /**
     * The user comes back to a field of this type holding this text, the cursor at its end: the keyboard hides and
     * shows again on it.
     */
    private static Start.Session focus(int inputType, String text) throws InterruptedException {
        return focus(Start.startIme(), inputType, text);
    }

    private static Start.Session focus(Start.Session session, int inputType, String text) throws InterruptedException {
        // The type is set before the text. The keyboard reads both only when refocus shows it
        // again.
        session.editor.setInputType(inputType);
        session.editor.setText(text);
        session.editor.setSelection(text.length());
        Start.refocus(session);
        // The offers are gathered asynchronously after the refocus.
        Start.awaitCandidates();
        return session;
    }

    /**
     * The texts in bar order, the same order the touches index into.
     */
    private static String[] texts(HorizontalCandidateView bar) {
        String[] texts = new String[bar.getSuggestions().size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = bar.getSuggestions().get(i).getText().toString();
        }
        return texts;
    }
}
