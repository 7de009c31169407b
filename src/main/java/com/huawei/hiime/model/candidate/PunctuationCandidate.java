/*
 * Suggests punctuation candidates from the text around the cursor and places them in the shared
 * candidate list. collectCandidates first calls insertCandidates, which takes the tail of the text
 * before the cursor and runs it through greeting, question, ending, prefix, blessing and
 * repeated-symbol checks to infer a likely punctuation. It then calls resolvePunctuation, which
 * looks for an unpaired bracket or quote, scanning the preceding text backward and then the
 * following text forward, and puts the counterpart at the front. The pendingMode field links the
 * two steps: matchQuestion and prefixPunctuation set it during inference, and insertCandidates
 * reads it to choose placement and then resets it to -1.
 */
package com.huawei.hiime.model.candidate;

import android.text.TextUtils;

import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.DefaultCandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.RegexUtil;
import com.huawei.hiime.util.TextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 根据上下文推荐标点候选
 */
public class PunctuationCandidate implements ICandidate {

    /**
     * Returns false for every committed word and keeps no state from it.
     */
    @Override
    public boolean commitWord(CandidateWord word) {
        return false;
    }

    /**
     * Default words are ignored, because candidates here come only from the surrounding text in
     * collectCandidates.
     */
    @Override
    public void loadDefaultWords(DefaultCandidateWord word) {

    }

    /**
     * Pattern source used by matchBackward and matchForward to extract bracket and quote tokens in
     * text order; it is recompiled on each call.
     */
    private static String punctuationRegex = "";

    @Override
    public boolean isWordHandled(CandidateWord word) {
        return false;
    }

    /**
     * Parallel to closeBrackets by index: the entry at index i here pairs with the entry at index
     * i there, and matchBracket maps between the lists through indexOf. Both lists have twelve
     * entries.
     */
    private static List<String> openBrackets = Arrays.asList("(", "", "[", "", "{", "", "",
            "", "", "", "", "");

    private static List<String> closeBrackets = Arrays.asList(")", "", "]", "", "}", "", "",
            "", "", "", "", "");

    /**
     * Applied with find to the last up to 20 characters of the last line of text; the first match
     * becomes the word that inferPunctuation classifies.
     */
    private static final Pattern tailPattern = Pattern.compile("");

