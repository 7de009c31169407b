package com.huawei.hiime.model.bean;

/**
 * 输入框选区变化的参数，交给输入法的消息队列稍后处理
 */
public class UpdateSelectionArgs {
    public final int oldSelStart;
    public final int oldSelEnd;
    public final int newSelStart;
    public final int newSelEnd;
    public final int candidatesStart;
    public final int candidatesEnd;

    /**
     * All fields are final, so the values handed to the queue cannot change before they are
     * handled.
     */
    public UpdateSelectionArgs(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                               int candidatesStart, int candidatesEnd) {
        this.oldSelStart = oldSelStart;
        this.oldSelEnd = oldSelEnd;
        this.newSelStart = newSelStart;
        this.newSelEnd = newSelEnd;
        this.candidatesStart = candidatesStart;
        this.candidatesEnd = candidatesEnd;
    }
}
