package com.huawei.inputmethod.intelligent;

/**
 * Stand-in for com.huawei.inputmethod.intelligent.Engine (outside native engine not served here):
 * keeps the input mode the caller sets, the only member the app calls.
 */
public class Engine {
    private static final Engine INSTANCE = new Engine();

    private int inputMode;

    private Engine() {
    }

    public static Engine getInstance() {
        return INSTANCE;
    }

    public void setInputMode(int inputMode) {
        this.inputMode = inputMode;
    }
}
