/*
 * Carries one input-method candidate: its text, an optional override text, a numeric type, ranking
 * data, layout parameters, an intention and an optional list of sub-candidates. What is shown goes
 * through getDisplayText, which prefers a non-empty overrideText over text and never returns null.
 * equals and hashCode both key on that display text, so two words that show the same string count
 * as one candidate in sets and maps, whatever their type, rank or weight. getTypeName turns the
 * numeric type into a label string, and the remaining members are plain accessors with no checks.
 */
package com.huawei.hiime.model.bean;

import android.text.TextUtils;

import com.huawei.hiime.model.out.nlu.intention.Intention;

import java.util.List;

/**
 * 单个候选词bean
 */
public class CandidateWord {
    /**
     * 候选词的触发词
     */
    private String alias;

    /**
     * 候选词字符串
     */
    private CharSequence text;

    /**
     * 候选词的编号标签
     */
    private CharSequence label;

    /**
     * 候选词的描述
     */
    private CharSequence description;

    /**
     * 候选词出现的次数
     */
    private int frequency;

    /**
     * 候选词的类型
     */
    private int type = 0;

    /**
     * 候选词是否被选中
     */
    private boolean selected = false;

    /**
     * 候选词的权值
     */
    private double weight;

    /**
     * 候选词的创建时间
     */
    private long timestamp;

    /**
     * 候选词的源文本
     */
    private String source;

    /**
     * 候选词的rank
     */
    private int rank = -1;

    /**
     * 候选词的代理字符串，非空时代替候选词字符串展示
     */
    private String overrideText;

    /**
     * 候选词的参数
     */
    private CandidateWordParam param;

    /**
     * 候选词的第二参数
     */
    private CandidateWordParam secondParam;

    /**
     * 候选词的tag
     */
    private String tag;

    /**
     * 候选词的优先级
     */
    private int priority = -1;

    /**
     * 候选词是否可见
     */
    private boolean visible = true;

    /**
     * 候选词的意图
     */
    private Intention intention;

    /**
     * 按顺序存放子候选词的list，默认为null
     */
    private List<CandidateWord> subWords;

    /**
     * 默认构造函数
     */
    public CandidateWord() {
    }

    /**
     * 带参构造函数
     *
     * @param type      候选词的类型
     * @param text      候选词字符串
     * @param rank      候选词的rank
     * @param weight    候选词的权值
     * @param timestamp 候选词的创建时间
     */
    public CandidateWord(int type, CharSequence text, int rank, double weight, long timestamp) {
        // This is the only way to set rank and weight, since neither has a setter; the other
        // constructors leave rank at -1 and weight at 0.0.
        this.type = type;
        this.text = text;
        this.rank = rank;
        this.weight = weight;
        this.timestamp = timestamp;
    }

    /**
     * 带参构造函数
     *
     * @param text 候选词的字符串
     */
    public CandidateWord(CharSequence text) {
        // type stays 0, which getTypeName maps to an empty name, and rank stays -1.
        this.text = text;
    }

    /**
     * 带参构造函数
     *
     * @param text 候选词字符串
     * @param type 候选词的类型
     */
    public CandidateWord(CharSequence text, int type) {
        this.text = text;
        this.type = type;
    }

    /**
     * 带参构造函数
     *
     * @param text      候选词字符串
     * @param type      候选词的类型
     * @param frequency 候选词出现的次数
     */
    public CandidateWord(CharSequence text, int type, int frequency) {
        // The only constructor that sets frequency; elsewhere it stays 0 until setFrequency is
        // called.
        this.text = text;
        this.type = type;
        this.frequency = frequency;
    }

    /**
     * 设置编号标签
     *
     * @param label 设置显示编号string
     */
    public void setLabel(CharSequence label) {
        this.label = label;
    }

    /**
     * 获取编号标签
     *
     * @return 返回显示编号string
     */
    public CharSequence getLabel() {
        return label;
    }

