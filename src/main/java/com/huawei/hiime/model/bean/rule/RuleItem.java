package com.huawei.hiime.model.bean.rule;

import com.huawei.hiime.model.bean.KeepNotProguard;

import java.util.List;

/**
 * One rule of a rule set: the condition the text must meet, the regex groups to take from it and
 * the answers to build; a special rule names the handler that builds its answers.
 */
@KeepNotProguard
public class RuleItem {
    private Condition condition;
    /**
     * Regex group numbers to take from the match; each answer also has its own groups for its %s
     * slots.
     */
    private List<Integer> groups;
    private List<Answer> answers;
    private boolean needSpecialHandle;
    private String handler;
    /**
     * False when the JSON leaves the field out.
     */
    private boolean random;

    public Condition getCondition() {
        return condition;
    }

    public List<Integer> getGroups() {
        return groups;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public boolean isNeedSpecialHandle() {
        return needSpecialHandle;
    }

    public String getHandler() {
        return handler;
    }

    /**
     * 是否从多个回复中随机取一个
     */
    public boolean isRandom() {
        return random;
    }
}
