/*
 * Collects the text around the cursor and reports it, with any dialog text, through one
 * onTextExtracted callback on the thread running run. run hands a GetEditTextRunnable to the fixed
 * pool with itself as text listener, then blocks on a one-count latch for at most 800 ms. Each
 * listener callback stores its result and counts the latch down, so the first callback to arrive
 * releases the wait; on timeout the fields keep whatever was already set, starting from empty
 * strings and a null dialog.
 */
package com.huawei.hiime.ime.task;

import android.view.inputmethod.InputConnection;

import com.huawei.hiime.TaskExecutor;
import com.huawei.hiime.model.out.contentsensor.ContentSensorWrapper;
import com.huawei.hiime.model.out.contentsensor.DialogText;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.Logger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * text extraction task => worker
 */
public class TextExtractionRunnable extends BaseRunnable
    implements GetTextListener, ContentSensorWrapper.IContentSensorListener
{
    /**
     * Shared by all instances, so each task gets a distinct, increasing id starting at 1.
     */
    private static AtomicInteger idCounter = new AtomicInteger();

    private InputConnection inputConnection;

    private TextExtractionListener listener;

    /**
     * The "" defaults mean a timed-out extraction reports empty strings rather than null.
     */
    private String textBefore = "";

    private String textAfter = "";

    private DialogText dialogText;

    private CountDownLatch latch;

    private long startTime;

    public TextExtractionRunnable(InputConnection inputConnection, boolean shouldReturnDialog,
        TextExtractionListener listener) {
        super(idCounter.incrementAndGet());
        this.inputConnection = inputConnection;
        this.listener = listener;
        this.latch = new CountDownLatch(1);
    }

    @Override
    public void run() {
        this.startTime = System.currentTimeMillis();
        TaskExecutor.getInstance().executeFixed(new GetEditTextRunnable(this.inputConnection, this));
        try {
            // The await result, false on timeout, is only logged; the listener is called in both
            // cases.
            Logger.debug("TextExtractionRunnable", "text extraction await ret : " + this.latch.await(800L, TimeUnit.MILLISECONDS));
        } catch (InterruptedException e) {
            Logger.errorWithCode("TextExtractionRunnable", this.taskId, "TextExtractionRunnable InterruptedException.");
        }

        Logger.debugWithCode("TextExtractionRunnable", this.taskId, "text extraction cost : " + (System.currentTimeMillis() - this.startTime));
        if (this.listener != null) {
            Logger.debugWithCode("TextExtractionRunnable", this.taskId, "onTextExtracted.");
            this.listener.onTextExtracted(this.taskId, this.textBefore, this.textAfter, this.dialogText);
        }
    }

    @Override
    public void onDialogTextReceived(DialogText dialogText) {
        Logger.debugWithCode("TextExtractionRunnable", this.taskId, "onMessage, content sensor cost time : " + (System.currentTimeMillis() - this.startTime));
        // A dialog with an empty dialogue list is treated as no dialog, so the stored value is
        // either null or has a non-empty dialogue.
        if (dialogText != null && EmptyUtil.isEmpty(dialogText.getDialogue())) {
            Logger.debugWithCode("TextExtractionRunnable", this.taskId, "onMessage, dialogue list is empty.");
            dialogText = null;
        }

        this.dialogText = dialogText;
        this.latch.countDown();
    }

    @Override
    public void onTextCompleted(String committedText, String commitedAfterText) {
        Logger.debugWithCode("TextExtractionRunnable", this.taskId, "onTextCompleted, get text cost time : " + (System.currentTimeMillis() - this.startTime));
        this.textBefore = committedText;
        this.textAfter = commitedAfterText;
        this.latch.countDown();
    }
}
