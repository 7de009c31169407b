/*
 * Describes one rule resource: ruleGroup and ruleName strings, a list of dialogTypes strings, a
 * single preRule Condition and a list of RuleItem rules. Every field is a plain reference, set and
 * read through accessors with no validation, so any field left unset stays null.
 */
package com.huawei.hiime.model.bean.rule;

import com.huawei.hiime.model.bean.KeepNotProguard;

import java.util.List;

@KeepNotProguard
public class RuleRes {
    private String ruleGroup;
    private List<String> dialogTypes;
    private String ruleName;
    private Condition preRule;
    private List<RuleItem> rules;

    public String getRuleGroup() {
        return ruleGroup;
    }

    public void setRuleGroup(String ruleGroup) {
        this.ruleGroup = ruleGroup;
    }

    public Condition getPreRule() {
        return preRule;
    }

    public void setPreRule(Condition preRule) {
        this.preRule = preRule;
    }

    public List<String> getDialogTypes() {
        return dialogTypes;
    }

    public void setDialogTypes(List<String> dialogTypes) {
        this.dialogTypes = dialogTypes;
    }

    public List<RuleItem> getRules() {
        return rules;
    }

    public void setRules(List<RuleItem> rules) {
        this.rules = rules;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }
}
