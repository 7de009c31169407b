package com.huawei.hiime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.widget.ListView;

import com.huawei.hiime.activity.SmartSettingActivity;
import com.huawei.hiime.activity.SubSettingActivity;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.ui.view.CustomKeyboardView;
import com.huawei.hiime.ui.view.HorizontalCandidateView;
import com.huawei.hiime.ui.view.KeyboardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Input on the shown keyboards: the English word committed by space, the nine-key pinyin and the
 * handwriting and stroke keyboards chosen in the switch list above the language key, a character written by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class LatinIMEInputTest {
    @Test
    public void spaceCommitsTheComposedEnglishWord() {
        Start.Session session = Start.startIme();

        // The dictionary offers Thanks too, after the letters as typed.
        Start.type(session, "thank");
        assertEquals("", session.editor.getText().toString());
        // Code 32 is the space key, as ' ' typed.
        Start.press(session, 32);
        // Space takes the first candidate; the automatic space waits for a punctuation mark.
        assertEquals("Thank", session.editor.getText().toString());
        // The candidate bar empties once the word is committed.
        assertTrue(session.ime.getCandidateViewContainer().getSuggestions().isEmpty());
    }

    @Test
    public void aLetterHeldDownOffersItsSymbolAndLiftingCommitsIt() {
        Start.Session session = Start.startIme();

        KeyboardView view = session.ime.getRootKeyboardView().getKeyboardView();
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            // Only the key whose first code is 'q' is held; every other key is passed over.
            if (key.codes[0] == 'q') {
                float x = key.x + key.width / 2f;
                float y = key.y + key.height / 2f;
                long down = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
                // 1000 ms is long enough for the key's popup to open before the finger lifts.
                ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
                // The up event's time matches the clock moved above, so the view sees a 1000 ms
                // hold.
                view.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, x, y, 0));
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
        }
        // The q key offers 1 and q with 1 chosen; lifting commits 1 instead of composing q.
        assertEquals("1", session.editor.getText().toString());
        assertTrue(session.ime.getCandidateViewContainer().getSuggestions().isEmpty());
    }

    @Test
    public void nineKeyPinyinChosenAboveTheLanguageKeyTakesDigitsAndCommitsWithEnter() {
        Start.Session session = Start.startIme();
        // The language key leads to the Chinese keyboard, whose switch list offers the nine keys.
        Start.press(session, -120);

        pickInSwitchList(session, R.string.switch_popup_chinese_9key);
        assertTrue(session.ime.getKeyboardSwitcher().isNineKeyPinyin());

        // Nothing reaches the editor while the digits are composed; enter then commits the digits
        // as typed.
        Start.type(session, "64426");
        assertEquals("", session.editor.getText().toString());
        Start.press(session, 10);
        assertEquals("64426", session.editor.getText().toString());
    }

    @Test
    public void aSymbolHeldAfterAnEnglishWordFollowsTheWord() {
        Start.Session session = Start.startIme();

        Start.type(session, "bye");
        // Held 1000 ms, m gives its symbol, and the "?" joins "Bye" with no space between.
        Start.hold(session, 'm', 1000);
        assertEquals("Bye?", session.editor.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSpaceAndVoiceKeysAreDrawnWithAMark() {
        Start.Session session = Start.startIme();
        CustomKeyboardView view = (CustomKeyboardView) session.ime.getRootKeyboardView().getKeyboardView();
        // Sized to the laid-out view; a zero width or height would make createBitmap throw.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));

        for (int code : new int[] {32, -130}) {
            Keyboard.Key key = view.findKeyByCode(code);
            int middle = key.y + key.height / 2;
            // The middle of the key differs from the key's edge.
            assertNotEquals(drawn.getPixel(key.x + 2, middle), drawn.getPixel(key.x + key.width / 2, middle));
        }
    }

    @Test
    public void theNineKeyPunctuationColumnStandsInTheLeftColumnOfTheKeysAndCommitsItsMark() {
        Start.Session session = Start.startIme();
        Start.press(session, -120);
        pickInSwitchList(session, R.string.switch_popup_chinese_9key);
        // The window is laid out first, so the window positions read below are real.
        Start.layOut(session.ime.getWindow().getWindow().getDecorView());

        CustomKeyboardView keys = (CustomKeyboardView) session.ime.getRootKeyboardView().getKeyboardView();
        ListView column = (ListView) session.ime.getRootKeyboardView().findViewById(R.id.candidatesVert);
        int[] keysAt = new int[2];
        keys.getLocationInWindow(keysAt);
        int[] columnAt = new int[2];
        column.getLocationInWindow(columnAt);
        // Left of the first key of the top row, above the bottom row.
        assertTrue(columnAt[1] >= keysAt[1]);
        // The -108 key's x is relative to the keyboard view, so the view's own position is added.
        assertTrue(columnAt[0] + column.getWidth() <= keysAt[0] + keys.findKeyByCode(-108).x);
        // The -119 key stands in the bottom row; its y is relative to the keyboard view as well.
        assertTrue(columnAt[1] + column.getHeight() <= keysAt[1] + keys.findKeyByCode(-119).y);

        // The column's first row commits the full-width comma.
        column.performItemClick(column.getChildAt(0), 0, 0);
        assertEquals("，", session.editor.getText().toString());
    }

    @Test
    public void nineKeyDigitsOfferTheWordTypedOnThemAndSpaceCommitsIt() {
        // The host refuses the language service's bind, as a phone without it does (the start's host).
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.huawei.hiai.nlu.service.INLUService");
        Start.Session session = Start.startIme();
        Start.press(session, -120);
        pickInSwitchList(session, R.string.switch_popup_chinese_9key);

        // jin tian on the nine keys
        Start.type(session, "5468426");
        // Checked on the bar before space, so a wrong first word fails here and not in the editor.
        assertEquals("今天", session.ime.getCandidateViewContainer().getSuggestions().get(0).getText().toString());
        Start.press(session, 32);
        assertEquals("今天", session.editor.getText().toString());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void theFirstChineseKeyboardAsksForTheKeyboardAndTheNineKeyCardPicksIt() {
        Start.Session session = Start.startIme();
        View nineKeys = session.ime.getRootKeyboardView().findViewById(R.id.nine_keys_card);
        assertTrue(nineKeys.isShown());
        // Until a keyboard is picked, the keys themselves are hidden.
        assertFalse(session.ime.getInputViewContainer().isShown());

        nineKeys.performClick();
        assertTrue(session.ime.getKeyboardSwitcher().isNineKeyPinyin());
        assertTrue(session.ime.getInputViewContainer().isShown());
    }

    @Test
    public void handwritingEnabledInTheKeyboardSettingsOpensFromTheSwitchList() throws Exception {
        Start.Session session = startOnTheHandwritingKeyboard();
        assertTrue(session.ime.getKeyboardSwitcher().isHandWriteKeyboard());
        assertTrue(session.ime.isHandViewShown());
    }

    @Test
    public void strokesWrittenOnTheHandwritingPadAreOfferedAndTouchingTheCandidateCommitsIt() throws Exception {
        Start.Session session = startOnTheHandwritingKeyboard();
        View pad = session.ime.getRootKeyboardView().findViewById(R.id.hand_write_view);

        // A horizontal stroke, then a vertical one through it; the recogniser waits a moment for more strokes.
        stroke(pad, 20, 60, 120, 62);
        stroke(pad, 70, 20, 71, 110);
        // 1000 ms lets the recogniser's wait pass and the candidates arrive.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        HorizontalCandidateView bar = (HorizontalCandidateView) session.ime.getRootKeyboardView()
            .findViewById(R.id.candidates);
        CandidateWord word = bar.getSuggestions().get(0);
        assertEquals("十", word.getText().toString());
        assertEquals("十", session.editor.getText().toString());
        // The first candidate is already in the editor, as composing text from offset 0.
        assertEquals(0, BaseInputConnection.getComposingSpanStart(session.editor.getText()));

        Start.touchCandidate(bar, word);

        assertEquals("十", session.editor.getText().toString());
        // -1: no composing span is left, so the character is committed.
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(session.editor.getText()));
    }

    @Test
    public void aCharacterWrittenAfterAnotherOneKeepsTheFirst() throws Exception {
        Start.Session session = startOnTheHandwritingKeyboard();
        View pad = session.ime.getRootKeyboardView().findViewById(R.id.hand_write_view);

        // Three horizontal strokes at y 20, 60 and 100 make one character, 三.
        for (int y = 20; y <= 100; y += 40) {
            stroke(pad, 20, y, 120, y + 2);
        }
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // Two strokes after the wait start a second character: 二 follows 三.
        stroke(pad, 20, 40, 120, 42);
        stroke(pad, 20, 90, 120, 92);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);

        assertEquals("三二", session.editor.getText().toString());
    }

    @Test
    public void strokeChosenAboveTheLanguageKeyShowsTheStrokeKeyboard() throws Exception {
        enableKeyboard("chinese_stroke");
        Start.Session session = Start.startIme();
        Start.press(session, -120);

        pickInSwitchList(session, R.string.switch_popup_chinese_stroke);
        assertTrue(session.ime.getKeyboardSwitcher().isStrokeMode());
        CustomKeyboardView view = (CustomKeyboardView) session.ime.getRootKeyboardView().getKeyboardView();
        assertEquals("一", view.findKeyByCode(49).label.toString());
        // Drawing the stroke keyboard must not throw; nothing is asserted about its pixels.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));

        Start.press(session, -120);
        // The setting is written back to off through the settings store, after the language key
        // has left the stroke keyboard.
        Settings.getInstance().getSettingDao().putBoolean("chinese_stroke", false);
    }

    /** Turns handwriting on in the keyboard settings and picks it in the switch list of a keyboard started then. */
    private static Start.Session startOnTheHandwritingKeyboard() throws Exception {
        enableKeyboard("hand_write");
        // The keyboard reads the enabled keyboards when it starts.
        Start.Session session = Start.startIme();
        pickInSwitchList(session, R.string.switch_popup_chinese_hand_writing);
        return session;
    }

    /** Turns this keyboard on in the keyboard settings, as the user does. */
    private static void enableKeyboard(String key) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SmartSettingActivity settings = Start.startSettings();
        // This row opens the sub-settings as a new activity, taken from the next started intent
        // below.
        click((PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.fragment), "keyboard_setting");
        SubSettingActivity sub = Robolectric.buildActivity(SubSettingActivity.class,
            shadowOf(app).getNextStartedActivity()).setup().get();
        click((PreferenceFragment) sub.getFragmentManager().findFragmentById(android.R.id.content), key);
    }

    /** Draws one straight stroke on the pad as a finger does: down, a few moves, up. */
    private static void stroke(View pad, float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves at 10 ms steps, each a fifth of the way: from x 20 to 120, x goes 40, 60,
            // 80, 100, 120.
            pad.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        // Up at 60 ms, after the last move at 50.
        pad.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, x1, y1, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static void click(PreferenceFragment fragment, String key) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compared by identity with the screen's own preference; if no row matches, nothing is
            // clicked and nothing fails.
            if (list.getAdapter().getItem(i) == fragment.findPreference(key)) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
            }
        }
    }

    private static void pickInSwitchList(Start.Session session, int title) {
        Start.pickInSwitchList(session, RuntimeEnvironment.getApplication().getString(title));
    }
}
