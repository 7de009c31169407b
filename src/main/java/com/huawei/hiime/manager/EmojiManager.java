package com.huawei.hiime.manager;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.huawei.hiime.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class for managing emoji
 */
public final class EmojiManager {
    private static EmojiManager instance;

    private Map<String, String> emojiMap;

    private Pattern emojiPattern;

    private EmojiManager(Context context) {
        emojiMap = new HashMap<>();
        emojiPattern = null;
        loadEmojiNames(context);
    }

    /**
     * get singlton instance of manager
     *
     * @return the singleton of manager
     */
    public static EmojiManager getInstance() {
        if (instance == null) {
            // createInstance must run first; calling it again replaces the instance and reloads
            // all resources.
            throw new RuntimeException("You should call createInstance first");
        }

        return instance;
    }

    /**
     * create instance of manager, this method should only be called once
     *
     * @param context the context
     */
    public static void createInstance(Context context) {
        instance = new EmojiManager(context);
    }

    private void loadEmojiNames(Context context) {
        Resources resources = context.getResources();
        String[] namesWithUtf = resources.getStringArray(R.array.emoji_name_unicode);

        StringBuilder sbPattern = new StringBuilder();

        for (String nameWithUtf : namesWithUtf) {
            if (TextUtils.isEmpty(nameWithUtf)) {
                continue;
            }

            // split takes a regex, so "U+" means one or more 'U'; an entry like "smileU1F600"
            // gives ["smile", "1F600"], the name and then hex code points.
            String[] utf = nameWithUtf.split("U+");

            String emoji = decodeCodePoints(utf);
            // Entries without code points decode to "" and are skipped, so their names are neither
            // mapped nor matched.
            if (TextUtils.isEmpty(emoji)) {
                continue;
            }

            String key = utf[0];

            emojiMap.put(key, emoji);

            // Names are put into the pattern unescaped, so regex characters in a name change the
            // pattern.
            sbPattern.append(key);
            sbPattern.append("|");
        }

        if (!TextUtils.isEmpty(sbPattern)) {

            sbPattern.deleteCharAt(sbPattern.length() - 1);
            sbPattern.insert(0, "(");

            // "$" anchors the match to the end of the input, so only a name that ends the text is
            // found.
            sbPattern.append(")$");
            emojiPattern = Pattern.compile(sbPattern.toString());
        }

        loadCandidateExtras(resources);
    }

    private String decodeCodePoints(String[] utf) {
        StringBuffer sb = new StringBuffer();

        for (int i = 1, utfLength = utf.length; i < utfLength; i++) {
            // A non-hex code point throws NumberFormatException and aborts construction.
            int codePoint = Integer.parseInt(utf[i], 16);
            sb.appendCodePoint(codePoint);
        }

        return sb.toString();
    }

    private void loadCandidateExtras(Resources resources) {
        String[] candidateExtraKeys = resources.getStringArray(R.array.candidate_extra_key);
        String[] candidateExtraValues = resources.getStringArray(R.array.candidate_extra_value);

        // Extras load only when both arrays have the same length; otherwise all are silently
        // skipped, and they may overwrite emoji entries with the same key.
        if (candidateExtraKeys.length == candidateExtraValues.length) {
            for (int i = 0; i < candidateExtraKeys.length; i++) {
                emojiMap.put(candidateExtraKeys[i], candidateExtraValues[i]);
            }
        }
    }

    /**
     * get map which maps input text to emoji
     *
     * @return map which maps input text to emoji
     */
    public Map<String, String> getEmojiMap() {
        // Returns the live map, not a copy.
        return emojiMap;
    }

    /**
     * find the emoji name at the end of the input text
     *
     * @param input the input text
     * @return the matched emoji name, or null if none matches
     */
    public String findEmoji(String input) {
        if (emojiPattern == null) {
            return null;
        }

        if (TextUtils.isEmpty(input)) {
            return null;
        }

        Matcher matcher = emojiPattern.matcher(input);
        if (matcher.find()) {
            return matcher.group();
        }

        return null;
    }
}
