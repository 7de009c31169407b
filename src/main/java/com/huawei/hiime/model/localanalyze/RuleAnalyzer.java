/*
 * Turns a text into reply candidates using rule sets that RuleParser has prepared. analyzeRules
 * walks the rule sets in list order and stops at the first one that yields candidates. For each
 * set, analyzeRuleGroup checks the dialog-type filter against SmartCandidateCache and the
 * pre-rule, then tries its rule items in order, matching each either by substring or by a
 * full-text regex. A matching item's answers become candidates through buildAnswers, which may
 * first reassign the answers' group indices using word segmentation. formatAnswer then fills the
 * captured regex groups into each answer text.
 */
package com.huawei.hiime.model.localanalyze;

import android.text.TextUtils;
import android.util.SparseArray;

import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.rule.Answer;
import com.huawei.hiime.model.bean.rule.Condition;
import com.huawei.hiime.model.bean.rule.RuleItem;
import com.huawei.hiime.model.bean.rule.RuleRes;
import com.huawei.hiime.model.out.nlu.NluWrapper;
import com.huawei.hiime.model.out.nlu.WordSegmentRequest;
import com.huawei.hiime.model.storage.cache.SmartCandidateCache;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.Logger;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Definition of ruleAnalyzer
 *
 */
public class RuleAnalyzer {
    private static final String TAG = "RuleAnalyzer";

    /**
     * 本地单条规则分析，根据传过来的ruleRes列表执行语法分析。
     * @param nluText 待语法分析的文本
     * @param ruleResList 对应的规则列表
     * @return 分析得到的候选词列表
     */
    public static List<CandidateWord> analyzeRules(String nluText, List<RuleRes> ruleResList) {
        // After the loop this holds the last set's result, so when no set matches the caller gets
        // what the final analyzeRuleGroup call returned, which is null.
        List<CandidateWord> ruleResult = null;
        if (EmptyUtil.isEmpty(ruleResList)) {
            Logger.error(TAG, "rule list is empty, maybe your ruleGroup is error or undefined.");
            return null;
        }

        // List order is priority: once an earlier rule set produces candidates, no later set is
        // tried.
        for (RuleRes ruleRes : ruleResList) {
            ruleResult = analyzeRuleGroup(nluText, ruleRes);

            if (!EmptyUtil.isEmpty(ruleResult)) {
                Logger.info(TAG, "rule analyze result from group: " + ruleRes.getRuleGroup() + " and name: "
                        + ruleRes.getRuleName());
                break;
            }
        }
        return ruleResult;
    }

    /**
     * 分析规则集合，按顺序返回满足条件的第一条规则结果。
     * @param nluText nlu文本
     * @param ruleRes 规则集
     * @return 第一条规则得到的非空候选词列表，没有则返回null
     */
    private static List<CandidateWord> analyzeRuleGroup(String nluText, RuleRes ruleRes) {
        List<CandidateWord> ruleResult = null;
        // 符合对话类型才进行判断
        if (!EmptyUtil.isEmpty(ruleRes.getDialogTypes())) {
            // When dialog types are defined, the set applies only if the last recognized text from
            // SmartCandidateCache equals one of them; when none are defined the check is skipped.
            if (TextUtils.isEmpty(SmartCandidateCache.getLastRecognizedText())) {
                Logger.info(TAG, "analyze current dialog type is empty.");
                return null;
            }
            if (!ruleRes.getDialogTypes().contains(SmartCandidateCache.getLastRecognizedText())) {
                Logger.info(TAG, "analyze current dialog type is invalid.");
                return null;
            }
        }
        // 预处理完成后，后续所有的判断等都以渲染后的正则为准
        // 符合前置条件才进行判断
        if (ruleRes.getPreRule() != null && !matchCondition(nluText, ruleRes.getPreRule())) {
            return null;
        }
        // Rule items are tried in order and the first one producing a non-empty list wins; if an
        // item's answers all fail to format, the next item is still tried.
        for (RuleItem ruleItem : ruleRes.getRules()) {
            Condition condition = ruleItem.getCondition();
            // A non-empty contain string takes precedence over a compiled pattern on the same
            // condition; a contain match passes an empty group map, so formatAnswer returns the
            // answer texts unformatted.
            if (!TextUtils.isEmpty(condition.getContain())) {
                // 这里的字符串查找只针对中文类型的，如果是英文的话，需要打开IgnoreCase的开关
                if (nluText.contains(condition.getContain())) {
                    ruleResult = buildAnswers(new SparseArray<String>(), ruleItem);
                }
            } else if (condition.getMatchPattern() != null) {
                Matcher matcher = condition.getMatchPattern().matcher(nluText);

                // matches() requires the pattern to cover the whole text, not just part of it; for
                // example, the pattern a(.) matches ab but not xab.
                if (!matcher.matches()) {
                    continue;
                }

                // 正则匹配满足时，才进行记录和判断
                SparseArray<String> groups = new SparseArray<String>();
                if (!EmptyUtil.isEmpty(ruleItem.getGroups())) {
                    // 有group定义，但是却没有匹配到对应的group，规则异常
                    groups = extractGroups(matcher, ruleItem.getGroups());
                    // A broken group definition aborts the whole rule set, so later rule items are
                    // not tried.
                    if (groups == null) {
                        Logger.error(TAG, "match group error." + ruleRes.getRuleName());
                        return null;
                    }
                }

                ruleResult = buildAnswers(groups, ruleItem);
            }

            if (!EmptyUtil.isEmpty(ruleResult)) {
                return ruleResult;
            }
        }

        return null;
    }

