/*
 * Tracks the composing text of one input session: the raw keys typed (originalText), the editable
 * spelling (editText) in which chosen candidates replace their spelling, a stack of chosen
 * candidates, and one touch point per key. appendChar and deleteChar grow and shrink both buffers
 * together. submitCandidate2 pushes a HanZiWord and swaps its spelling for the candidate in both
 * buffers, and deleteLastChar pops that word and swaps it back. getSubmitFixText either commits a
 * prefix into confirmedText or resets everything. On the nine-key keyboard, deleted letters and
 * the last removed touch point are kept so that learnFromPendingInput can teach TouchModel a
 * corrected first letter.
 */
package com.huawei.hiime.ime;

import android.text.TextUtils;

import com.huawei.hiime.LatinIME;
import com.huawei.hiime.model.touch.TouchModel;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.IMEUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.RegexUtil;
import com.huawei.hiime.util.TextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 待编辑的单词
 *
 */
public class EditWord {
    private static final String TAG = "EditWord";

    /**
     * Sentinel meaning "no limit". deleteLastChar pops a chosen word only when candidateLimit
     * differs from this value.
     */
    protected static final int LIMITNO = 65535;

    /**
     * Used for the fallback point key "c:0.00001" when TouchModel returns no probable characters
     * for a touch.
     */
    private static final String STRING_ZERO = "0.00001";

    private static final String STRING_SPLIT = ":";

    /**
     * Same separator as STRING_SPLIT. It joins and splits the "x:y" coordinate keys built by
     * PointInfo.getKey.
     */
    private static final String STRING_DOUBLE_DOT = ":";

    /**
     * Any value outside 1..length-1 is treated as the end of the text by getLastSegment and the
     * segment getters. reset sets it back to 0.
     */
    private int cursorIndex = 0;

    /**
     * 候选拼音的最大长度
     */
    private int pinyinLimit = LIMITNO;

    private int candidateLimit = LIMITNO;

    /**
     * originalText 原始输入文本
     */
    private StringBuffer originalText;

    /**
     * editText 编辑文本（拼音）
     */
    private StringBuffer editText;

    private Stack<HanZiWord> hanZiWords;

    private StringBuilder confirmedText;

    private int selectionStart;

    private List<PointInfo> points;

    /**
     * Once a point cannot be recorded, this stays false for every later key until reset turns it
     * back on.
     */
    private boolean recordingPoints = true;

    /**
     * The "x:y" key of the point removed by the most recent nine-key deletion.
     * learnFromPendingInput reads it.
     */
    private String lastPointKey;

    /**
     * Letters typed after a nine-key deletion. It is compared against pendingPinyin.
     */
    private StringBuffer pendingText = new StringBuffer();

    // Letters deleted on the 4x4 keyboard, compared with the retyped letters in pendingText
    private StringBuffer pendingPinyin = new StringBuffer();

    /**
     * 构造函数
     */
    public EditWord() {
        originalText = new StringBuffer();
        editText = new StringBuffer();
        hanZiWords = new Stack<HanZiWord>();
        points = new ArrayList<PointInfo>();
        confirmedText = new StringBuilder();
    }

    /**
     * Called by reset, and by appendChar when the retyped text grows longer than the deleted
     * letters.
     */
    public void clearPending() {
        pendingPinyin.setLength(0);
        lastPointKey = "";
        pendingText.setLength(0);
    }

    /**
     * 若删除后重新输入的字母与被删除的字母只有首字母不同，则用被删除的最后一个触点学习该首字母
     */
    public void learnFromPendingInput() {
        if (pendingPinyin.length() == 0) {
            return;
        }
        // A correction needs the same length, at least two letters, a different first letter and
        // an identical rest. Deleted "hao" retyped as "gao" qualifies; "ha" against "hao" or "hao"
        // against "hao" does not.
        boolean correct = pendingPinyin.length() == pendingText.length() && (pendingPinyin.length() > 1
            && (pendingPinyin.charAt(0) != pendingText.charAt(0) && pendingPinyin.substring(1)
            .equals(pendingText.substring(1))));
        if (correct) {
            // The key must split into exactly two parts. Integer.parseInt throws
            // NumberFormatException on text that is not an integer.
            String[] lastPointKeys = lastPointKey.split(STRING_DOUBLE_DOT);
            if (lastPointKeys.length == 2) {
                int x = Integer.parseInt(lastPointKeys[0]);
                int y = Integer.parseInt(lastPointKeys[1]);
                char expect = pendingText.charAt(0);
                // Deletion runs from the end, so the last point removed belongs to the first
                // deleted letter, which is the one retyped differently. That touch is recorded as
                // the new first letter.
                TouchModel.recordTouch(x, y, expect);
            }
        }
    }

