/*
 * Static helpers that prepare candidate-word lists. They convert plain strings to CandidateWord
 * beans, drop a leading type-42 entry, pick the display text, and merge or append words without
 * adding equal duplicates. Most methods mutate and return the list they are given rather than
 * building a copy.
 */
package com.huawei.hiime.util;

import android.text.TextUtils;

import com.huawei.hiime.model.bean.CandidateWord;

import java.util.ArrayList;
import java.util.List;

/**
 * 候选词处理的工具类
 *
 */
public final class CandidateWordUtil {

    /**
     * 去掉候选词第一二个位置的特殊类型词
     *
     * @param candidateWords 要处理的候选词列表
     * @return 处理完的候选词列表
     */
    public static List<CandidateWord> removeLeadingSpecialWord(List<CandidateWord> candidateWords) {
        // Only indexes 0 and 1 are examined, and at most one entry is removed: the first type-42
        // word found there. The removal shifts later items down, so the loop breaks right away.
        // The list is changed in place and the same reference is returned.
        if (candidateWords == null) {
            return null;
        }
        int size = candidateWords.size();
        for (int i = 0; i <= 1 && i < size; i++) {
            CandidateWord word = candidateWords.get(i);
            if (word == null) {
                continue;
            }
            if (word.getType() == 42) {
                candidateWords.remove(i);
                break;
            }
        }
        return candidateWords;
    }


    /**
     * 将候选词文本(String format)转换为候选词(bean format)列表
     *
     * @param texts 待转换的候选词String文本列表
     * @return 转换获得的bean format的候选词
     */
    public static List<CandidateWord> toCandidateWords(List<String> texts) {
        // Null or empty input gives null, but a list made only of null strings gives an empty
        // list, because null entries are skipped.
        if (texts == null || texts.size() == 0) {
            return null;
        }
        List<CandidateWord> candidateWords = new ArrayList<>();
        for (String text : texts) {
            if (text == null) {
                continue;
            }
            CandidateWord word = new CandidateWord();
            word.setText(text);
            candidateWords.add(word);
        }
        return candidateWords;
    }

    /**
     * 获取候选词希望显示的字符
     *
     * @param candidateWord 候选词
     * @return String
     */
    public static String getDisplayText(CandidateWord candidateWord) {
        // A non-empty override text wins; otherwise the word's own text is converted to a String,
        // so candidateWord and its text must be non-null.
        String overrideText = candidateWord.getOverrideText();
        return TextUtils.isEmpty(overrideText) ? candidateWord.getText().toString() : overrideText;
    }

    /**
     * 添加候选词信息
     *
     * @param candidateWord 要添加的候选词信息
     * @param wordList      候选词列表
     */
    public static void addCandidateWord(CandidateWord candidateWord, List<CandidateWord> wordList) {
        // Duplicates are detected with the list's contains, which uses CandidateWord.equals; the
        // timestamp is stamped only when the word is actually appended.
        if (!wordList.contains(candidateWord)) {
            candidateWord.setTimestamp(System.currentTimeMillis());
            wordList.add(candidateWord);
        }
    }

    /**
     * 合并候选词列表
     *
     * @param dest 目标候选词列表
     * @param src  待合并到目标候选词列表中的候选词列表
     */
    public static void mergeCandidateWords(List<CandidateWord> dest, List<CandidateWord> src) {
        // A null dest or an empty src leaves everything unchanged.
        if (dest == null) {
            return;
        }
        if (EmptyUtil.isEmpty(src)) {
            return;
        }
        // This mutates src as well as dest: every src item equal to one already in dest is removed
        // from src first. For example, dest [A,B] and src [B,C] leave src as [C] and dest as
        // [A,B,C].
        src.removeAll(dest);
        dest.addAll(src);
    }
}
