package com.huawei.hiime.ui.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.huawei.hiime.R;
import com.huawei.hiime.Start;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.CandidateWordParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The candidate bar above the keyboard: a touched candidate goes to the editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HorizontalCandidateViewTest {
    @Test
    public void touchingAPinyinCandidateCommitsIt() {
        Start.Session session = Start.startIme();
        Start.press(session, -120);
        Start.type(session, "nihao");
        HorizontalCandidateView bar = (HorizontalCandidateView) session.ime.getRootKeyboardView()
            .findViewById(R.id.candidates);
        CandidateWord word = bar.getSuggestions().get(0);
        assertEquals("你好", word.getText().toString());
        assertEquals("", session.editor.getText().toString());

        // The bar finds the touched word while it draws: touch the middle of the drawn word, let the
        // screen draw a frame, then lift the finger.
        CandidateWordParam drawn = word.getParam();
        float x = (drawn.getKeyWidth() + drawn.getYOffset()) / 2f - bar.getScrollX();
        float y = bar.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        assertEquals("你好", session.editor.getText().toString());
    }
}