    private void addPoint(int x, int y, char c) {
        // A point is kept only while the model is available, neither coordinate is -1 and
        // recording is still on. Otherwise recording stops for the rest of the input.
        if (TouchModel.isAvailable() && -1 != x && -1 != y && recordingPoints) {
            String key = TouchModel.queryProbChars(x, y);
            if (TextUtils.isEmpty(key)) {
                key = c + STRING_SPLIT + STRING_ZERO;
            }
            points.add(new PointInfo(x, y, key));
        } else {
            recordingPoints = false;
        }
    }

    /**
     * 往Edit word末尾追加一个字符
     *
     * @param c 发送的字符
     * @param charCodes char codes
     * @param x X
     * @param y Y
     */
    public void appendChar(char c, int[] charCodes, int x, int y) {
        // The point is added before the character, so points stay index-aligned with the letters
        // as long as recording stays on.
        addPoint(x, y, c);
        originalText.append(c);
        editText.append(c);
        // Retyped letters are collected only while deleted letters are waiting. Once the retyped
        // text outgrows them, no match is possible, so the state is dropped. With "ab" deleted,
        // typing x, y, z clears it at z.
        if (!TextUtils.isEmpty(pendingPinyin)) {
            pendingText.append(c);
            if (pendingText.length() > pendingPinyin.length()) {
                clearPending();
            }
        }
    }

    /**
     * obtain the last split segment of the edit word before the cursor
     *
     * @return the last split segment
     */
    public String getLastSegment() {
        String editWord = getEditText();
        if (TextUtils.isEmpty(editWord)) {
            return null;
        }

        int length = editWord.length();
        // A cursor outside 1..length-1 means the end of the text. For "nihao" with cursor 2, the
        // search covers "ni"; with cursor 0 it covers "nihao".
        int startPos =
            cursorIndex > 0 && cursorIndex < length ? cursorIndex : length;
        String sub = editWord.substring(0, startPos);
        if (TextUtils.isEmpty(sub)) {
            return null;
        }
        List<String> segmentList = RegexUtil.findAllTokens(sub);
        if (EmptyUtil.isEmpty(segmentList)) {
            return null;
        } else {
            return segmentList.get(segmentList.size() - 1);
        }
    }