    /**
     * Used with matches, so the leading .* lets any text come first and the word must end with one
     * of the grouped stems (each optionally followed by one of its listed suffixes) or with the
     * final bare alternative.
     */
    private static final Pattern questionPattern = Pattern.compile(
            ".*((\u548b(\u4e86|\u6837\u4e86|\u6837|\u529e\u7684|\u529e|\u6ef4|\u7684|\u56de\u4e8b|\u8bf4\u7684|\u8bf4|\u6574|\u8fc7\u53bb|\u53bb|\u8d70|\u77e5\u9053\u7684|\u77e5\u9053|\u5f04|\u60f3\u7684|\u60f3|\u73a9|\u5199|\u641e|\u7528|\u6ca1\u6709|\u5403)?)|(\u600e\u4e48(\u4e86|\u6837\u4e86|\u6837|\u529e\u7684|\u529e|\u8bf4\u7684|\u8bf4|\u56de\u4e8b|\u505a|\u770b|\u80fd|\u8fc7\u53bb|\u53bb|\u8d70|\u77e5\u9053\u7684|\u77e5\u9053|\u5f04|\u8fc7|\u60f3\u7684|\u60f3|\u73a9|\u5199|\u641e|\u7528|\u6ca1\u6709|\u5403|\u8fd9\u6837|\u53ef\u80fd)?)|(\u54ea(\u91cc\u6709|\u91cc\u6765\u7684|\u91cc\u6765|\u91cc|\u4e2a|\u4e86|\u6709|\u4e00\u5929|\u5929|\u4e9b\u662f|\u4e9b\u5bf9|\u4e9b\u9519|\u4e9b|\u4f4d|\u7684|\u513f|\u6765\u7684|\u6765|\u53bb|\u8d70)?)|(\u5565(\u65f6\u5019\u53bb|\u65f6\u5019\u6765|\u65f6\u5019\u56de|\u65f6\u5019\u8d70|\u65f6\u5019\u5230|\u65f6\u5019\u5f00\u59cb|\u65f6\u5019\u7ed3\u675f|\u65f6\u5019\u653e\u5047|\u65f6\u5019\u56de\u5bb6|\u65f6\u5019\u56de\u53bb|\u65f6\u5019\u8981|\u65f6\u5019\u4ea4|\u65f6\u5019\u7761|\u65f6\u5019\u5f00\u5b66|\u65f6\u5019\u6709\u7a7a|\u65f6\u5019\u7ed3\u5a5a|\u65f6\u5019\u56de\u6765|\u65f6\u5019\u8fc7\u6765|\u65f6\u5019|\u610f\u601d|\u4e8b\u60c5|\u4e8b|\u6837\u5b50|\u6837)?)|(\u51e0(\u5929\u4e86|\u5929|\u4e2a\u4eba|\u4e2a|\u70b9|\u5e74\u4e86|\u5e74|\u6b21|\u53f7\u4e86|\u53f7|\u5f20|\u767e|\u5343|\u665a|\u4e07|\u7897)?)|(\u4ec0\u4e48(\u65f6\u5019\u53bb|\u65f6\u5019\u6765|\u65f6\u5019\u56de|\u65f6\u5019\u8d70|\u65f6\u5019\u5230|\u65f6\u5019\u5f00\u59cb|\u65f6\u5019\u7ed3\u675f|\u65f6\u5019\u653e\u5047|\u65f6\u5019\u56de\u5bb6|\u65f6\u5019\u56de\u53bb|\u65f6\u5019\u8981|\u65f6\u5019\u4ea4|\u65f6\u5019\u7761|\u65f6\u5019\u5f00\u5b66|\u65f6\u5019\u6709\u7a7a|\u65f6\u5019\u7ed3\u5a5a|\u65f6\u5019\u56de\u6765|\u65f6\u5019\u8fc7\u6765|\u65f6\u5019|\u610f\u601d|\u4e8b\u60c5|\u4e8b|\u6837\u7684|\u6837\u5b50|\u6837|\u9b3c|\u60c5\u51b5|\u8bdd|\u6b4c|\u7528|\u8f66|\u8bfe|\u5730\u65b9|\u5173\u7cfb|\u611f\u89c9|\u95ee\u9898|\u989c\u8272|\u6e38\u620f|\u65f6\u95f4|\u539f\u56e0|\u5de5\u4f5c|\u75c5|\u540d\u5b57|\u8868\u60c5|\u7535\u5f71|\u724c\u5b50|\u7167\u7247|\u529e\u6cd5|\u4e13\u4e1a|\u624b\u673a|\u4ef7\u94b1|\u4ef7\u4f4d|\u4ef7|\u5b66\u6821|\u6d3b\u52a8|\u4f5c\u4e1a|\u903b\u8f91)?)|(\u591a\u5c11(\u94b1\u4e86|\u94b1\u7684|\u94b1|\u4eba|\u6b21\u4e86|\u6b21|\u4e2a|\u5206|\u5929|\u5e74\u4e86|\u5e74|\u65a4|\u7ea7\u4e86|\u7ea7|\u5ea6|\u53f7|\u5c81|\u904d|\u70b9|\u5b57|\u96c6|\u7c73|\u65f6\u95f4|\u5f20|\u540d|\u6765\u7740|\u56de|\u4e8b\u60c5|\u4e8b|\u9875|\u500d|\u5c42|\u79cd|\u5146|\u5356)?)|(\u5982\u4f55(\u505a\u7684|\u505a|\u4f7f\u7528|\u7528|\u770b|\u8bbe\u7f6e|\u67e5\u770b|\u67e5\u627e|\u67e5|\u5199)?)|(\u4e3a\u4ec0\u4e48(\u8981\u8d70|\u8981\u53bb|\u8981|\u662f\u6211|\u662f\u4f60|\u662f\u4ed6|\u662f\u5979|\u6211|\u4e0d|\u4e0d\u80fd|\u4e0d\u53bb|\u4e0d\u6765|\u4e0d\u884c|\u4e0d\u7406\u6211|\u4e0d\u8bf4\u8bdd|\u9a97\u6211|\u8981\u8bf4|\u8fd9\u6837)?)|(\u8c01(\u7684|\u8bf4\u7684|\u8bf4|\u662f|\u5728|\u80fd|\u53ef\u4ee5)?)|(\u600e\u6837(\u7684|\u4e86|\u505a|\u7528|\u5199|\u8bf4)?)|(\u96be\u9053(\u4e0d\u662f|\u662f\u4f60|\u662f\u5979|\u662f\u4ed6)?)|\u6ca1\u6709)"
    );

    private static final Pattern prefixPattern = Pattern.compile(
            ""
    );

