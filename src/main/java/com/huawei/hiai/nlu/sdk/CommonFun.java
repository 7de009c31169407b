/*
 * Merges a user-defined word into a segmentation list. findMatchPositions finds runs of
 * consecutive words whose concatenation spells the user word and returns start-to-end index pairs.
 * applyUserWord collapses each run into one WordBean. Because the pairs are indices, they must be
 * applied to the same list they were computed from.
 */
package com.huawei.hiai.nlu.sdk;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.huawei.hiai.nlu.model.WordBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *公共方法
 *
 */

public class CommonFun {

    /**
     *寻找用户词语匹配的位置
     */
    @SuppressLint("UseSparseArrays")
    public static Map<Integer, Integer> findMatchPositions(List<WordBean> segment, WordBean extendWord, String text) {
        String match = extendWord.getWord(); // 匹配的扩展词
        int index = extendWord.getIndex();
        Map<Integer, Integer> positions = new HashMap<>(); // 匹配位置
        StringBuilder sb = new StringBuilder(); // 连续词组
        List<String> orgs = new ArrayList<>(); // 用户原始词语

        int begin = -1; // 匹配开始位置
        int len = segment.size();
        for (int i = 0; i < len; i++) {
            String org = segment.get(i).getWord();
            if (orgs.size() <= i) {
                orgs.add(org);
            }
            sb.append(org);
            String now = sb.toString();

            // Example: segment ["a","b","c"] with user word "ab" gives prefix "a" at i=0 (entry
            // 0→0), then "ab" equals it at i=1 (entry 0→1), and "c" fails, returning {0:1}.
            if (match.startsWith(now)) {
                if (-1 == begin) {
                    begin = i;
                    positions.put(i, i);
                }
                if (match.equals(now)) {
                    // A positive index requires the word to occur exactly that many times in text;
                    // more occurrences stop with no matches, and fewer restart the search after
                    // begin.
                    if (index > 0) {
                        //判断该用户词在原句出现的次数
                        int number = countOccurrences(text, match);
                        if (number == index) {
                            //全部匹配到
                            positions.put(begin, i);
                            break;
                        } else if (number > index) {
                            //出现次数多于指定次数，不合并
                            positions.clear();
                            break;
                        } else {
                            //出现次数少于指定次数，清空后从开始位置的下一个词重新匹配
                            positions.clear();
                            sb.delete(0, sb.length());
                            i = begin;
                            begin = -1;
                            continue;
                        }
                    } else {
                        positions.put(begin, i);
                    }
                    begin = -1;
                    sb.delete(0, sb.length());
                } else if (i == len - 1) {
                    // A prefix still unfinished at the last word is dropped, so no partial run is
                    // merged.
                    positions.remove(begin);
                }

            } else {
                if (-1 != begin) {
                    positions.remove(begin); // 重置
                    // Setting i to begin lets the loop's increment retry from the word after the
                    // failed start.
                    i = begin;
                }
                sb.delete(0, sb.length()); // 初始化
                begin = -1; // 初始化
            }
        }
        return positions;
    }

    /**
     * 将用户词语合并到分词结果中
     */
    public static void applyUserWord(WordBean extendWord, Map<Integer, Integer> positions, List<WordBean> segment) {
        WordBean bean = new WordBean(extendWord.getWord(), extendWord.getTag());
        List<WordBean> beans = new ArrayList<>();
        for (int i = 0; i < segment.size(); i++) {
            WordBean addWord;
            if (positions.containsKey(i)) {
                addWord = bean;
                // Jumping i to the run's end makes the loop's increment skip the words absorbed
                // into the merged bean.
                i = positions.get(i);
            } else {
                addWord = segment.get(i);
            }
            beans.add(addWord);
        }
        segment.clear();
        segment.addAll(beans);
    }

    /**
     * 统计指定字符串在另一字符串中出现的次数
     */
    public static int countOccurrences(String src, String find) {
        if (TextUtils.isEmpty(find) || TextUtils.isEmpty(src)) {
            return 0;
        }
        int count = 0;
        int index = 0;
        // The search resumes one character after each hit, so overlaps count: "aa" in "aaa" is
        // found at 0 and 1, giving 2.
        while ((index = (count == 0 ? src.indexOf(find, 0) : src.indexOf(find, index + 1))) >= 0) {
            count++;
        }
        return count;
    }
}
