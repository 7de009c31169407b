package com.huawei.hiime.model.bean;

import android.view.inputmethod.EditorInfo;

import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.util.SmartUtils;

/**
 * 一次候选词请求时的输入信息：请求码、光标前文本、全部文本、上屏词和编辑框信息
 */
public class ImeInfo {
    /**
     * 请求码，用于日志跟踪和任务标识
     */
    private int code;

    /**
     * 是否刚开始输入（编辑框刚获取焦点）
     */
    private boolean inputStart;

    /**
     * 键盘大小写状态
     */
    private int shiftState;

    /**
     * 光标前的文本
     */
    private String textBeforeCursor;

    /**
     * 编辑框中的全部文本（光标前加光标后）
     */
    private String inputText;

    /**
     * 刚上屏的候选词，作为联想的上下文
     */
    private String associateContext;

    /**
     * 编辑框信息
     */
    private EditorInfo editorInfo;

    /**
     * Leaves the texts and editorInfo null and code 0; getSelectedText copes with a null
     * editorInfo.
     */
    public ImeInfo() {
    }

    public ImeInfo(int code, boolean inputStart, int shiftState, String textBeforeCursor, String inputText,
        String associateContext, EditorInfo editorInfo) {
        this.code = code;
        this.inputStart = inputStart;
        this.shiftState = shiftState;
        this.textBeforeCursor = textBeforeCursor;
        this.inputText = inputText;
        this.associateContext = associateContext;
        this.editorInfo = editorInfo;
    }

    public int getCode() {
        return code;
    }

    public boolean isInputStart() {
        return inputStart;
    }

    public int getShiftState() {
        return shiftState;
    }

    public String getTextBeforeCursor() {
        return textBeforeCursor;
    }

    public String getInputText() {
        return inputText;
    }

    public String getAssociateContext() {
        return associateContext;
    }

    public EditorInfo getEditorInfo() {
        return editorInfo;
    }

    /**
     * 编辑框开始输入时选中的文本
     *
     * @return 选中的文本，没有选中时为null
     */
    public String getSelectedText() {
        if (editorInfo == null) {
            return null;
        }
        // Flags 0 asks for plain text without styles. This is the selection when the editor
        // started, not the current one, and it is null when the editor did not provide it.
        CharSequence selected = editorInfo.getInitialSelectedText(0);
        return selected == null ? null : selected.toString();
    }

    /**
     * 智能语句输入开关是否打开
     */
    public boolean isSmartEnabled() {
        // Read from the settings at call time, not stored when the object is built.
        return Settings.getInstance().isIntelligentStatementInput();
    }

    /**
     * 当前应用是否支持智能对话（在白名单中）
     */
    public boolean isIntelligentDialog() {
        // Looked up at call time for the app these values describe.
        return SmartUtils.isInWhitelist(SmartUtils.getPackageName(this));
    }
}