    /**
     * The leading .* and the zero-length .{0,0} mean that, under matches, one listed phrase must
     * end the word; group(1) captures that phrase.
     */
    private static final Pattern blessingPattern = Pattern.compile(
            ".*((\u8c22\u8c22|\u4e07\u4e8b\u5982\u610f|\u5e78\u798f|\u5fc3\u60f3\u4e8b\u6210|\u987a\u5229|\u6109\u5feb|\u9616\u5bb6\u6b22\u4e50|\u5e73\u5e73\u5b89\u5b89|\u62b1\u6b49|\u5b89\u5168|\u5bf9\u4e0d\u8d77|\u5feb\u5feb\u4e50\u4e50|\u5feb\u4e50|\u65b0\u6c14\u8c61|\u591a\u8c22|\u4fdd\u91cd|\u5927\u5409\u5927\u5229|\u8c05\u89e3|\u597d\u8fd0|\u606d\u559c\u53d1\u8d22|\u4e00\u5e06\u98ce\u987a|\u4e00\u8def\u987a\u98ce|\u65b0\u5e74\u597d|\u65b0\u5e74\u5feb\u4e50|\u5408\u5bb6\u6b22\u4e50|\u5408\u5bb6\u5e78\u798f|\u4e8c\u9f99\u817e\u98de|\u4e09\u9633\u5f00\u6cf0|\u56db\u5b63\u5e73\u5b89|\u4e94\u798f\u4e34\u95e8|\u516d\u516d\u5927\u987a|\u4e03\u661f\u9ad8\u7167|\u516b\u65b9\u6765\u8d22|\u4e5d\u4e5d\u540c\u5fc3|\u5341\u5168\u5341\u7f8e|\u767e\u4e8b\u4ea8\u901a|\u5343\u4e8b\u5409\u7965|\u6b65\u6b65\u9ad8\u5347|\u829d\u9ebb\u5f00\u82b1\u8282\u8282\u9ad8|\u65b0\u5e74\u65b0\u6c14\u8c61|\u8fc7\u5e74\u597d|\u606d\u8d3a\u65b0\u79a7|\u798f\u5bff\u5b89\u5eb7|\u767e\u82b1\u732e\u745e|\u4e30\u7a14\u5e74\u534e|\u4e07\u4e8b\u9042\u5fc3|\u4eba\u5bff\u5e74\u4e30|\u9e3f\u9e44\u5f97\u5fd7|\u5929\u4e0b\u7686\u6625|\u4e00\u5143\u590d\u59cb|\u4e07\u8c61\u66f4\u65b0|\u5929\u589e\u5c81\u6708|\u6625\u6ee1\u4e7e\u5764|\u6843\u674e\u4e89\u6625|\u60e0\u98ce\u548c\u7545|\u4e94\u8c37\u4e30\u767b|\u56db\u65f6\u5982\u610f|\u864e\u5578\u5e74\u4e30|\u7965\u4e91\u6367\u65e5|\u5409\u6597\u4e34\u7a7a|\u7965\u5149\u6ee1\u5ba4).{0,0})"
    );

    /**
     * The four alternatives appear in the same order as greetingList in greetingReply, which turns
     * group(1) into an index.
     */
    private static final Pattern greetingPattern = Pattern.compile(".*("
            + "(\u5475\u5475|\u60a8\u597d|\u4f60\u597d|\u8d35\u59d3)"
            + ".{0,0})");

    /**
     * -1 means default placement. 0 is set after a question match and 1 after a prefix match
     * without a stop character. insertCandidates resets it to -1 whenever it acts on 0 or 1.
     */
    private int pendingMode = -1;

    PunctuationCandidate() {
        setMode(-1);
    }

