/*
 * Top-level container holding a list of RuleRes entries, stored and returned by reference through
 * its accessors.
 */
package com.huawei.hiime.model.bean.rule;

import com.huawei.hiime.model.bean.KeepNotProguard;

import java.util.List;

@KeepNotProguard
public class RuleWrapper {
    private List<RuleRes> ruleReses;

    public List<RuleRes> getRuleReses() {
        return ruleReses;
    }

    public void setRuleReses(List<RuleRes> ruleReses) {
        this.ruleReses = ruleReses;
    }

}