    /**
     * 获取候选词的类型
     *
     * @return 候选词的类型
     */
    public int getType() {
        return type;
    }

    /**
     * 获取候选词的类型string格式
     *
     * @return 候选词的类型string，未知类型返回空串
     */
    public String getTypeName() {
        // Codes not listed, including the default type 0, reach the default branch and return an
        // empty string; for example type 42 gives "cloud", while type 0 or 99 gives "".
        String typeName = "";
        switch (type) {
            case 16:
                typeName = "input_history";
                break;
            case 42:
                typeName = "cloud";
                break;
            case 1:
                typeName = "verify_code";
                break;
            case 2:
                typeName = "clipboard";
                break;
            case 36:
                typeName = "contact";
                break;
            case 18:
                typeName = "email_legend_word";
                break;
            case 37:
                typeName = "calendar";
                break;
            case 22:
                typeName = "user_profile_email";
                break;
            case 21:
                typeName = "user_profile_phone";
                break;
            case 38:
                typeName = "default_num";
                break;
            case 24:
                typeName = "user_profile_id";
                break;
            case 31:
                typeName = "email_symbols";
                break;
            case 33:
                typeName = "pwd";
                break;
            case 39:
                typeName = "emoji";
                break;
            case 8:
                typeName = "browser";
                break;
            case 7:
                typeName = "prefix_match";
                break;
            case 3:
                typeName = "english_associate";
                break;
            case 51:
                typeName = "user_info";
                break;
            case 54:
                typeName = "punctuation";
                break;
            default:
                break;
        }
        return typeName;
    }

    /**
     * 设置候选词的类型
     *
     * @param type 候选词的类型
     */
    public void setType(int type) {
        // Changes the label that getTypeName returns but has no effect on equality or hashing.
        this.type = type;
    }

    /**
     * 获取候选词的字符串
     *
     * @return 候选词字符串，为null时返回空串
     */
    public CharSequence getText() {
        // A null text is reported as an empty string, so callers can read length() or toString()
        // without a null check, even after setText(null).
        if (text == null) {
            return "";
        }
        return text;
    }

    /**
     * 设置候选词的字符串
     *
     * @param text 候选词字符串
     */
    public void setText(CharSequence text) {
        // When overrideText is non-empty the shown string does not change; otherwise this changes
        // equals and hashCode, so don't call it while the word is a key in a hash-based
        // collection.
        this.text = text;
    }

    /**
     * 获取候选词的描述
     *
     * @return 候选词描述
     */
    public CharSequence getDescription() {
        return description;
    }

    /**
     * 设置候选词的描述
     *
     * @param description 候选词描述
     */
    public void setDescription(CharSequence description) {
        this.description = description;
    }

    /**
     * 获取候选词出现的次数
     *
     * @return 候选词出现的次数
     */
    public int getFrequency() {
        // 0 unless the three-argument constructor or setFrequency set it.
        return frequency;
    }

    /**
     * 设置候选词出现的次数
     *
     * @param frequency 候选词出现的次数
     */
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    /**
     * 判断当前候选词是否被选中
     *
     * @return true表示选中
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * 设置当前候选词的选中标志
     *
     * @param selected true表示选中
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * 获取当前候选词的权值
     *
     * @return double类型的权值
     */
    public double getWeight() {
        // 0.0 unless the five-argument constructor set it.
        return weight;
    }

    /**
     * 获取当前候选词的创建时间戳
     *
     * @return 时间戳
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * 设置当前候选词的创建时间戳
     *
     * @param timestamp 时间戳
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * 获取当前候选词的源文本
     *
     * @return 当前候选词的源文本
     */
    public String getSource() {
        return source;
    }

    /**
     * 设置当前候选词的源文本
     *
     * @param source 当前候选词的源文本
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * 获取当前候选词的rank
     *
     * @return 当前候选词的rank
     */
    public int getRank() {
        // -1 unless the five-argument constructor set it.
        return rank;
    }

