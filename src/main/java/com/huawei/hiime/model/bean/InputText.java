package com.huawei.hiime.model.bean;

/**
 * 一条输入历史：输入所在的应用、会话、输入框和输入的文本
 */
public class InputText {
    /**
     * 应用包名
     */
    private String packageName;

    /**
     * 聊天会话的对方标识，非聊天输入为null
     */
    private String userId;

    /**
     * 输入框类型，搜索框为"search"
     */
    private String viewType;

    /**
     * 输入框id
     */
    private String fieldId;

    /**
     * 入库的文本
     */
    private String text;

    /**
     * 用户输入的完整文本
     */
    private String rawText;

    /**
     * 搜索文本第一个空格之后的部分
     */
    private String subText;

    /**
     * 搜索联想的json文本
     */
    private String associativeText;

    /**
     * Shortcut for input with no sub text, so subText stays null.
     */
    public InputText(String packageName, String userId, String viewType, String fieldId, String text) {
        this(packageName, userId, viewType, fieldId, text, null);
    }

    public InputText(String packageName, String userId, String viewType, String fieldId, String text,
        String subText) {
        this.packageName = packageName;
        this.userId = userId;
        this.viewType = viewType;
        this.fieldId = fieldId;
        this.text = text;
        // rawText starts equal to text; only setWord can make them differ later.
        this.rawText = text;
        this.subText = subText;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getUserId() {
        return userId;
    }

    public String getViewType() {
        return viewType;
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getText() {
        return text;
    }

    /**
     * 设置用户输入的文本，同时作为入库文本
     *
     * @param text 输入的文本
     */
    public void setText(String text) {
        this.text = text;
        // Both fields are reset together, so a word set earlier by setWord does not survive a
        // later setText.
        this.rawText = text;
    }

    public String getRawText() {
        return rawText;
    }

    /**
     * 设置从输入文本中取出的入库词语，完整文本仍保留在rawText中
     *
     * @param word 入库词语
     */
    public void setWord(String word) {
        // rawText is left as it was, so the full input is still there after the stored word
        // replaces text.
        this.text = word;
    }

    public String getSubText() {
        return subText;
    }

    public String getAssociativeText() {
        return associativeText;
    }

    public void setAssociativeText(String associativeText) {
        this.associativeText = associativeText;
    }
}