    /**
     * 判断前置条件是否满足
     * @param text 待判断文本
     * @param condition 前置条件
     * @return 是否满足
     */
    private static boolean matchCondition(String text, Condition condition) {
        // A compiled pattern takes precedence over a contain string; a condition with neither
        // counts as satisfied.
        if (condition.getMatchPattern() != null) {
            return condition.getMatchPattern().matcher(text).matches();
        }
        if (!TextUtils.isEmpty(condition.getContain())) {
            return text.contains(condition.getContain());
        }
        return true;
    }

    /**
     * 提取匹配的正则
     * @param matcher 已匹配的正则
     * @param groups 需要提取的组序号
     * @return SparseArray<String> matchGroup
     */
    private static SparseArray<String> extractGroups(Matcher matcher, List<Integer> groups) {
        // Keys are the requested group numbers; a group that took no part in the match is stored
        // as null, and formatAnswer later treats that as a failed substitution.
        SparseArray<String> matchGroup = new SparseArray<String>();
        try {
            for (int i = 0; i < groups.size(); i++) {
                int groupKey = groups.get(i);
                String group = matcher.group(groupKey);
                // Rejects a group that captured only whitespace, such as " ", while an empty
                // capture passes through and is stored.
                if (!TextUtils.isEmpty(group) && TextUtils.isEmpty(group.trim())) {
                    Logger.info(TAG, "getGroupStr group " + groupKey + " is empty.");
                    return null;
                }
                matchGroup.put(groupKey, group);
            }
        } catch (IllegalStateException | IndexOutOfBoundsException e) {
            // IndexOutOfBoundsException comes from requesting a group number above the pattern's
            // group count; either failure becomes null, which the caller treats as a broken rule.
            Logger.error(TAG, "match pattern exception: " + e.toString());
            return null;
        }
        return matchGroup;
    }

    /**
     * 构建answer
     * @param groups 正则匹配组
     * @param ruleItem 规则项
     * @return 候选词列表
     */
    private static List<CandidateWord> buildAnswers(SparseArray<String> groups, RuleItem ruleItem) {
        List<Answer> answers = ruleItem.getAnswers();
        List<CandidateWord> candidateWordsList = null;
        if (answers == null) {
            Logger.error(TAG, "lack answer definition.");
            return candidateWordsList;
        }

        // Special handling is chosen by handler name; only p_simpledoubt3 is handled, and any
        // other name leaves the result null, so the rule item yields no candidates.
        if (ruleItem.isNeedSpecialHandle()) {
            String handler = ruleItem.getHandler();
            switch (handler) {
                case "p_simpledoubt3":
                    candidateWordsList = resolveSegmentGroups(
                            groups,
                            ruleItem.isRandom(),
                            answers);
                    break;
                default:
                    break;
            }
        } else {
            candidateWordsList = buildCandidates(groups, ruleItem.isRandom(), answers);
        }

        return candidateWordsList;
    }

