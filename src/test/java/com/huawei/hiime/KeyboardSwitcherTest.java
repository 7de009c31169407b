package com.huawei.hiime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.huawei.hiime.ui.view.SymbolGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The other keyboards reached from the shown letters keyboard: digits ("123") and symbols ("符"), and the delete key.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardSwitcherTest {
    @Test
    public void digitsTypedOnTheDigitKeyboardReachTheEditorAndBackReturnsToLetters() {
        Start.Session session = Start.startIme();

        // Nothing is composed on this keyboard: each key commits straight to the editor, so "2026"
        // is there with no enter.
        Start.press(session, -118);
        Start.type(session, "2026");
        assertEquals("2026", session.editor.getText().toString());

        // Back on the letters, the word is composed again and only the enter commits it; "hi" gets
        // no capital, since it no longer starts the text.
        Start.press(session, -302);
        Start.type(session, "hi\n");
        assertEquals("2026hi", session.editor.getText().toString());
    }

    @Test
    public void withTheSymbolLockOnThePanelStaysForTheNextSymbolAndWithoutItAPickReturnsToTheLetters() {
        Start.Session session = Start.startIme();

        Start.press(session, -119);
        Start.press(session, -114);
        // Looked up once: the same view is checked as shown and then as hidden below.
        View symbols = session.ime.getRootKeyboardView().findViewById(R.id.symbol_layout);
        touchFirstSymbol(session);
        touchFirstSymbol(session);
        assertEquals("，，", session.editor.getText().toString());
        assertTrue(symbols.isShown());

        // A second press of the same key turns the lock off, so the next pick closes the panel.
        Start.press(session, -114);
        touchFirstSymbol(session);
        assertEquals("，，，", session.editor.getText().toString());
        assertFalse(symbols.isShown());
    }

    @Test
    public void theSymbolPanelShowsTheSymbolSetsTabsAndTheSymbolSetKeyOpensTheSymbolKeyboards() {
        Start.Session session = Start.startIme();

        Start.press(session, -119);
        RecyclerView tabs = session.ime.getCandidateViewContainer().findViewById(R.id.rv_tab);
        assertTrue(tabs.isShown());
        // Fifteen symbol sets; the ninth, picked below, holds the Greek letters.
        assertEquals(15, tabs.getAdapter().getItemCount());
        // The list only binds holders for laid-out positions: scroll first and let the layout run,
        // or the holder lookup below returns null.
        tabs.scrollToPosition(8);
        ShadowLooper.idleMainLooper();
        tabs.findViewHolderForAdapterPosition(8).itemView.performClick();
        ShadowLooper.idleMainLooper();
        touchFirstSymbol(session);
        // The Greek tab's first symbol.
        assertEquals("α", session.editor.getText().toString());

        Start.press(session, -119);
        Start.press(session, -127);
        assertEquals(538972240, session.ime.mKeyboardSwitcher.getCurrentMode());
        Start.press(session, -122);
        assertEquals(540020816, session.ime.mKeyboardSwitcher.getCurrentMode());
    }

    @Test
    public void deleteRemovesTheLastCharacterOfTheEditor() {
        Start.Session session = Start.startIme();
        Start.type(session, "hello ");
        String typed = session.editor.getText().toString();
        // Compared lowercased: the word may come capitalised at the start of the text, and the
        // space commits it without a space of its own.
        assertEquals("hello", typed.toLowerCase());

        Start.press(session, -5);
        // One character gone: from "Hello", "Hell" stays.
        assertEquals(typed.substring(0, 4), session.editor.getText().toString());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void inChineseHeldDeleteFirstShowsItsGuideOnceThenDeletesThePinyin() {
        Start.Session session = Start.startIme();
        // The first Chinese keyboard asks which keyboard to use; this card picks the full
        // keyboard, and the 100 ms let the choice take effect.
        session.ime.getRootKeyboardView().findViewById(R.id.qwerty_card).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Start.type(session, "nihao");

        // The touch deletes one letter; held, the guide shows instead of more deletes.
        Start.hold(session, -5, 600);
        PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(guide.isShowing());
        assertEquals("niha", session.ime.getEditWord().getEditText());
        guide.getContentView().findViewById(R.id.next_step).performClick();
        assertFalse(guide.isShowing());

        // The guide shows only once: this hold deletes on until the pinyin is empty.
        Start.hold(session, -5, 600);
        assertEquals("", session.ime.getEditWord().getEditText());
    }

    /** Touches the first symbol of the panel's shown page; the editor reports its selection as the system does. */
    private static void touchFirstSymbol(Start.Session session) {
        ViewPager pager = session.ime.getRootKeyboardView().findViewById(R.id.view_pager);
        // Each page is tagged with its index, so the shown page is found by the current item.
        SymbolGridView page = pager.findViewWithTag(pager.getCurrentItem());
        long down = SystemClock.uptimeMillis();
        // (10, 10) lies in the grid's first cell.
        page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Without it the input method never learns that the cursor moved past the symbol.
        Start.reportSelection(session);
    }
}