    /**
     * 提交候选词，需要更新EditWord， EditWord原始文本，以及PointList submitCandidate
     *
     * @param candidate ：提交的候选词
     * @param candidatePinyinLength ：候选词对应的拼音长度，取候选词的编码大小
     * @return 是否提交成功
     */
    public boolean submitCandidate2(String candidate, int candidatePinyinLength) {
        Logger.debug(TAG, "enter submitCandidate");
        if (TextUtils.isEmpty(candidate)) {
            Logger.warn(TAG, "submitCandidate(), candidate is empty!");
            return false;
        }
        // The candidate's spelling length must be between 1 and the current editText length.
        if (candidatePinyinLength <= 0 || candidatePinyinLength > editText.length()) {
            Logger.debug(TAG,
                "submitCandidate(), candidatePinyinLength <= 0 or candidatePinyinLength > "
                    + "mEditText.length();candidatePinyinLength=" + candidatePinyinLength);
            return false;
        }
        List<String> inputPinyinList = getEditSegments();
        List<String> inputOriginalTextList = getOriginalSegments();
        if (!EmptyUtil.isNotEmpty(inputPinyinList) || !EmptyUtil.isNotEmpty(inputOriginalTextList)) {
            Logger.debug(TAG, "submitCandidate(), inputPinyinList or inputOriginalTextList is empty!");
            return false;
        }
        // Only the first segment of each list is used. Both are cut at the same index, so their
        // lengths must match.
        String inputPinyin = inputPinyinList.get(0);
        String inputOriginalText = inputOriginalTextList.get(0);
        if (inputPinyin.length() != inputOriginalText.length()
            || inputPinyin.length() < candidatePinyinLength) {
            Logger.debug(TAG, "submitCandidate(), candidatePinyinLength > inputPinyin.length();");
            return false;
        } else {
            String candidatePinyin = inputPinyin.substring(0, candidatePinyinLength);
            String candidateOriginalText = inputOriginalText.substring(0, candidatePinyinLength);
            // Works on a copy of the point list. It is truncated to the candidate length when
            // there are enough points; otherwise every point is kept.
            List<PointInfo> pointList = getPointsCopy();
            if (pointList.size() >= candidatePinyinLength) {
                pointList = pointList.subList(0, candidatePinyinLength);
            }
            // The stack text is read before the push, so it covers only the words chosen earlier.
            String stackTxt = getStackText();
            int stackCount = stackTxt.length();
            HanZiWord word = new HanZiWord(candidate, candidatePinyin, candidateOriginalText, pointList);
            hanZiWords.push(word);

            boolean is4x4Keyboard = LatinIME.getLatinIME().getKeyboardSwitcher().isNineKeyKeyboard();

            // onReset is called on the nine-key keyboard when this candidate covers the whole
            // spelling and no earlier words exist.
            if (is4x4Keyboard && candidatePinyinLength == editText.length() && stackCount == 0) {
                onReset();
            }

            String editWord = editText.toString();
            // Skips the earlier words, then swaps the first occurrence of the candidate's spelling
            // for the candidate. With editText "nihao", no stack and candidate "你" of length 2,
            // the spelling "ni" is replaced, giving "你hao".
            int subStart = editWord.length() > stackCount ? stackCount : 0;
            String editWordTemp = editWord.substring(subStart);
            editWordTemp =
                TextUtil.replaceFirstOccurrence(editWordTemp, candidatePinyin, candidate);
            editText.setLength(0);
            editText.append(stackTxt + editWordTemp);

            String originalText = this.originalText.toString();
            subStart = originalText.length() > stackCount ? stackCount : 0;
            originalText = originalText.substring(subStart);
            originalText = TextUtil.replaceFirstOccurrence(originalText, candidateOriginalText,
                candidate);
            this.originalText.setLength(0);
            this.originalText.append(stackTxt + originalText);

            // On nine-key, the consumed points leave the live list because the pushed word now
            // holds them. deleteLastChar puts them back at the front.
            if (is4x4Keyboard) {
                if (points.size() >= candidatePinyinLength) {
                    for (int i = 0; i < candidatePinyinLength; i++) {
                        points.remove(0);
                    }
                }
            }
        }
        Logger.debug(TAG, "exit submitCandidate");
        return true;
    }

    private void deleteLastChar() {
        // A chosen word is popped when the candidate limit has been set, or when editText holds
        // nothing but the chosen words.
        boolean deleteHanzo = !hanZiWords.empty() && LIMITNO != getCandidateLimit();
        if (editText != null && editText.toString().equals(getStackText())) {
            // 编辑文本只剩已选汉字时，删除表示要删除整个汉字
            deleteHanzo = true;
        }
        if (deleteHanzo) {
            // 只删除一个汉字
            HanZiWord word = hanZiWords.pop();
            StringBuilder sb = new StringBuilder();
            for (HanZiWord hanZiword : hanZiWords) {
                sb.append(hanZiword.candidate);
            }
            if (editText != null) {
                // Reverses submitCandidate2: the remaining words stay as a prefix and the popped
                // candidate turns back into its spelling. Stack [你, 好] with editText "你好" gives
                // prefix "你" and then "你hao". originalText gets the word's original keys instead.
                String mytemp = editText.toString().substring(sb.length());
                mytemp = TextUtil.replaceFirstOccurrence(mytemp, word.candidate, word.pinyin);
                editText.setLength(0);
                editText.append(sb + mytemp);
            }
            String temp = originalText.toString().substring(sb.length());
            temp = TextUtil.replaceFirstOccurrence(temp, word.candidate, word.originalText);
            originalText.setLength(0);
            originalText.append(sb + temp);

            boolean is4x4 = LatinIME.getLatinIME().getKeyboardSwitcher().isNineKeyKeyboard();
            if (is4x4) {
                points.addAll(0, word.getPoints());
            }

        } else {
            if (editText != null) {
                boolean is4x4 = LatinIME.getLatinIME().getKeyboardSwitcher().isNineKeyKeyboard();
                // The deleted key is prepended so pendingPinyin reads in typing order. The removed
                // point's key is saved for learnFromPendingInput.
                if (is4x4 && points.size() >= 1) {
                    pendingPinyin
                        .insert(0, originalText.charAt(editText.length() - 1));
                    lastPointKey = points.get(points.size() - 1).getKey();
                    points.remove(points.size() - 1);
                }
                // Both buffers lose the character at editText's last index.
                originalText.deleteCharAt(editText.length() - 1);
                editText.deleteCharAt(editText.length() - 1);
            }
        }
    }

