/*
 * Tries each named rule group in the given order against the text, returns the first group's
 * candidates, and logs the time the whole pass took.
 */
package com.huawei.hiime.model.localanalyze;

import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.util.Logger;

import java.util.List;

/**
 * 语法分析
 *
 */
public class SyntacticalAnalyze {
    /**
     * 分组进行
     * @param nluText 待分析文本
     * @param ruleGroups 规则组
     * @return 分析出的答案
     */
    public static List<CandidateWord> analyze(String nluText, List<String> ruleGroups) {
        long time = System.currentTimeMillis();
        List<CandidateWord> ruleRes = null;
        for (String g : ruleGroups) {
            // The loop stops at the first group whose analysis gives a non-null list; otherwise
            // the result of the last group is returned.
            ruleRes = RuleAnalyzer.analyzeRules(nluText, RuleParser.getRuleGroups().get(g));
            if (ruleRes != null) {
                break;
            }
        }
        Logger.debug("SyntacticalAnalyze", "SyntacticalAnalyze use time: " + (System.currentTimeMillis() - time));
        return ruleRes;
    }
}
