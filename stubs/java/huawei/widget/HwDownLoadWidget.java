/*
 * Stand-in for huawei.widget.HwDownLoadWidget (outside code not served here): a download button
 * with a progress bar (a) under a text (b). It is idle (idle text, a() puts it there), downloading
 * (a(step) moves the bar and shows the percent) or paused (pause text, b() puts it there).
 */
package huawei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class HwDownLoadWidget extends FrameLayout {
    public ProgressBar a;
    public TextView b;
    private CharSequence idleText = "";
    private CharSequence pauseText = "";

    public HwDownLoadWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        a = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        a.setMax(100);
        b = new TextView(context);
        b.setGravity(Gravity.CENTER);
        addView(a, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(b, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        a();
    }

    public void setIdleText(CharSequence text) {
        idleText = text;
        b.setText(text);
    }

    public void setPauseText(CharSequence text) {
        pauseText = text;
    }

    public void setProgress(int progress) {
        a.setProgress(progress);
    }

    public int getProgress() {
        return a.getProgress();
    }

    /** Moves the bar by step and shows the percent. */
    public void a(int step) {
        a.incrementProgressBy(step);
        a.setVisibility(VISIBLE);
        b.setText(a.getProgress() + "%");
    }

    /** Back to idle: bar hidden, idle text shown. */
    public void a() {
        a.setVisibility(INVISIBLE);
        b.setText(idleText);
    }

    /** Paused: the pause text is shown. */
    public void b() {
        b.setText(pauseText);
    }
}
