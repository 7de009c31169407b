/*
 * Finds user-dictionary words inside a text with a character trie and returns each found word
 * mapped to the value stored on its trie node. scanExtendWords checks for text and a loaded trie,
 * then calls TrieTree.match under a read lock. The match scans left to right, takes the longest
 * dictionary word at each start and resumes at the first character that breaks the match.
 */
package com.huawei.hiai.nlu.sdk;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 用户词语
 *
 */
public class UserExtendWord {
    private static final String TAG = UserExtendWord.class.getSimpleName();
    //用户词语的字典树
    private TrieTree trieTree = null;

    public UserExtendWord() {
    }

    /**
     * 查询用户词语
     */
    public Map<String, String> scanExtendWords(String message) {
        // Returns null, not an empty map, for empty text or when no trie is loaded.
        if (TextUtils.isEmpty(message)) {
            LogUtil.error(TAG, "text is null");
            return null;
        }
        if (null == trieTree) {
            LogUtil.error(TAG, "not loadExtendWord");
            return null;
        }
        long beginTime = System.currentTimeMillis();
        Map<String, String> resultMap = trieTree.match(message);
        long endTime = System.currentTimeMillis();
        LogUtil.info(TAG, "scanExtendDict cost time" + (endTime - beginTime));
        return resultMap;
    }


    public boolean isLoaded() {
        return trieTree != null;
    }


    static class Node {
        // 当前字符
        char ch;
        // 当前字符对应的词语
        String word;
        // 子节点
        List<Node> children;

        public Node(char ch) {
            this.ch = ch;
            this.word = null;
            this.children = new LinkedList<Node>();
        }

        /**
         * Children are searched linearly, so lookup cost grows with the number of branches.
         */
        public Node findChild(char ch) {
            for (Node node : children) {
                if (node.ch == ch) {
                    return node;
                }
            }
            return null;
        }
    }

    /**
     * 字典树
     */
    static class TrieTree {

        private final ReadWriteLock rwLock = new ReentrantReadWriteLock();
        private final Lock readLock = rwLock.readLock();
        private final Lock writeLock = rwLock.writeLock();
        private Map<String, String> extendWords = new HashMap<>();
        Node root;

        public TrieTree() {
            root = new Node(' ');
        }

        public Map<String, String> match(String query) {
            readLock.lock();
            try {
                char[] chars = query.toCharArray();
                Map<String, String> map = new HashMap<>();
                matchFrom(0, chars, map);
                return map;
            } finally {
                readLock.unlock();
            }

        }

        /**
         * Example: with words "ab" and "abc", query "abx" matches a, then b (recording "ab"), and
         * fails on x. It stores "ab" and restarts at x, which has no child, so the result is {ab}.
         */
        private void matchFrom(int i, char[] chars, Map<String, String> map) {
            int k = i;
            Node curNode = root;
            StringBuilder sb = new StringBuilder();
            // trie匹配的词语
            String word = null;
            // 匹配词语对应节点上的值
            String wordValue = null;

            while (k < chars.length) {
                char c = chars[k];
                Node next = curNode.findChild(c);

                if (null != next) {
                    sb.append(c);
                    curNode = next;
                    if (null != curNode.word) {
                        word = sb.toString();
                        wordValue = curNode.word;
                        // A word ending on the last character is stored here because the loop ends
                        // without reaching the mismatch branch.
                        if (k == chars.length - 1 && null == map.get(word)) {
                            map.put(word, curNode.word);
                        }
                    }
                } else if (sb.length() > 0) {
                    // The first value stored for a word is kept, and later matches of the same
                    // word are ignored. The scan resumes at the failing character, so a word
                    // starting inside the matched prefix is not found.
                    if (null != word && null == map.get(word)) {
                        map.put(word, wordValue);
                    }

                    // 从失配位置重新开始匹配
                    matchFrom(k, chars, map);
                    break;
                }
                // With no partial match pending, an unmatched character is skipped by this
                // increment.
                k++;
            }
            // Stores the longest word seen when the text runs out partway along a path.
            if (k >= chars.length && null != word && null == map.get(word)) {
                map.put(word, wordValue);
            }
        }
    }

}