    /**
     * 删除一个字符
     *
     * @param deleteAll 是否删除所有
     */
    public void deleteChar(boolean deleteAll) {
        // Nothing happens on empty edit text, even when deleteAll is set.
        if (editText.length() == 0) {
            Logger.warn(TAG, "delete mEditText is empty!");
            return;
        }
        if (deleteAll) {
            // 删除所有
            Logger.warn(TAG, "delete All");
            reset();
            return;
        }
        deleteLastChar();
    }

    /**
     * Does nothing here. submitCandidate2 calls it when a single candidate consumes the whole
     * spelling on the nine-key keyboard.
     */
    public void onReset() {

    }

    /**
     * 删除EditWord中所有文本
     */
    public void reset() {
        // 该方法调用方法众多。要注意一个场景。调用本方法。需要重置Confirmedinputtext
        originalText.setLength(0);
        // Clears every buffer, the stack, the points and the pending state. candidateLimit is left
        // unchanged.
        editText.setLength(0);
        confirmedText.setLength(0);
        hanZiWords.clear();
        selectionStart = 0;
        pinyinLimit = LIMITNO;
        cursorIndex = 0;
        points.clear();
        recordingPoints = true;
        clearPending();
    }

    /**
     * getOriginalSegments
     *
     * @return List
     */
    public List<String> getOriginalSegments() {

        // The chosen-word prefix is stripped unless the cursor sits inside it. With stack "你",
        // text "你hao" and cursor 0, the tokens come from "hao".
        String stackTxt = getStackText();
        String s = originalText.toString();
        if (!TextUtils.isEmpty(stackTxt) && !TextUtils.isEmpty(s) && stackTxt.length() <= s
            .length() && !(cursorIndex > 0 && cursorIndex < s.length() && cursorIndex < stackTxt
            .length())) {
            // 如果没有打断拼写
            s = s.substring(stackTxt.length());
        }
        return RegexUtil.findAllTokens(s);
    }

    /**
     * Same prefix rule as getOriginalSegments, applied to the editable spelling.
     */
    public List<String> getEditSegments() {
        String stackTxt = getStackText();
        String s = editText.toString();
        if (!TextUtils.isEmpty(stackTxt) && !TextUtils.isEmpty(s) && stackTxt.length() <= s.length()
            && !(cursorIndex > 0 && cursorIndex < s.length() && cursorIndex < stackTxt.length())) {
            // 如果没有打断拼写
            s = s.substring(stackTxt.length());
        }
        return RegexUtil.findAllTokens(s);
    }

    /**
     * 清空触点列表
     */
    public void trimPoints() {

        if (EmptyUtil.isNotEmpty(points)) {
            points.clear();
        }
    }

    /**
     * getPointsCopy
     *
     * @return List
     */
    public List<PointInfo> getPointsCopy() {
        // Returns a new list holding the same PointInfo objects, so later removals from the live
        // list do not affect it.
        List<PointInfo> t = new ArrayList<>();
        t.addAll(points);
        return t;
    }