    /**
     * 获取代理字符串
     *
     * @return 代理字符串
     */
    public String getOverrideText() {
        return overrideText;
    }

    /**
     * 设置代理字符串
     *
     * @param overrideText 代理字符串
     */
    public void setOverrideText(String overrideText) {
        // A non-empty value replaces text in getDisplayText and so in equals and hashCode; don't
        // change it while the word sits in a hash-based collection.
        this.overrideText = overrideText;
    }

    /**
     * 获取当前候选词的参数
     *
     * @return 当前候选词的参数
     */
    public CandidateWordParam getParam() {
        // Null until setParam is called.
        return param;
    }

    /**
     * 设置当前候选词的参数
     *
     * @param param 当前候选词的参数
     */
    public void setParam(CandidateWordParam param) {
        this.param = param;
    }

    /**
     * 获取当前候选词的第二参数
     *
     * @return 当前候选词的第二参数
     */
    public CandidateWordParam getSecondParam() {
        return secondParam;
    }

    /**
     * 设置当前候选词的第二参数
     *
     * @param secondParam 当前候选词的第二参数
     */
    public void setSecondParam(CandidateWordParam secondParam) {
        this.secondParam = secondParam;
    }

    /**
     * 获取候选词的tag
     *
     * @return 当前候选词的tag
     */
    public String getTag() {
        return tag;
    }

    /**
     * 设置候选词的tag
     *
     * @param tag 当前候选词的tag
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * 判断这个候选词是否可见，可见true
     *
     * @return 是否可见
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * 设置候选词是否可见
     *
     * @param visible true表示可见
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * 获取当前候选词的意图
     *
     * @return 当前候选词对应的意图
     */
    public Intention getIntention() {
        // Null until setIntention is called.
        return intention;
    }

    /**
     * 设置当前候选词的意图
     *
     * @param intention 当前候选词的意图
     */
    public void setIntention(Intention intention) {
        this.intention = intention;
    }

    /**
     * 获得当前候选词的触发词
     *
     * @return 当前候选词的触发词
     */
    public String getAlias() {
        return alias;
    }

    /**
     * 设置当前候选词的触发词
     *
     * @param alias 当前候选词的触发词
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * 获取展示的字符串，代理字符串非空时优先返回代理字符串
     *
     * @return 候选词的字符串
     */
    public CharSequence getDisplayText() {
        // TextUtils.isEmpty treats both null and "" as empty, so an empty override falls back to
        // text; e.g. overrideText "" with text "abc" returns "abc", and overrideText "x" returns
        // "x".
        if (!TextUtils.isEmpty(overrideText)) {
            return overrideText;
        }
        if (text == null) {
            return "";
        }
        return text;
    }

    /**
     * 获取候选词对应的子候选词
     *
     * @return 返回子候选词
     */
    public List<CandidateWord> getSubWords() {
        // Null unless setSubWords was called; the list is stored and returned as the same
        // reference, so changes made through either side are shared.
        return subWords;
    }

    /**
     * 设置候选词对应的子候选词
     *
     * @param subWords 子候选词
     */
    public void setSubWords(List<CandidateWord> subWords) {
        this.subWords = subWords;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null) {
            if (this == obj) {
                return true;
            }
            // The exact class match means a subclass instance never equals a plain CandidateWord,
            // even with the same display text.
            if (obj.getClass() == getClass()) {
                CandidateWord candidateWord = (CandidateWord) obj;
                // Only the display text is compared; e.g. text "a" with override "b" equals a word
                // whose text is "b" and override is empty.
                return TextUtils.equals(getDisplayText(), candidateWord.getDisplayText());
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Built from the same display text as equals, so equal words hash alike; toString() turns
        // any CharSequence into its String content before hashing.
        return getDisplayText().toString().hashCode();
    }

    @Override
    public String toString() {
        // Prints the raw text field, not the display text, so overrideText is not shown and a null
        // text prints as "null".
        return "CandidateWord{" + text + "}";
    }
}
