/*
 * Represents a user word with its pinyin, and compares such words by word and pinyin joined into
 * one string, ignoring case. equals, hashCode and compareWith all work on that joined string, so
 * sorting and hash lookups agree on which words match.
 */
package com.huawei.hiime.model.bean;

import android.support.annotation.NonNull;

/**
 * 用户词bean
 */
public class UserWord implements Comparable {
    private String word;
    private String pinyin;

    @Override
    public int compareTo(@NonNull Object other) {
        // The cast means any argument that is not a UserWord throws ClassCastException.
        return compareWith((UserWord) other);
    }

    public String getWord() {
        return word;
    }

    public String getPinyin() {
        return pinyin;
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (that == null || getClass() != that.getClass()) {
            return false;
        }
        UserWord userWord = (UserWord) that;
        // E.g. word "Ni" with pinyin "ni" equals word "ni" with pinyin "NI", since both join to
        // "nini" when case is ignored.
        String mine = word + pinyin;
        String yours = userWord.getWord() + userWord.getPinyin();
        return mine.equalsIgnoreCase(yours);
    }

    @Override
    public int hashCode() {
        // This hash ignores case in the same way as equals, so words differing only in case
        // hash the same.
        String joined = word + pinyin;
        int hash = 0;
        for (int i = 0; i < joined.length(); i++) {
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(joined.charAt(i)));
        }
        return hash;
    }

    /**
     * 忽略大小写比较两个userword
     *
     * @param other 另一个用户词
     * @return 比较结果
     */
    public int compareWith(@NonNull UserWord other) {
        String mine = word + pinyin;
        String yours = other.getWord() + other.getPinyin();
        return mine.compareToIgnoreCase(yours);
    }
}
