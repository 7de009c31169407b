/*
 * Holds one rule condition: a match string, a contain string, a list of match formats and a
 * compiled Pattern. The Pattern is stored independently through its own setter. Nothing here
 * compiles it from match or matchFormat, so it stays null until a caller sets it.
 */
package com.huawei.hiime.model.bean.rule;

import com.huawei.hiime.model.bean.KeepNotProguard;

import java.util.List;
import java.util.regex.Pattern;

@KeepNotProguard
public class Condition {
    private String match;
    private String contain;
    private List<String> matchFormat;
    private Pattern matchPattern;

    public String getMatch() {
        return match;
    }

    public void setMatch(String match) {
        this.match = match;
    }

    public String getContain() {
        return contain;
    }

    public void setContain(String contain) {
        this.contain = contain;
    }

    public List<String> getMatchFormat() {
        return matchFormat;
    }

    public void setMatchFormat(List<String> matchFormat) {
        this.matchFormat = matchFormat;
    }

    public Pattern getMatchPattern() {
        return matchPattern;
    }

    public void setMatchPattern(Pattern matchPattern) {
        this.matchPattern = matchPattern;
    }

}