    /**
     * 构建候选词
     * @param groups 正则匹配组
     * @param answer 回复语
     * @return List<CandidateWord> 候选词
     */
    private static List<CandidateWord> buildCandidates(SparseArray<String> groups, boolean isRandom,
            List<Answer> answer) {
        List<CandidateWord> candidates = new ArrayList<CandidateWord>();
        int size = answer.size();

        // With the random flag and more than one answer, exactly one answer is formatted, for
        // example a random index from 0 to 2 when there are three; otherwise every answer is
        // formatted in order.
        if (isRandom && 1 != size) {
            // nextInt(size)的取值范围为[0,size-1]
            int random = (new SecureRandom()).nextInt(size);
            Logger.debug(TAG, "getAnswerDefault random index : " + random);
            addAnswer(groups, candidates, answer.get(random));
        } else {
            for (Answer a : answer) {
                addAnswer(groups, candidates, a);
            }
        }
        return candidates;
    }

    private static void addAnswer(SparseArray<String> groups, List<CandidateWord> candidates, Answer answer) {
        String realText = formatAnswer(answer, groups);
        // Answers whose substitution failed come back null and are dropped, so the returned list
        // can be empty even when answers are defined.
        if (!TextUtils.isEmpty(realText)) {
            candidates.add(new CandidateWord(realText));
        }
    }

    /**
     * 句子分词处理
     * @param groups 正则match到的组列表
     * @param answer 回复语
     * @return 回复文本
     */
    private static List<CandidateWord> resolveSegmentGroups(SparseArray<String> groups,
            boolean isRandom,
            List<Answer> answer) {
        if (groups == null) {
            return null;
        }

        // Requires at least two answers, since answers 0 and 1 are indexed. For example, group 1 =
        // "ab" (length 2) gives answer 0 the groups [1] and answer 1 the groups [2, 1].
        if (groups.get(1) != null && groups.get(1).length() == 2) {
            // 第1组长度为2时直接使用第1组
            answer.get(0).setGroups(Collections.singletonList(1));
            answer.get(1).setGroups(Arrays.asList(2, 1));
        } else {
            // 拼写所有匹配到的区间
            StringBuilder postSentence = new StringBuilder();
            // SparseArray.valueAt walks keys in ascending order, so the text is rebuilt from the
            // captured groups in group-number order.
            for (int i = 0, size = groups.size(); i < size; i++) {
                postSentence.append(groups.valueAt(i));
            }
            String nluText = postSentence.toString();
            // 对整体的诉求分词，通过结果判断是否为单字
            List<String> segments = NluWrapper.segment(new WordSegmentRequest(nluText));
            if (EmptyUtil.isEmpty(segments)) {
                Logger.warn(TAG, "have no word segment response.");
                return null;
            } else if (segments.size() == 1 || segments.contains(groups.get(3))) {
                // 只有一个分词，或者分词结果包含第3组，则使用第3组
                answer.get(0).setGroups(Collections.singletonList(3));
                answer.get(1).setGroups(Arrays.asList(2, 3));
            } else {
                // 其他情况使用第1组
                answer.get(0).setGroups(Collections.singletonList(1));
                answer.get(1).setGroups(Arrays.asList(2, 1));
            }
        }

        // The group indices set above are what formatAnswer reads from each answer, so they must
        // be assigned before building; they are written onto the answer objects that the rule item
        // holds.
        return buildCandidates(groups, isRandom, answer);
    }

    /**
     * 拼接替换answer
     * @param answer Answer实体
     * @param groups 正则
     * @return 替换后的文本，组内容为空时返回null
     */
    private static String formatAnswer(Answer answer, SparseArray<String> groups) {
        List<Integer> replacers = answer.getGroups();
        String textFormat = answer.getText();
        // Without replacement indices or captured groups, the answer text is returned as is,
        // without passing through String.format.
        if (EmptyUtil.isEmpty(replacers) || groups == null || groups.size() == 0) {
            return textFormat;
        }
        String[] replacements = new String[replacers.size()];
        String replacement;
        for (int i = 0; i < replacers.size(); i++) {
            // Each index selects one captured group in format order; for example, indices [2, 1]
            // with groups {1: "x", 2: "y"} and the text "%s-%s" give "y-x".
            replacement = groups.get(replacers.get(i));
            // 文本拼接异常处理
            if (TextUtils.isEmpty(replacement)) {
                return null;
            }
            replacements[i] = replacement;
        }

        // The array is passed as the varargs of String.format, so each %s consumes the next
        // replacement.
        return String.format(textFormat, replacements);
    }
}