    /**
     * 需要更新EditWord,以及原始文本
     *
     * @param submitPinyinLength 提交单词的长度
     * @param candidate 提交的候选
     * @return 提交的文本
     */
    public String getSubmitFixText(int submitPinyinLength, String candidate) {
        // On an invalid length or an empty candidate, state is left untouched and the current
        // editText is returned.
        if (submitPinyinLength <= 0 || submitPinyinLength > editText.length()
            || submitPinyinLength > originalText.length()) {
            Logger.debug(TAG,
                "getSubmitFixAndUpdateEditText(), submitPinyinLength <= 0 or submitPinyinLength > mEditText.length() or "
                    + "submitPinyinLength > mInputOriginalText.length()");
            return editText.toString();
        }
        if (TextUtils.isEmpty(candidate)) {
            Logger.debug(TAG, "getSubmitFixAndUpdateEditText(), candidate is empty!");
            return editText.toString();
        }
        String temp;
        // Partial commit: the chosen words form the prefix, and the prefix plus the submitted
        // letters are cut from both buffers. With stack "你", editText "你haoma", length 3 and
        // candidate "好", the buffers become "ma" and the method returns "你好".
        if (submitPinyinLength < editText.length()) {
            String stackText = collectStackText();
            editText.delete(0, stackText.length() + submitPinyinLength);
            originalText.delete(0, stackText.length() + submitPinyinLength);
            for (int i = 0; i < submitPinyinLength; i++) {
                if (!EmptyUtil.isEmpty(points)) {
                    points.remove(0);
                }
            }
            temp = stackText + candidate;
            confirmedText.append(temp);
        } else {
            // 所有单词均上屏
            reset();
            temp = candidate;
        }
        return temp;
    }

    private String collectStackText() {
        StringBuilder builder = new StringBuilder();
        // Empties the stack. Inserting at the front keeps the words in the order they were chosen.
        while (!hanZiWords.empty()) {
            HanZiWord word = hanZiWords.pop();
            builder.insert(0, word.candidate);
        }
        if (builder.length() == 0) {
            // 处理一下遗留在拼音区的汉字
            String temp = RegexUtil.findFirstMatch(editText.toString());
            if (!TextUtils.isEmpty(temp)) {
                builder.append(temp);
            }
        }
        return builder.toString();
    }

    /**
     * 去除编辑单词中的数字，并更新原始文本
     *
     * @param isOnlyOneHandMode 是否是单手模式
     */
    public void removeNumberKeys(boolean isOnlyOneHandMode) {
        String orgnTxt = editText.toString();

        // Removes every run of ASCII digits. "a2b33" becomes "ab", while "123" would become empty
        // and so leaves editText unchanged.
        String chineseNumberRemoved = orgnTxt.replaceAll("[0-9]+" , "");
        if (!TextUtils.isEmpty(chineseNumberRemoved)) {
            editText.setLength(0);
            editText.append(chineseNumberRemoved);
            Logger.debug(TAG, "removeEditWordNumOf9Key(), mCursorIndex=" + cursorIndex);
        }

        // originalText is replaced only when IMEUtil.a returns non-empty text.
        String originalTxtCheckResult = IMEUtil.a(editText.toString(), isOnlyOneHandMode);
        if (!TextUtils.isEmpty(originalTxtCheckResult)) {
            originalText.setLength(0);
            originalText.append(originalTxtCheckResult);
        }
    }

    /**
     * getConfirmedText
     *
     * @return String
     */
    public String getConfirmedText() {
        Logger.debug(TAG, "getConfirmedInputText()-->" + confirmedText);
        return confirmedText.toString();
    }

    public void setConfirmedText(String command) {
        // A null command is ignored and the current text is kept.
        if (command != null) {
            confirmedText.setLength(0);
            confirmedText.append(command);
        }
    }

    public int getSelectionStart() {
        return selectionStart;
    }

    public void setSelectionStart(int selectionStart) {
        this.selectionStart = selectionStart;
    }

    public int getPinyinLimit() {
        return pinyinLimit;
    }

    public void setPinyinLimit(int pinyinLimit) {
        this.pinyinLimit = pinyinLimit;
    }

    public int getCandidateLimit() {
        return candidateLimit;
    }

    /**
     * setCandidateLimit
     *
     * @param candidateLimit int
     */
    public void setCandidateLimit(int candidateLimit) {
        this.candidateLimit = candidateLimit;
    }

    public void setCursorIndex(int cursorIndex) {
        this.cursorIndex = cursorIndex;
    }

    /**
     * getEditText
     *
     * @return String
     */
    public String getEditText() {
        return editText.toString();
    }

