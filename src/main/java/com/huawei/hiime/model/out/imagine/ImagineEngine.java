/*
 * Wraps the multilingual prediction engine for the input method. splitToCandidates trims the typed
 * text and pads it with spaces, asks the MultiLingualEngine singleton for predictions and wraps
 * each one as a CandidateWord. capitalizeProperNouns rewrites any candidate list in place,
 * upper-casing the first letter of a fixed set of English names and pronouns; it uses isProperNoun
 * to match and convertCase to rewrite. An instance holds only a text string, and measureFrequency
 * returns a fixed {-1, -1} result.
 */
package com.huawei.hiime.model.out.imagine;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.candidate.multiLingual.MultiLingualEngine;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * ime内部调用多语言引擎.
 */
public class ImagineEngine {

    private String pendingText = null;

    private String text = null;

    public static void init() {
    }

    public ImagineEngine(Context context) {
        text = "";
    }

    /**
     * Query dictionaries and get candidates for ImagineEngine
     *
     * @param originWord: origin candidate word
     * @param inf:        unused
     * @return: dst candidates, null if originWord is empty
     */
    public static List<CandidateWord>
    splitToCandidates(String originWord, int inf) {
        // Null or empty input skips prediction and yields null rather than an empty list.
        // Otherwise only the last 27 characters are sent, so a 30-character input drops its first
        // 3 and shorter input is kept whole.
        if (originWord != null && originWord.length() > 0) {
        // 仅保留末尾27个字符
        String inputString = (originWord.length() > 27) ? originWord.substring(originWord.length() - 27) : originWord;
        // 两端加空格
        if (!" ".equals(String.valueOf(inputString.charAt(0)))) {
            // Padding is added only where it is missing, so "hello" becomes " hello " and " hi "
            // stays as it is.
            inputString = " " + inputString;
        }
        if (!" ".equals(String.valueOf(inputString.charAt(inputString.length() - 1)))) {
            inputString = inputString + " ";
        }

        String[] list = MultiLingualEngine.getInstance().predict(inputString);

        // Split the String Candidate List to CandidateWord List
        List<CandidateWord> splitList = new ArrayList<CandidateWord>();
        for (int i = 0, size = list.length; i < size; i++) {
            // Each prediction keeps the engine's order and gets type 3.
            splitList.add(new CandidateWord(list[i], 3));
        }
        return splitList;
        }
        return null;
    }

    /**
     * 单词的大小写处理，规则为：<br>
     * 0：全部小写<br>
     * 1：首字符大写<br>
     * 2：全部大写<br>
     *
     * @param rawWord  分词或联想词
     * @param strategy 大小写策略
     * @return String 根据策略转换后的字符串，输入为空或策略未知时返回null
     */
    private static String convertCase(String rawWord, int strategy) {
        // Null or empty words return null, and so do strategy values other than 0, 1 and 2.
        if (rawWord == null || "".equals(rawWord)) {
            return null;
        }
        if (0 == strategy) {
            return rawWord.toLowerCase(Locale.ENGLISH);
        } else if (2 == strategy) {
            return rawWord.toUpperCase(Locale.ENGLISH);
        } else if (1 == strategy && rawWord.length() > 0) {
            String firstLetter = String.valueOf(rawWord.charAt(0));
            // For a leading letter, the first match of that letter is the letter itself, so only
            // the first character changes. "paris" becomes "Paris", and the rest keeps its case,
            // so "PARIS" stays "PARIS".
            return rawWord.replaceFirst(firstLetter, firstLetter.toUpperCase(Locale.ENGLISH));
        }
        return null;
    }

    /**
     * 是否为专有名词
     *
     * @param word 单词
     * @return 是, 则返回true; 否则, 返回false
     */
    private static boolean isProperNoun(String word) {
        if (TextUtils.isEmpty(word)) {
            return false;
        }

        // The list is split on single spaces, giving one entry per word. The input is lower-cased
        // before matching, so "London" and "LONDON" both match but "Londoner" does not.
        String[] strings = ("i i'm i'd i've i'll english england china american japan tokyo france paris germany " +
                "berlin greece italy rome netherlands spain london brazil mexico india beijing").split(" ");
        for (String s : strings) {
            if (s.equals(word.toLowerCase(Locale.ENGLISH))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 专有名词首字符大写
     *
     * @param list 需要处理的列表
     */
    public static void capitalizeProperNouns(List<CandidateWord> list) {
        // Null or empty lists are left untouched.
        if (EmptyUtil.isEmpty(list)) {
            return;
        }

        int size = list.size();
        for (int i = 0; i < size; i++) {
            CandidateWord candidateWord = list.get(i);
            // Null entries and entries without text are skipped, not removed, so the indices stay
            // aligned.
            if (candidateWord == null || candidateWord.getText() == null) {
                continue;
            }
            String word = candidateWord.getText().toString();
            if (isProperNoun(word)) {
                String tmpWord = convertCase(word, 1);
                list.set(i, new CandidateWord(tmpWord, candidateWord.getType()));
            }
        }
    }

    /**
     * Check input string
     *
     * @param string input string
     * @return always false
     */
    public static boolean isValidInput(String string) {
        // Both branches return false, so every caller gets false whatever the input.
        if (string != null && string.length() > 0) {
            return false;
        }
        return false;
    }

    /**
     * 设置ImagineEngine返回的候选词数量
     *
     * @param candidateCount 候选词数量
     */
    public static void setCandidateCount(int candidateCount) {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * 频次处理
     *
     * @param data 输入字符串
     * @return 频次和分词起始下标，当前均为-1
     */
    public int[] measureFrequency(String data) {
        long startTime = System.currentTimeMillis();
        int cnt = -1;
        // This same array, {-1, -1}, is returned on every path, and nothing below changes it.
        int[] list = new int[]{cnt, cnt};
        if (data == null || "".equals(data)) {
            return list;
        }

        int length = data.length();

        // Long input is cut to its last 34 characters, because the start index is length minus 35
        // plus 1; a 40-character input starts at index 6.
        data = (length > 35) ? data.substring(length - 35 + 1) : data;
        if ("".equals(data)) {
            return list;
        }
        // Elapsed time is logged only for non-empty input.
        long costTime = System.currentTimeMillis() - startTime;
        Logger.debug("ImagineEngine", "getStringFreqAndStartsIndex cost time:" + costTime);
        return list;
    }

}
