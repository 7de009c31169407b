/*
 * Loads rule definitions from two JSON files in the app's data directory and stores them, with
 * compiled regexes, in a static map keyed by rule group. pattern.json supplies two name-to-string
 * tables: rulePattern holds each condition's expression and ruleCommon holds fragments spliced
 * into it. rule.json lists the rule sets. init must load both tables before the rule sets are
 * compiled, because compilePattern looks names up in them. The analyzer reads the resulting map
 * through getRuleGroups.
 */
package com.huawei.hiime.model.localanalyze;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.huawei.hiime.model.bean.rule.Condition;
import com.huawei.hiime.model.bean.rule.RuleItem;
import com.huawei.hiime.model.bean.rule.RuleRes;
import com.huawei.hiime.model.bean.rule.RuleWrapper;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.FileUtil;
import com.huawei.hiime.util.GsonUtil;
import com.huawei.hiime.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 规则解析，读取pattern.json和rule.json并按规则组保存
 *
 */
public class RuleParser {
    private static final String TAG = "RuleParser";

    private static final String RULE_JSON_NAME = "rule.json";

    private static final String RULE_PATTERN_JSON_NAME = "pattern.json";

    private static final String RULE_FLAG = "rulePattern";

    private static final String COMMON_FLAG = "ruleCommon";

    private static JsonObject rulePatternJson;

    private static JsonObject ruleCommonJson;

    /**
     * The contents are replaced on every successful load of rule.json; each entry is a list in
     * rule.json order, which is the order the analyzer tries them in.
     */
    private static Map<String, List<RuleRes>> ruleGroups = new HashMap<String, List<RuleRes>>();

    static void init(final Context context) {
        Logger.info(TAG, "init rule.");
        String patternFile = FileUtil.readFileFromDataDir(context, RULE_PATTERN_JSON_NAME);
        JsonObject patternJsonObject = GsonUtil.fromJson(patternFile, JsonObject.class);

        // Any failure before the rule list is read returns early and keeps the tables and groups
        // from an earlier load.
        if (patternJsonObject == null) {
            Logger.error(TAG, "parse pattern json error, check please.");
            return;
        }

        try {
            // A missing key yields null and a NullPointerException, and a non-object value throws
            // IllegalStateException; both are handled here and leave the previous objects in place.
            JsonObject patternJson = patternJsonObject.get("rulePattern").getAsJsonObject();
            JsonObject commonJson = patternJsonObject.get("ruleCommon").getAsJsonObject();
            // Both tables are assigned only after both lookups succeed, so a failure in the second
            // lookup leaves the first table unchanged as well.
            rulePatternJson = patternJson;
            ruleCommonJson = commonJson;
        } catch (JsonParseException | NullPointerException | IllegalStateException e) {
            Logger.error(TAG, "init rule error, check pattern.json please.");
            return;
        }

        RuleWrapper ruleWrapper = GsonUtil.fromJson(FileUtil.readFileFromDataDir(context, RULE_JSON_NAME), RuleWrapper.class);
        // If rule.json fails to parse, the new pattern tables are already in place but the old
        // rule groups are kept.
        if (ruleWrapper == null || ruleWrapper.getRuleReses() == null) {
            Logger.error(TAG, "rule wrapper is null or rule reses is null.");
            return;
        } else {
            Logger.info(TAG, "wrapper gson is not empty. size is: " + ruleWrapper.getRuleReses().size());
            // Clearing before re-adding means a reload replaces the previous groups rather than
            // merging with them.
            ruleGroups.clear();
            for (RuleRes ruleRes : ruleWrapper.getRuleReses()) {
                addRuleRes(ruleRes);
            }
        }
    }

    /**
     * 添加规则集到对应的规则组
     * @param ruleRes 规则集
     */
    private static void addRuleRes(RuleRes ruleRes) {
        if (ruleRes == null || EmptyUtil.isEmpty(ruleRes.getRules()) || TextUtils.isEmpty(ruleRes.getRuleGroup())) {
            Logger.error(TAG, "Res is null, or rule is undefined, or rule group is undefined.");
            return;
        }
        // This also catches PatternSyntaxException and String.format errors, both subclasses of
        // IllegalArgumentException; one bad condition drops the whole rule set.
        try {
            compilePattern(ruleRes.getPreRule());
            for (RuleItem item : ruleRes.getRules()) {
                compilePattern(item.getCondition());
            }
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "compile rule pattern error, group is: " + ruleRes.getRuleGroup());
            return;
        }

        String ruleGroup = ruleRes.getRuleGroup();
        if (!ruleGroups.containsKey(ruleGroup)) {
            ruleGroups.put(ruleGroup, new ArrayList<RuleRes>());
        }
        List<RuleRes> ruleList = ruleGroups.get(ruleGroup);

        // Duplicates by equals are skipped, so a rule set listed twice for the same group is kept
        // only once.
        if (!ruleList.contains(ruleRes)) {
            ruleList.add(ruleRes);
        }
    }

    /**
     * 编译正则
     * @param condition 规则条件
     */
    private static void compilePattern(Condition condition) {
        if (condition == null || TextUtils.isEmpty(condition.getMatch())) {
            Logger.debug(TAG, "condition is null or match is empty.");
            return;
        }

        // The condition's match field is a name in rulePattern, not a regex; an unknown name
        // resolves to an empty string and ends with no compiled pattern. For example, a
        // rulePattern entry "(%s)(.*)" whose matchFormat names a ruleCommon fragment "a|b" becomes
        // "(a|b)(.*)".
        String matchExpression = resolveResource(condition.getMatch(), RULE_FLAG);
        List<String> replaceList = condition.getMatchFormat();
        if (!EmptyUtil.isEmpty(replaceList)) {
            String[] replaceStr = new String[replaceList.size()];
            String resource;
            for (int i = 0; i < replaceList.size(); i++) {
                resource = resolveResource(replaceList.get(i), COMMON_FLAG);
                if (!TextUtils.isEmpty(resource)) {
                    replaceStr[i] = resource;
                } else {
                    replaceStr[i] = "";
                    Logger.warn(TAG, "error resource name or have no resource. name is: " + condition.getMatch());
                }
            }
            matchExpression = String.format(matchExpression, replaceStr);
        }
        // The resolved expression replaces the name and the format list is cleared, so the
        // condition now holds the final regex text.
        condition.setMatch(matchExpression);
        condition.setMatchFormat(null);
        // Pattern.compile throws PatternSyntaxException on a bad expression, which skips the
        // whole rule set.
        condition.setMatchPattern(
                TextUtils.isEmpty(matchExpression)
                        ? null
                        : Pattern.compile(matchExpression)
        );
    }

    /**
     * Returns an empty string for a missing key, a JSON null or an unknown flag; it depends on
     * init having set both tables first.
     */
    private static String resolveResource(String name, String resSign) {
        JsonElement resource = null;

        if (RULE_FLAG.equals(resSign)) {
            resource = rulePatternJson.get(name);
        } else if (COMMON_FLAG.equals(resSign)) {
            resource = ruleCommonJson.get(name);
        }

        if (resource == null || resource.isJsonNull()) {
            return "";
        } else {
            return resource.getAsString();
        }
    }

    /**
     * Returns the live map itself, so callers see the groups replaced by a later reload.
     */
    public static Map<String, List<RuleRes>> getRuleGroups() {
        return ruleGroups;
    }

    /**
     * The context field must be set before run is called, since init reads the files through it.
     */
    static final class InitRunnable implements Runnable {
        Context context;

        @Override
        public void run() {
            RuleParser.init(context);
        }
    }
}