    /**
     * Returns false on every path. When the input text is empty it returns before touching
     * candidates. Inferred punctuation is inserted first, so the bracket counterpart added
     * afterward at index 0 ends up ahead of it.
     */
    @Override
    public boolean collectCandidates(ImeInfo info, List<CandidateWord> candidates,
                                     DefaultCandidateMgr.DefaultCandidateListener listener) {

        String textBeforeCursor = info.getTextBeforeCursor();
        String textAfterCursor = info.getInputText();
        if (TextUtils.isEmpty(textAfterCursor)) {
            return false;
        }

        insertCandidates(candidates, textBeforeCursor);
        String punctuation;
        if (TextUtils.isEmpty(textBeforeCursor)) {
            Logger.debug("PunctuationCandidate", "textBeforeCursor is null.");
            // With no text before the cursor, resolvePunctuation skips the backward scan and scans
            // the whole input text forward.
            punctuation = resolvePunctuation(textBeforeCursor, textAfterCursor);
            addCandidate(candidates, punctuation);
            return false;
        }
        // The input text is treated as starting with the text before the cursor, so the rest is
        // the following text; e.g. before "ab" and input "abcd" give following "cd". A longer
        // before-text yields an empty following text.
        int index = textBeforeCursor.length();
        String fullThreads;
        if (index <= textAfterCursor.length()) {
            fullThreads = textAfterCursor.substring(index);
        } else {
            Logger.debug("PunctuationCandidate", "textBeforeCursor length large than fullText.");
            fullThreads = "";
        }
        punctuation = resolvePunctuation(textBeforeCursor, fullThreads);
        addCandidate(candidates, punctuation);
        return false;
    }

    /**
     * Inserts at index 0 so the bracket counterpart comes first; a null or empty result adds
     * nothing.
     */
    private void addCandidate(List<CandidateWord> candidates, String punctuation) {
        if (!TextUtils.isEmpty(punctuation)) {
            CandidateWord punctuationCandidate = new CandidateWord();
            punctuationCandidate.setText(punctuation);
            punctuationCandidate.setType(54);
            candidates.add(0, punctuationCandidate);
        }
    }

    /**
     * The backward scan runs first. The forward scan runs only if that finds nothing and the
     * following text is non-empty. The result is null when both scans fail.
     */
    private String resolvePunctuation(String text, String followingText) {
        String result = null;
        if (!TextUtils.isEmpty(text)) {
            result = matchBackward(text, followingText);
        }
        if (result == null && !TextUtils.isEmpty(followingText)) {
            result = matchForward(text, followingText);
        }
        return result;
    }

