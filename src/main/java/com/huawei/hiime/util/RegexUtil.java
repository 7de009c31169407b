package com.huawei.hiime.util;

import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.huawei.hiime.model.bean.CandidateWord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexUtil {
    private static final Pattern digitPattern = Pattern.compile("");

    private static final Pattern reservedPattern = Pattern.compile("");

    private static final Pattern firstMatchPattern = Pattern.compile("");

    private static final Pattern candidatePattern = Pattern.compile("");

    private static final Pattern defaultPattern = Pattern.compile("");

    private static final Pattern editPattern = Pattern.compile("");

    private static final Pattern wholeTextPattern = Pattern.compile("");

    private static final Pattern primaryTokenPattern = Pattern.compile("");

    private static final Pattern secondaryTokenPattern = Pattern.compile("");

    private static final Pattern firstAlternativePattern = Pattern.compile("");

    private static final Pattern secondAlternativePattern = Pattern.compile("");

    private static final Pattern forbiddenPattern = Pattern.compile("");

    private static final Pattern specialPattern = Pattern.compile("");

    private static final Pattern extraSpecialPattern = Pattern.compile("");

    private static final List<String> stopWords = Arrays.asList(
        "", "", "",
        "", "", "", "", "", "",
        "", "", "", "", "", "",
        "", "", "", "", "", "",
        "", "", "", "", "",
        "", "", "", "", "", "",
        "", "", "", "", "", "",
        "", "", "", "", "", "",
        "", "", "", "", "", "",
        "", "", "", "", "", "",
        "", "", "", "", "", "",
        "", "", "", "", "", "",
        "", "", "", "", "", "",
        "", "", "", "", "", "",
        "", "", "", "", "", "",
        "", "", "", "", "", "",
        "", "", "", "", "", "",
        "", ""
    );

    private static final Pattern prefixPattern = Pattern.compile("");

    private static final Pattern suffixPattern = Pattern.compile("");

    private static final Pattern endPattern = Pattern.compile("");

    private static final Pattern lastWordPattern = Pattern.compile("");

    private static final Pattern reservedWordPattern = Pattern.compile("");

    private static final Pattern allMatchesPattern = Pattern.compile("");

    private static final Pattern completePattern = Pattern.compile("");

    private static final Pattern reservedSearchPattern = Pattern.compile("");

    private static final Pattern lastMatchPattern = Pattern.compile("");

    private static final Pattern reservedLastPattern = Pattern.compile("");

    private static final Pattern tokenPattern = Pattern.compile("");

    private static final Pattern reservedTokenPattern = Pattern.compile("");

    private static final Pattern reservedTextPattern = Pattern.compile("");

    private static final Pattern reservedInputPattern = Pattern.compile("");

    private static final Pattern reservedCandidatePattern = Pattern.compile("");

    private static final Pattern reservedEditorPattern = Pattern.compile("");

    private static final Pattern fullFormatPattern = Pattern.compile("");

    private static final Pattern reservedPrefixPattern = Pattern.compile("");

    private static final Pattern reservedSuffixPattern = Pattern.compile("");

    private static final Pattern reservedGroupPattern = Pattern.compile("");

    private static final Pattern groupPattern = Pattern.compile("");

    private static final Pattern reservedSpacePattern = Pattern.compile("");

    private static final Pattern nonTokenPattern = Pattern.compile("");

    private static final Pattern reservedCharPattern = Pattern.compile("");

    private static final Pattern reservedPhrasePattern = Pattern.compile("");

    private static final Pattern reservedLinePattern = Pattern.compile("");

    private static final Pattern reservedSegmentPattern = Pattern.compile("");

    private static final Pattern reservedCasePattern = Pattern.compile("");

    private static final Pattern reservedLocalePattern = Pattern.compile("");

    private static final Pattern fullSequencePattern = Pattern.compile("");

    private static final Pattern reservedSeparatorPattern = Pattern.compile("");

    private static Pattern reservedMutablePattern = Pattern.compile(""); // not final

    private static final Pattern reservedTailPattern = Pattern.compile("");

    /**
     * Extracts a short token from input text.
     *
     * @param text Input raw text block
     * @return The matched token (or the input itself if nothing matched), or null if it is longer than 6 characters
     */
    public static String extractShortToken(String text) {
        if (!TextUtils.isEmpty(text)) {
            Matcher matcher = digitPattern.matcher(text);
            if (matcher.find()) {
                text = matcher.group();
            }
        }
        if (!TextUtils.isEmpty(text) && text.length() > 6) {
            return null;
        } else {
            return text;
        }
    }

    /**
     * Finds the first match of the first match pattern.
     *
     * @param text Target input text
     * @return The first matched substring, or null
     */
    public static String findFirstMatch(String text) {
        if (!TextUtils.isEmpty(text)) {
            Matcher matcher = firstMatchPattern.matcher(text);
            if (matcher.find()) {
                return matcher.group();
            }
        }
        return null;
    }

    /**
     * Extracts all valid candidate tokens using the candidate pattern.
     *
     * @param text Input text to search
     * @return A list of extracted candidates, or null if the text is empty
     */
    public static List<String> extractCandidates(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        List<String> candidates = new ArrayList<>();
        Matcher matcher = candidatePattern.matcher(text);
        while (matcher.find()) {
            String match = matcher.group();
            if (isValidToken(match)) {
                candidates.add(match);
            }
        }
        return candidates;
    }

    /**
     * Checks whether a token matches the primary, secondary or alternative token patterns.
     *
     * @param token Input token
     * @return True if valid token, false otherwise
     */
    public static boolean isValidToken(String token) {
        return !TextUtils.isEmpty(token)
                && (matchesPrimaryToken(token) || matchesSecondaryToken(token) || matchesEitherPattern(token));
    }

    /**
     * Finds the default match for a given EditorInfo's field and input text.
     *
     * @param text       Input text to match
     * @param editorInfo The EditorInfo object associated with the field
     * @return The match result or null
     */
    public static String findMatchForEditor(String text, EditorInfo editorInfo) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        Pattern pattern = EditViewUtil.isAccountKeywordField(editorInfo) ? editPattern : defaultPattern;
        Matcher matcher = pattern.matcher(text);

        if (matcher.find()) {
            return matcher.group();
        }
        return null;
    }

    /**
     * Checks if text fully matches the whole text pattern.
     *
     * @param text Input text
     * @return True if it matches, false otherwise
     */
    public static boolean matchesWholeText(String text) {
        return !TextUtils.isEmpty(text) && wholeTextPattern.matcher(text).matches();
    }

    /**
     * Checks if text fully matches the primary token pattern.
     *
     * @param text Input text
     * @return True if matches, false otherwise
     */
    public static boolean matchesPrimaryToken(String text) {
        return !TextUtils.isEmpty(text) && primaryTokenPattern.matcher(text).matches();
    }

    /**
     * Checks if text fully matches the secondary token pattern.
     *
     * @param text Input text
     * @return True if matches, false otherwise
     */
    public static boolean matchesSecondaryToken(String text) {
        return !TextUtils.isEmpty(text) && secondaryTokenPattern.matcher(text).matches();
    }

    /**
     * Checks if text fully matches either of the two alternative patterns.
     *
     * @param text Input text
     * @return True if matches either pattern, false otherwise
     */
    public static boolean matchesEitherPattern(String text) {
        if (!TextUtils.isEmpty(text)) {
            Matcher firstMatcher = firstAlternativePattern.matcher(text);
            Matcher secondMatcher = secondAlternativePattern.matcher(text);
            return firstMatcher.matches() || secondMatcher.matches();
        }
        return false;
    }

    /**
     * Checks if the input string contains a special pattern match, unless it fully
     * matches one of the exempt patterns or is a valid token.
     *
     * @param text The target string
     * @return True if special components exist
     */
    public static boolean isSpecialText(String text) {
        if (!TextUtils.isEmpty(text)) {
            boolean result = specialPattern.matcher(text).find() || extraSpecialPattern.matcher(text).find();

            Pattern firstExemptPattern = Pattern.compile("");
            Pattern secondExemptPattern = Pattern.compile("");
            Pattern thirdExemptPattern = Pattern.compile("");

            Matcher firstExemptMatcher = firstExemptPattern.matcher(text);
            Matcher secondExemptMatcher = secondExemptPattern.matcher(text);
            Matcher thirdExemptMatcher = thirdExemptPattern.matcher(text);
            Matcher fourthExemptMatcher = Pattern.compile("").matcher(text);

            if (firstExemptMatcher.matches()
                    || secondExemptMatcher.matches()
                    || thirdExemptMatcher.matches()
                    || fourthExemptMatcher.matches()) {
                result = false;
            }

            return result && !isValidToken(text);
        }
        return false;
    }

    /**
     * Checks whether the input string does not contain any forbidden characters.
     *
     * @param input Input text
     * @return True if valid, false if forbidden characters are found
     */
    public static boolean hasNoForbiddenChars(String input) {
        if (!TextUtils.isEmpty(input)) {
            return !forbiddenPattern.matcher(input).find();
        }
        return false;
    }

    /**
     * Removes candidates with a score below 0.5 unless their word is in the stop word list.
     * Mutates the input list in-place.
     *
     * @param candidates List of candidate words
     */
    public static void filterCandidates(List<CandidateWord> candidates) {
        if (EmptyUtil.isEmpty(candidates)) {
            return;
        }

        Iterator<CandidateWord> iterator = candidates.iterator();
        while (iterator.hasNext()) {
            CandidateWord candidate = iterator.next();
            if (!stopWords.contains(candidate.getText()) && candidate.getWeight() < 0.5) {
                iterator.remove();
            }
        }
    }

    /**
     * Checks if the input is empty or ends with a space.
     *
     * @param input The target string
     * @return True if empty or ends with space, false otherwise
     */
    public static boolean isEmptyOrEndsWithSpace(String input) {
        if (TextUtils.isEmpty(input)) {
            return true;
        }
        return input.endsWith(" ");
    }

    /**
     * Checks if the input string matches the prefix pattern after trimming.
     *
     * @param input Target string
     * @return True if matched, false otherwise
     */
    public static boolean matchesPrefix(String input) {
        return matchTrimmed(input, prefixPattern);
    }

    /**
     * Checks if the input string matches the suffix pattern after trimming.
     *
     * @param input Target string
     * @return True if matched, false otherwise
     */
    public static boolean matchesSuffix(String input) {
        return matchTrimmed(input, suffixPattern);
    }

    /**
     * Checks if the input string contains an end pattern.
     *
     * @param input Target string
     * @return True if null, empty, or contains pattern
     */
    public static boolean containsEndPattern(String input) {
        if (TextUtils.isEmpty(input)) {
            return true;
        }
        return endPattern.matcher(input).find();
    }

    /**
     * Trims the input and checks whether it contains a match of the given pattern.
     */
    private static boolean matchTrimmed(String input, Pattern pattern) {
        String trimmed = TextUtil.trim(input);
        if (TextUtils.isEmpty(trimmed)) {
            return false;
        }
        return pattern.matcher(trimmed).find();
    }

    /**
     * Checks if the input string contains the last word pattern.
     *
     * @param input Target string
     * @return True if contains last word pattern, false otherwise
     */
    public static boolean containsLastWordPattern(String input) {
        return !TextUtils.isEmpty(input) && lastWordPattern.matcher(input).find();
    }


    /**
     * Checks if the first character is uppercase and all later chars are NOT uppercase.
     *
     * @param input Input string
     * @return True if matches this format, false otherwise
     */
    public static boolean isCapitalized(String input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }

        if (Character.isUpperCase(input.charAt(0))) {
            char[] rest = input.substring(1).toCharArray();
            for (char c : rest) {
                if (Character.isUpperCase(c)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Checks if a string has mixed case, ensuring at least two characters and partial uppercase letters.
     * A single uppercase letter at the beginning does not count as mixed case.
     *
     * @param input Target string
     * @return True if it's considered mixed-case
     */
    public static boolean isMixedCase(String input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }

        int length = input.length();
        if (length < 2) {
            return false;
        }

        int upperCaseCount = 0;
        char[] chars = input.toCharArray();

        for (char ch : chars) {
            if (Character.isUpperCase(ch)) {
                upperCaseCount++;
            }
        }

        if (upperCaseCount > 0 && upperCaseCount < length) {
            return upperCaseCount != 1 || !Character.isUpperCase(input.charAt(0));
        }
        return false;
    }

    /**
     * Finds all matches of the all matches pattern in the input text.
     *
     * @param text The input string
     * @return A list of all matched strings
     */
    public static List<String> findAllMatches(String text) {
        List<String> results = new ArrayList<>();
        if (!TextUtils.isEmpty(text)) {
            Matcher matcher = allMatchesPattern.matcher(text);
            while (matcher.find()) {
                results.add(matcher.group());
            }
        }
        return results;
    }

    /**
     * Finds the last match using the lastMatchPattern.
     *
     * @param text The target input
     * @return The last matched group, or null if none found
     */
    public static String findLastMatch(String text) {
        String lastMatch = null;
        if (!TextUtils.isEmpty(text)) {
            Matcher matcher = lastMatchPattern.matcher(text);
            while (matcher.find()) {
                lastMatch = matcher.group();  // Overwrite to keep the last match
            }
        }
        return lastMatch;
    }

    /**
     * Finds all tokens matched by tokenPattern.
     *
     * @param text Input text
     * @return List of all matched tokens
     */
    public static List<String> findAllTokens(String text) {
        List<String> tokens = new ArrayList<>();
        if (!TextUtils.isEmpty(text)) {
            Matcher matcher = tokenPattern.matcher(text);
            while (matcher.find()) {
                tokens.add(matcher.group());
            }
        }
        return tokens;
    }

    /**
     * Calculates the total length of all non-overlapping matches of tokenPattern.
     *
     * @param text Target string
     * @return Total length of matched tokens
     */
    public static int totalTokenLength(String text) {
        int total = 0;
        if (!TextUtils.isEmpty(text)) {
            Matcher matcher = tokenPattern.matcher(text);
            while (matcher.find()) {
                String matched = matcher.group();
                total += matched.length();
            }
        }
        return total;
    }

    /**
     * Checks whether the input string consists only of token characters.
     *
     * @param input Target string
     * @return True if no non-token characters are found
     */
    public static boolean hasNoNonTokenChars(String input) {
        if (!TextUtils.isEmpty(input)) {
            return !nonTokenPattern.matcher(input).find();
        }
        return false;
    }

    /**
     * Checks whether a given string contains at least one token of tokenPattern.
     *
     * @param input The input string
     * @return True if it contains a token
     */
    public static boolean containsToken(String input) {
        return !TextUtils.isEmpty(input) && tokenPattern.matcher(input).find();
    }

    /**
     * Checks if the full format pattern matches the entire input text.
     *
     * @param input The target string
     * @return True if the full string matches the pattern
     */
    public static boolean matchesFullFormat(String input) {
        return !TextUtils.isEmpty(input) && fullFormatPattern.matcher(input).matches();
    }

    /**
     * Checks if the full sequence pattern matches the entire input string.
     *
     * @param input Target input string
     * @return True if full match, false otherwise
     */
    public static boolean matchesFullSequence(String input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }
        return fullSequencePattern.matcher(input).matches();
    }

    /**
     * Checks if the all matches pattern matches the entire input string.
     *
     * @param input Target input string
     * @return True if full match occurs from beginning to end
     */
    public static boolean isWholeMatch(String input) {
        return !TextUtils.isEmpty(input) && allMatchesPattern.matcher(input).matches();
    }

    /**
     * Checks if the complete pattern matches the entire input string.
     *
     * @param input Target input string
     * @return True if full match occurs from beginning to end
     */
    public static boolean matchesComplete(String input) {
        return !TextUtils.isEmpty(input) && completePattern.matcher(input).matches();
    }

    /**
     * Extracts the first capturing group of the group pattern.
     *
     * @param text Input string
     * @return Inner group value, or null
     */
    public static String extractFirstGroup(String text) {
        if (!TextUtils.isEmpty(text)) {
            Matcher matcher = groupPattern.matcher(text);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        return null;
    }

    /**
     * Extracts content before trailing spaces using the group pattern.
     *
     * @param text Input string
     * @return Group content, or null if not available
     */
    public static String extractBeforeTrailingSpaces(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        int index = text.length() - 1;
        if (' ' != text.charAt(index)) {
            return null;
        }

        // Skip all preceding spaces
        while (--index >= 0 && ' ' == text.charAt(index)) {
            // do nothing
        }

        if (index >= 0) {
            return extractFirstGroup(text.substring(0, index + 1));
        }

        return null;
    }
}