    public String getFullText() {
        // 将已选汉字还原为对应的原始输入
        Stack<HanZiWord> stack = (Stack<HanZiWord>) hanZiWords.clone();
        StringBuilder builder = new StringBuilder(originalText.toString());
        String orignialText = builder.toString();
        StringBuilder candidateSb = new StringBuilder();
        StringBuilder orignialSb = new StringBuilder();
        for (HanZiWord word : stack) {
            candidateSb.append(word.candidate);
            orignialSb.append(word.originalText);
        }
        orignialText =
            TextUtil.replaceFirstOccurrence(orignialText, candidateSb.toString(),
                orignialSb.toString());
        builder.setLength(0);
        builder.append(orignialText);
        return builder.toString();
    }

    public int getCommittedLength() {
        String temp = originalText.toString();
        RegexUtil.totalTokenLength(temp);
        Stack<HanZiWord> stack = (Stack<HanZiWord>) hanZiWords.clone();
        int len = 0;
        StringBuilder candidateSb = new StringBuilder();
        // Sums the original key lengths of the chosen words plus whatever originalText holds
        // beyond the candidate characters. For "你好ma" that is 2 + 3 + (4 - 2) = 7; a negative
        // remainder counts as 0.
        while (stack.iterator().hasNext()) {
            HanZiWord word = stack.pop();
            len += word.originalText.length();
            candidateSb.append(word.candidate);
        }
        int remainingOriginalLen = originalText.length() - candidateSb.length();
        len += remainingOriginalLen > 0 ? remainingOriginalLen : 0;
        return len;
    }

    /**
     * Returns the live stack, not a copy.
     */
    public Stack<HanZiWord> getHanZiWords() {
        return hanZiWords;
    }

    /**
     * get the edit word
     *
     * @return String
     */
    public String getEditWordBeforeCursor() {

        if (editText == null) {
            return null;
        }
        String editWord = editText.toString();
        if (editWord == null) {
            Logger.debug(TAG,
                "getEditWordBeforeCursor mCursorIndex=" + cursorIndex + " mEditText="
                    + editText.toString());
        }
        return editWord;
    }

    public String getHanZiText() {
        if (hanZiWords != null) {
            StringBuilder hanZi = new StringBuilder();
            for (HanZiWord word : hanZiWords) {
                hanZi.append(word.getCandidate());
            }
            return hanZi.toString();
        }
        return null;
    }

    public String getPrefix() {
        return "";
    }

    public String getStackText() {
        if (hanZiWords == null || hanZiWords.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (HanZiWord word : hanZiWords) {
            builder.append(word.candidate);
        }
        return builder.toString();
    }

    /**
     * EditWord is end with key letter
     *
     * @return true, end with key letter, otherwise is false
     */
    public boolean endsWithKeyLetter() {
        // Throws StringIndexOutOfBoundsException on empty edit text. Returns true for a trailing
        // lowercase a-z or digit 2-9; '0', '1' and uppercase give false.
        int pos = this.getEditText().length();
        String lastLetter = this.getEditText().substring(pos - 1, pos);
        boolean isLetter = (lastLetter.charAt(0) >= 'a'
            && lastLetter.charAt(0) <= 'z');
        boolean is9 =
            (lastLetter.charAt(0) > '1'
                && lastLetter.charAt(0) <= '9');
        return isLetter || is9;
    }

    /**
     * Holds touch coordinates plus the probable-character string from TouchModel, stored in the
     * field named pinyin. getKey uses the coordinates only.
     */
    public static class PointInfo {

        private int touchX;

        private int touchY;

        private String pinyin;

        /**
         * 构造函数
         */
        public PointInfo(int touchX, int touchY, String pinyin) {
            this.touchX = touchX;
            this.touchY = touchY;
            this.pinyin = pinyin;
        }

        public String getKey() {
            return touchX + STRING_DOUBLE_DOT + touchY;
        }
    }

    /**
     * One chosen candidate with its spelling, its original keys and the touch points it consumed.
     * This is enough to undo the choice.
     */
    static class HanZiWord {
        private String candidate;

        /**
         * 汉字对应的拼音
         */
        private String pinyin;

        /**
         * 汉字对应的原始输入,长度与pinyin长度相同
         */
        private String originalText;
        private List<PointInfo> points;

        public HanZiWord(String candidate, String pinyin, String orignial, List<PointInfo> points) {
            this.candidate = candidate;
            this.pinyin = pinyin;
            this.originalText = orignial;
            this.points = points;
        }

        public String getCandidate() {
            return candidate;
        }

        public List<PointInfo> getPoints() {
            return points;
        }

    }

}
