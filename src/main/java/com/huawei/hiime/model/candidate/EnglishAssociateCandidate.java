/*
 * Builds English prediction candidates from the text before the cursor. collectCandidates chooses
 * one of three sources: suggestions for a word extracted by regex (through buildCandidates and
 * Suggest), candidates that ImagineEngine splits from the text, or the MultiLingualEngine defaults
 * led by a greeting for the current hour. The shift state from ImeInfo drives capitalisation
 * throughout. The boolean returned tells DefaultCandidateMgr whether to stop the remaining types.
 */
package com.huawei.hiime.model.candidate;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.huawei.hiime.ime.EditWord;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.DefaultCandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.model.candidate.multiLingual.MultiLingualEngine;
import com.huawei.hiime.model.out.imagine.ImagineEngine;
import com.huawei.hiime.util.CandidateWordUtil;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.RegexUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class EnglishAssociateCandidate implements ICandidate {
    private static final ArrayMap<String, String> contractions = new ArrayMap<>();

    static {
        contractions.put("i'", "i'm i've i'd i'll");
        contractions.put("you'", "you're you've you'd you'll");
        contractions.put("she'", "she's she'd she'll");
        contractions.put("She'", "She's She'd She'll");
        contractions.put("he'", "he's he'd he'll");
        contractions.put("they'", "they're they'll they'd they've");
        contractions.put("we'", "we're we've we'd we'll");
        contractions.put("I'", "I'm I've I'd I'll");
        contractions.put("You'", "You're You've You'd You'll");
        contractions.put("He'", "He's He'd He'll");
        contractions.put("They'", "They're They'll They'd They've");
        contractions.put("We'", "We're We've We'd We'll");
    }

    /**
     * Returns true, ending the chain, when prediction should not go on or when ImagineEngine
     * produced words. Returns false after adding word suggestions or the greeting defaults, so
     * later types such as emoji and punctuation still run. Only a true return lets
     * DefaultCandidateMgr consider the predict state.
     */
    @Override
    public boolean collectCandidates(
        ImeInfo imeInfo, List<CandidateWord> wordCollector, DefaultCandidateMgr.DefaultCandidateListener listener) {
        String source = imeInfo.getTextBeforeCursor();
        // 不满足联想条件时直接结束
        if (RegexUtil.matchesPrefix(source) || RegexUtil.matchesSuffix(source)) {
            return true;
        }

        // Empty text, or a cursor at the start of a new line, ends the chain with nothing added.
        if (source == null || source.isEmpty() || source.endsWith("\n")) {
            return true;
        }
        String conf = RegexUtil.extractFirstGroup(source);
        // A matched word longer than 60 characters is handled like no prediction at all and stops
        // the chain.
        if (!TextUtils.isEmpty(conf) && conf.length() > 60) {
            return true;
        }
        if (!TextUtils.isEmpty(conf)) {
            CandidateWordUtil.mergeCandidateWords(wordCollector, buildCandidates(imeInfo.getShiftState(), conf, source));
            return false;
        }
        if (!TextUtils.isEmpty(RegexUtil.extractBeforeTrailingSpaces(source))) {
            List<CandidateWord> retCandidates = ImagineEngine.splitToCandidates(source, imeInfo.getShiftState());
            if (!EmptyUtil.isEmpty(retCandidates)) {
                CandidateWordUtil.mergeCandidateWords(wordCollector, retCandidates);
                return true;
            }
        }
        List<CandidateWord> defaultCandidates = MultiLingualEngine.getInstance().getDefaultCandidates();
        if (EmptyUtil.isEmpty(defaultCandidates)) {
            return true;
        }
        // Shift state 1 upper-cases the first letter of each default. Example: "thanks" becomes
        // "Thanks". The greeting sets its own casing in buildGreeting.
        if (1 == imeInfo.getShiftState()) {
            int defaultSize = defaultCandidates.size();
            String defaultStr;
            for (int i = 0; i < defaultSize; i++) {
                defaultStr = defaultCandidates.get(i).getText().toString();
                defaultStr =
                    defaultStr.substring(0, 1).toUpperCase(Locale.US) + defaultStr.substring(1);
                defaultCandidates.get(i).setText(defaultStr);
            }
        }
        CandidateWord greeting = buildGreeting(imeInfo.getShiftState());
        // The greeting is inserted at index 0 so it leads the default list before merging.
        defaultCandidates.add(0, greeting);
        CandidateWordUtil.mergeCandidateWords(wordCollector, defaultCandidates);
        return false;
    }

    /**
     * Mixed-case words skip Suggest entirely and fall back to the word itself. Otherwise the
     * EditWord selection start is set from the word's case before Suggest is asked. Longer words
     * get 1 or 2 from the RegexUtil checks. A single upper-case letter gets 2 when keyboardType is
     * 2, else 1. Example: "A" on keyboardType 0 gives 1.
     */
    private List<CandidateWord> buildCandidates(int keyboardType, String word, String textBeforeCursor) {
        EditWord editWord = new EditWord();
        editWord.setConfirmedText(textBeforeCursor);
        List<CandidateWord> candidateWords = new ArrayList<>();
        if (!RegexUtil.isMixedCase(word)) {
            if (word.length() >= 2) {
                if (RegexUtil.isCapitalized(word)) {
                    editWord.setSelectionStart(1);
                } else if (RegexUtil.containsLastWordPattern(word)) {
                    editWord.setSelectionStart(2);
                }
            } else if (Character.isUpperCase(word.charAt(0))) {
                if (keyboardType == 2) {
                    editWord.setSelectionStart(keyboardType);
                } else {
                    editWord.setSelectionStart(1);
                }
            }
            candidateWords = Suggest.getInstance().getSuggestions(word, editWord, false, null, false);
        }
        ImagineEngine.capitalizeProperNouns(candidateWords);

        // An empty result still yields one candidate, the word itself, so the merge always adds
        // something.
        if (EmptyUtil.isEmpty(candidateWords)) {
            CandidateWord fallback = new CandidateWord();
            fallback.setText(word);
            candidateWords.add(fallback);
        }
        return candidateWords;
    }

    /**
     * Hours 6–11 give good morning, 12–18 good afternoon, 19–21 good evening, and any other hour
     * hi. keyboardType 2 upper-cases the whole greeting and 1 only the first letter. Example:
     * 20:00 with type 1 gives "Good evening".
     */
    private CandidateWord buildGreeting(int keyboardType) {
        Calendar calendar = Calendar.getInstance();
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        String greeting;
        if (hourOfDay >= 6 && hourOfDay < 12) {
            greeting = "good morning";
        } else if (12 <= hourOfDay && 19 > hourOfDay) {
            greeting = "good afternoon";
        } else if (hourOfDay >= 19 && hourOfDay <= 21) {
            greeting = "good evening";
        } else {
            greeting = "hi";
        }
        if (2 == keyboardType) {
            greeting = greeting.toUpperCase(Locale.US);
        } else if (1 == keyboardType) {
            greeting = greeting.substring(0, 1).toUpperCase(Locale.US) + greeting.substring(1);
        }
        return new CandidateWord(greeting, 3);
    }

    @Override
    public void loadDefaultWords(DefaultCandidateWord words) {
    }

    @Override
    public boolean isWordHandled(CandidateWord word) {
        return false;
    }

    @Override
    public boolean commitWord(CandidateWord word) {
        return false;
    }
}