    /**
     * Walks the preceding tokens from last to first, nearest the cursor first. The list order
     * passed to matchBracket makes a closer wait on the stack and makes an opener yield its
     * closer. For tokens (, [, ] with empty following text: "]" is pushed, "[" pops it, and "("
     * finds ")" neither pending nor ahead, so ")" is returned.
     */
    private String matchBackward(String precedingText, String followingText) {
        List<String> waitingStack = new ArrayList<>();
        Pattern pattern = Pattern.compile(punctuationRegex);
        Matcher matcher = pattern.matcher(precedingText);
        List<String> matchList = new ArrayList<>();
        while (matcher.find()) {
            matchList.add(matcher.group(0));
        }
        for (int i = matchList.size() - 1; i >= 0; i--) {
            String result = matchBracket(matchList.get(i), followingText,
                    precedingText + followingText,
                    closeBrackets, openBrackets, waitingStack);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * Walks the following tokens from first to last with the lists swapped, so an unmatched closer
     * yields its opener. For following tokens ")" with preceding text "x", the result is "(",
     * because "x" has no "(" and nothing is pending.
     */
    private String matchForward(String precedingText, String followingText) {
        List<String> waitingStack = new ArrayList<>();
        Pattern pattern = Pattern.compile(punctuationRegex);
        Matcher matcher = pattern.matcher(followingText);
        List<String> matchList = new ArrayList<>();
        while (matcher.find()) {
            matchList.add(matcher.group(0));
        }
        for (int i = 0; i < matchList.size(); i++) {
            String result = matchBracket(matchList.get(i), precedingText,
                    precedingText + followingText,
                    openBrackets, closeBrackets, waitingStack);
            if (result != null) {
                return result;
            }
        }
        return null;
    }


    /**
     * If bracket belongs to oppositeBrackets, its counterpart is looked up at the same index of
     * brackets. Any other token is either a quote, handled by parity, or is pushed to wait for a
     * later counterpart. A null return lets the caller's loop go on to the next token.
     */
    private String matchBracket(String bracket, String opponent, String text,
                                List<String> brackets, List<String> oppositeBrackets,
                                List<String> waitingStack) {
        if (oppositeBrackets.contains(bracket)) {
            String offset = brackets.get(oppositeBrackets.indexOf(bracket));
            // A counterpart already present on the other side of the cursor means this token is
            // paired, so it yields nothing; scanning continues.
            if (opponent != null && opponent.contains(offset)) {
                return null;
            } else if (!waitingStack.contains(offset)) {
                return offset;
            }
            // A pending counterpart cancels this token; remove drops only one occurrence, so two
            // pending closers need two openers.
            waitingStack.remove(offset);
        } else {
            // A quote is its own counterpart, so parity over the whole text decides. An odd count
            // leaves one unpaired, so it is suggested; e.g. text say "hi has one double quote. An
            // even count treats it as balanced.
            if (bracket.equals("\"") || bracket.equals("'")) {
                if (countMatches(text, bracket) % 2 == 0) {
                    waitingStack.add(bracket);
                } else {
                    return bracket;
                }
            } else {
                waitingStack.add(bracket);
            }
        }

        return null;
    }

    /**
     * The word is compiled as a regex and non-overlapping matches are counted; for the quote
     * characters passed here, the regex matches just that character.
     */
    private int countMatches(String text, String word) {
        int count = 0;
        Pattern pattern = Pattern.compile(word);
        Matcher matcher = pattern.matcher(text);

        while (matcher.find()) {
            count++;
        }
        return count;
    }

    /**
     * Checks run in a fixed order: greeting, question (which also sets mode 0), ending, then
     * suffix with nothing trimmed. The first non-empty result wins. Null is returned when text is
     * empty or tailPattern finds no word.
     */
    private String inferPunctuation(String text) {
        String word = null;
        if (TextUtils.isEmpty(text)) {
            return word;
        }
        // Only the last line is examined, capped to its final 20 characters, so earlier lines
        // never affect the inference.
        String tail = TextUtil.getLastChars(TextUtil.getLastLine(text), 20);
        Matcher matcher = tailPattern.matcher(tail);
        if (matcher.find()) {
            word = matcher.group();
        }
        if (TextUtils.isEmpty(word)) {
            return null;
        }

        String punctuation = greetingReply(word);
        if (!TextUtils.isEmpty(punctuation)) {
            return punctuation;
        }
        punctuation = matchQuestion(word);
        if (!TextUtils.isEmpty(punctuation)) {
            setMode(0);
            return punctuation;
        }
        punctuation = endingPunctuation(word);
        if (!TextUtils.isEmpty(punctuation)) {
            return punctuation;
        }
        return suffixPunctuation(word, 0);
    }

    /**
     * Decides from the last character of the word; when the word is longer than one character, the
     * last two are compared first and an equal pair of the checked character yields null.
     */
    private String endingPunctuation(final String word) {
        if (TextUtils.isEmpty(word)) {
            return null;
        }
        int index = word.length();
        String endingWord = String.valueOf(word.charAt(index - 1));
        if (index > 1) {
            String secondEndingWord = String.valueOf(word.charAt(index - 2));
            if (endingWord.equals("") && secondEndingWord.equals(endingWord)) {
                return null;
            }
        }
        return "".contains(endingWord) ? "" : null;
    }

    /**
     * left trims that many characters from the end before the prefix and blessing checks;
     * inferPunctuation passes 0, so newWord equals word. Returns null when left is at least the
     * word length.
     */
    private String suffixPunctuation(String word, int left) {
        if (TextUtils.isEmpty(word)) {
            return null;
        }
        int length = word.length();
        if (left >= length) {
            return null;
        }
        String newWord = word.substring(0, length - left);
        if (TextUtils.isEmpty(newWord)) {
            return null;
        }
        String punctuation = prefixPunctuation(newWord, word);
        if (!TextUtils.isEmpty(punctuation)) {
            return punctuation;
        }
        punctuation = blessingPunctuation(newWord);
        if (!TextUtils.isEmpty(punctuation)) {
            return punctuation;
        }
        // The repeated-symbol check looks at the untrimmed word.
        punctuation = isDoubleSymbol(word) ? "" : null;
        return punctuation;
    }

    /**
     * matches must cover the whole word, so the question stem has to end it.
     */
    private String matchQuestion(String word) {
        if (TextUtils.isEmpty(word)) {
            return null;
        }
        Matcher matcher = questionPattern.matcher(word);
        return matcher.matches() ? "" : null;
    }

    /**
     * prefixPattern must match all of newWord. The stop check uses the last character of the full
     * word. Only a prefix match without a stop character sets mode 1; a prefix with a stop
     * character returns without changing the mode.
     */
    private String prefixPunctuation(String newWord, String word) {
        if (TextUtils.isEmpty(newWord) || TextUtils.isEmpty(word)) {
            return null;
        }
        Matcher matcher = prefixPattern.matcher(newWord);
        String prefix = matcher.matches()
                ? matcher.group() : null;
        String currentWord = String.valueOf(word.charAt(word.length() - 1));
        boolean stopFlag = "".contains(currentWord);
        if (!TextUtils.isEmpty(prefix) && !stopFlag) {
            setMode(1);
            return "";
        } else if (!TextUtils.isEmpty(prefix) && stopFlag) {
            return "";
        }
        return null;
    }

    /**
     * Non-null only when a listed phrase ends newWord and the captured group is non-empty.
     */
    private String blessingPunctuation(String newWord) {
        if (TextUtils.isEmpty(newWord)) {
            return null;
        }
        Matcher matcher = blessingPattern.matcher(newWord);
        String blessing = matcher.matches() ? matcher.group(1) : null;
        return !TextUtils.isEmpty(blessing) ? "" : null;
    }

    /**
     * Needs at least three characters. Returns true when the third-last and last characters are
     * equal and differ from the middle one, and the middle one passes the set check; for a word
     * ending a, b, a, the result then depends only on that check of b.
     */
    private boolean isDoubleSymbol(String word) {
        if (TextUtils.isEmpty(word)) {
            return false;
        }
        int length = word.length();
        if (3 > length) {
            return false;
        }
        String currentWord = String.valueOf(word.charAt(length - 2));
        if (!"".contains(currentWord)) {
            return false;
        }
        String firstCharactor = String.valueOf(word.charAt(length - 3));
        String end = String.valueOf(word.charAt(length - 1));
        return firstCharactor.equals(end) && !firstCharactor.equals(currentWord);
    }

    /**
     * Finds the position of the matched greeting in greetingList and returns the entry at the same
     * position of the split reply list, or null when that list is too short.
     */
    private String greetingReply(String word) {
        if (TextUtils.isEmpty(word)) {
            return null;
        }
        Matcher matcher = greetingPattern.matcher(word);
        if (!matcher.matches()) {
            return null;
        }
        String greeting = matcher.group(1);
        String replyGreeting = "";
        int index = -1;
        // split takes a regex, so the pipe is escaped to split on the literal character instead of
        // the alternation operator.
        String[] greetingList = "\u5475\u5475|\u60a8\u597d|\u4f60\u597d|\u8d35\u59d3".split(
                "\\|");
        for (int i = 0; i < greetingList.length; i++) {
            if (greeting.equals(greetingList[i])) {
                index = i;
                break;
            }
        }
        String[] replyGreetingList = replyGreeting.split("\\|");

        return index >= 0
                && index < replyGreetingList.length ? replyGreetingList[index] : null;
    }

    /**
     * Does nothing for an empty word, a null list, or text that RegexUtil.isSpecialText flags.
     * Otherwise the inferred string is inserted according to pendingMode.
     */
    private void insertCandidates(List<CandidateWord> candidates, String word) {
        if (TextUtils.isEmpty(word) || candidates == null) {
            return;
        }
        if (RegexUtil.isSpecialText(word)) {
            return;
        }
        String mostPossPunctuation = inferPunctuation(word);
        if (TextUtils.isEmpty(mostPossPunctuation)) {
            return;
        }
        int punctuationLen = mostPossPunctuation.length();
        // Question mode: characters are added at index 0 in reverse so they keep their order at
        // the front; e.g. "ab" inserts b, then a, giving [a, b, ...].
        if (pendingMode == 0) {
            setMode(-1);
            for (int i = punctuationLen - 1; i >= 0; i--) {
                candidates.add(0, new CandidateWord(String.valueOf(mostPossPunctuation.charAt(i)), 0));
            }
            return;
        } else if (1 == pendingMode) {
            setMode(-1);
            int candidatesSize = candidates.size();
            if (candidatesSize < 6) {
                if (candidatesSize >= 1) {
                    candidates.add(candidatesSize - 1, new CandidateWord(String.valueOf(mostPossPunctuation.charAt(0)), 0));
                } else {
                    candidates.add(candidatesSize, new CandidateWord(String.valueOf(mostPossPunctuation.charAt(0)), 0));
                }

            } else {
                candidates.add(4, new CandidateWord(String.valueOf(mostPossPunctuation.charAt(0)), 0));
            }
            return;
        }
        // With mode -1 the characters go to the front in order, as in question mode, and the mode
        // is left unchanged.
        for (int i = punctuationLen - 1; i >= 0; i--) {
            candidates.add(0, new CandidateWord(String.valueOf(mostPossPunctuation.charAt(i)), 0));
        }
    }

    private void setMode(int mode) {
        pendingMode = mode;
    }
}
