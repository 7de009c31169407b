/*
 * Stores a dictionary as rows of normalized character codes in line order and finds words by
 * narrowing a range of rows one character at a time with binary search, without building tree
 * nodes. insert fills a row and keeps the original spelling. findNode walks a query through
 * childNode to get the rows sharing its prefix, lookupIndex accepts that range only when its first
 * row has the query's length, and lookupWord returns the stored spelling. Index 0 also means "not
 * found", so the word in row 0 cannot be looked up. Rows must be in ascending order of their
 * normalized codes for the searches to work.
 */
package com.huawei.hiime.model.candidate.multiLingual;

import java.util.Locale;

public class Trie {
    private static boolean[][] KEY_ADJACENCY = new boolean[28][28];
    protected String[] words = null;
    protected int size;
    /**
     * One row per word holds its normalized codes, zero-padded past its length, so a word sorts
     * before longer words that share its prefix.
     */
    private byte[][] charTable = null;
    private int[] wordLengths;
    private Trie.IndexNode rootNode = null;
    private int maxWordLength;
    private char[] charBuffer = null;

    static {
        String[] keyLayout = new String[]{"qwsz", "vjghn", "xdfgv", "ersfzxc", "wsdr", "rtdgxcv", "tyfhcvb",
            "yugjvbn", "ujko", "uihkbmn", "iojlnm", "mkpo", "nhjl", "bhjkm", "iklp", "ol", "wa", "edft", "weadzx",
            "rfgy", "yhji", "cfghb", "qsea", "zsdfc", "tghu", "asdx"};

        // Row i marks each letter listed in keyLayout[i]; e.g. row 0 sets columns 16, 22, 18 and
        // 25 for q, w, s and z.
        for (int i = 0; i < keyLayout.length; i++) {
            char[] charArray = keyLayout[i].toCharArray();
            for (char ch : charArray) {
                KEY_ADJACENCY[i][ch - 97] = true;
            }
        }

    }

    Trie(int size, int maxWordLength) {
        this.size = size;
        this.maxWordLength = maxWordLength;
        this.allocate();
    }

    private void allocate() {
        this.charTable = new byte[this.size][this.maxWordLength];
        this.words = new String[this.size];
        this.rootNode = new Trie.IndexNode(0, this.size - 1, 0);
        this.wordLengths = new int[this.size];
    }

    /**
     * Maps the apostrophe to '{' and the hyphen to '|', both sorting after 'z', and turns existing
     * '{' and '|' into '}' so they stay distinct.
     */
    static String normalizeKey(String word) {
        return word.replace('{', '}').replace('|', '}').replace('\'', '{').replace('-', '|');
    }

    /**
     * Null, empty or over-long words are skipped, leaving their row zero and their word null.
     * Codes are taken from the lowercased word, but words keeps the original case. A position of
     * size or more throws.
     */
    public void insert(String word, int position) {
        if (word != null) {
            int wordLength = word.length();
            if (wordLength != 0 && wordLength <= this.maxWordLength) {
                this.words[position] = word;
                String normalizedWord = normalizeKey(word.toLowerCase(Locale.US));
                char[] wordChars = normalizedWord.toCharArray();

                for (int j = 0; j < wordLength; ++j) {
                    this.charTable[position][j] = (byte) (wordChars[j] - 0);
                }

                this.wordLengths[position] = wordLength;
            }
        }
    }

    /**
     * The query is normalized but not lowercased, so callers must pass lowercase text. Returns
     * start -1 for null, empty or too-long input, when any character has no match, or when a
     * character above 127 turns into a negative byte.
     */
    public Trie.IndexNode findNode(String query) {
        Trie.IndexNode candidate = new Trie.IndexNode();
        if (query == null) {
            return candidate;
        } else {
            int queryLength = query.length();
            if (queryLength != 0 && queryLength <= this.maxWordLength) {
                String normalizedQuery = normalizeKey(query);
                IndexNode currentNode = this.rootNode;
                char[] queryChars = normalizedQuery.toCharArray();

                for (int pos = 0; pos < queryLength; ++pos) {
                    byte currentChar = (byte) (queryChars[pos] - 0);
                    if (currentChar < 0 || currentNode.start == -1) {
                        return candidate;
                    }

                    currentNode = this.childNode(currentNode, currentChar);
                }

                candidate = currentNode;
                return candidate;
            } else {
                return candidate;
            }
        }
    }

    /**
     * The zero padding puts an exact match first in the range, so only the first row's length is
     * checked; e.g. among "the", "then" and "there", the query "the" lands on "the".
     */
    public int lookupIndex(String word) {
        if (word == null) {
            return 0;
        } else {
            int wordLength = word.length();
            if (wordLength != 0 && wordLength <= this.maxWordLength) {
                IndexNode node = this.findNode(word);
                return node.start != -1 && this.wordLengths[node.start] == wordLength ? node.start : 0;
            } else {
                return 0;
            }
        }
    }

    /**
     * Text from the first space on is carried over unchanged, e.g. "i think" returns the stored
     * form of "i" followed by " think".
     */
    public String lookupWord(String word) {
        if (word != null && word.length() != 0) {
            String extra = "";
            if (word.contains(" ")) {
                int spaceIdx = word.indexOf(" ");
                extra = word.substring(spaceIdx);
                word = word.substring(0, spaceIdx);
            }

            int index = this.lookupIndex(word);
            return index != 0 ? this.words[index] + extra : null;
        } else {
            return null;
        }
    }

    /**
     * A first binary search finds the lowest row in the parent range whose code at this depth
     * equals charIndex. If the next row also matches, a second search finds the highest. The
     * result covers the rows sharing the prefix one character longer, or has start -1 when none
     * does.
     */
    private IndexNode childNode(IndexNode parentNode, byte charIndex) {
        int depth = parentNode.depth;
        IndexNode childNode = new IndexNode(depth + 1);
        int i = parentNode.start;

        for (int j = parentNode.end; i < j; ) {
            int mi = (j - i >> 1) + i;
            if (this.charTable[mi][depth] < charIndex) {
                i = mi + 1;
            } else {
                j = mi;
            }
        }

        childNode.start = this.charTable[i][depth] == charIndex ? i : -1;

        if (childNode.start != -1) {
            // The i != end check keeps i + 1 inside the parent range before the next row is read.
            if (i != parentNode.end && this.charTable[i + 1][depth] == charIndex) {
                int j = parentNode.end;
                while (i < j) {
                    int mi = (j - i >> 1) + i + 1;
                    if (this.charTable[mi][depth] > charIndex) {
                        j = mi - 1;
                    } else {
                        i = mi;
                    }
                }

                childNode.end = j;
            } else {
                childNode.end = i;
            }
        }

        return childNode;
    }

    /**
     * A range of rows sharing a prefix: start and end are inclusive, depth is the prefix length,
     * and start -1 means no match.
     */
    public static class IndexNode {
        public int start;
        public int end;
        public int depth;

        IndexNode() {
            this.start = -1;
            this.end = -1;
            this.depth = 0;
        }

        IndexNode(int startIndex, int endIndex, int depth) {
            this.start = -1;
            this.end = -1;
            this.depth = 0;
            this.start = startIndex;
            this.end = endIndex;
            this.depth = depth;
        }

        IndexNode(int depth) {
            this.start = -1;
            this.end = -1;
            this.depth = 0;
            this.depth = depth;
        }
    }
}
