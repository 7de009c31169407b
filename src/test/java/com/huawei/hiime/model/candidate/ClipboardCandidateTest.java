package com.huawei.hiime.model.candidate;

import static org.junit.Assert.assertEquals;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;

import com.huawei.hiime.R;
import com.huawei.hiime.Start;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.CandidateWordParam;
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
        session.editor.setSelection(6);
        ClipboardManager clipboard = (ClipboardManager) session.ime.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "copied words"));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        // The keyboard hides and shows again on the same editor, as when the user comes back to it
        // (Start has no helper for this: the system's steps are written here).
        InputMethod method = (InputMethod) session.ime.onCreateInputMethodInterface();
        method.hideSoftInput(0, null);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        EditorInfo info = new EditorInfo();
        info.packageName = session.editor.getContext().getPackageName();
        method.restartInput(session.editor.onCreateInputConnection(info), info);
        method.showSoftInput(InputMethod.SHOW_EXPLICIT, null);
        // The candidates are gathered on a worker thread: wait for them.
        HorizontalCandidateView bar = (HorizontalCandidateView) session.ime.getRootKeyboardView()
            .findViewById(R.id.candidates);
        for (int i = 0; i < 50 && bar.getSuggestions().isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        CandidateWord word = bar.getSuggestions().get(0);
        assertEquals("copied words", word.getText().toString());

        // Touch the middle of the drawn word, let the screen draw a frame, then lift the finger.
        CandidateWordParam drawn = word.getParam();
        float x = (drawn.getKeyWidth() + drawn.getYOffset()) / 2f - bar.getScrollX();
        float y = bar.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        assertEquals("hello copied words", session.editor.getText().toString());
    }
}
