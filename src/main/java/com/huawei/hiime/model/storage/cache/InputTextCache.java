/*
 * Turns text committed in an editor into InputText records, holding the newest one as a pending
 * lastText and pushing any record it supersedes to the head of a static history list. putInputText
 * picks a builder by field kind: search, numeric, or any other field. Each builder may clear
 * lastText, and a rejected input yields null. When the history passes its cap, or when
 * flushHistory is called directly, the list is copied into a FlushRunnable run on TaskExecutor and
 * then cleared. That runnable first writes prefix-match rows for each record, then sends the
 * record to the reply, search or default history table through ImeDaoImpl. Search records also go
 * into SmartCandidateCache, and general records carry its session key.
 */
package com.huawei.hiime.model.storage.cache;

import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.huawei.hiime.TaskExecutor;
import com.huawei.hiime.model.bean.InputText;
import com.huawei.hiime.model.out.imagine.VocabularyEngine;
import com.huawei.hiime.model.out.nlu.NluWrapper;
import com.huawei.hiime.model.out.nlu.WordSegmentRequest;
import com.huawei.hiime.model.storage.ImeDaoImpl;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.util.EditViewUtil;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.RegexUtil;
import com.huawei.hiime.util.SmartUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InputTextCache {

    private static final String LOG_TAG = "InputTextCache";

    /**
     * Sole key of the default associative JSON; convertAssociativeText puts it at the innermost
     * level, so it ends every chain of words.
     */
    private static final String DEFAULT_TEXT = " ";

    /**
     * Limit compared with getChineseLength, where each character in the matched range counts
     * twice, so at most 15 such characters pass; for example, 16 of them measure 32 and the search
     * text is dropped.
     */
    private static final int MAX_CHINESE_LENGTH = 30;

    /**
     * Once the history grows past this count, putInputText hands the whole list to flushHistory,
     * so it holds at most 51 entries for a moment before being cleared.
     */
    private static final int MAX_HISTORY_SIZE = 50;

    /**
     * Newest first, because entries are inserted at index 0.
     */
    private static List<InputText> historyTexts = new ArrayList<>();

    /**
     * Latest accepted input, not yet in history; a later input that continues it in the same field
     * replaces it without archiving it.
     */
    private static InputText lastText;

    /**
     * isCacheFull makes the new record replace lastText without archiving the old one, and for
     * general fields it keeps lastPageText unfiltered.
     */
    public static void putInputText(EditorInfo editorInfo, String lastPageText, String inputRawText,
            boolean isCacheFull) {
        // Empty input drops the pending text without archiving it.
        if (TextUtils.isEmpty(inputRawText)) {
            lastText = null;
            Logger.info(LOG_TAG, "input text is empty.");
            return;
        }

        inputRawText = inputRawText.trim();

        InputText inputText;
        if (EditViewUtil.isSearchAction(editorInfo)) {
            // 搜索
            // 多个空格替换成一个空格
            inputRawText = inputRawText.replaceAll(" +", " ");
            inputText = buildSearchInputText(editorInfo, lastPageText, inputRawText);
        } else if (EditViewUtil.isNumericInputType(editorInfo)) {
            inputText = buildInputText(editorInfo, lastPageText, inputRawText);
        } else {
            // 其它输入
            inputText = buildGeneralInputText(editorInfo, lastPageText, inputRawText, isCacheFull);
        }

        if (inputText == null) {
            Logger.info(LOG_TAG, "put input text is null.");
            return;
        }

        // 过滤字数过少的无效句子
        if (TextUtils.isEmpty(inputText.getText()) || 2 > inputText.getText().length()) {
            Logger.info(LOG_TAG, "put input text is invalid.");
            return;
        }

        // From here on the record holds the whole trimmed input, so the containment test below
        // compares complete inputs rather than the builder's text.
        inputText.setText(inputRawText);

        if (lastText == null || isCacheFull) {
            lastText = inputText;
            return;
        }

        // 与上次输入不是同一输入的延续时，将上次输入加入历史
        if (!isSameInput(inputText, lastText) || !inputText.getText().contains(lastText.getText())) {
            historyTexts.add(0, lastText);
            // Passing false leaves lastText pending, since it is stored as the current input just
            // below.
            if (historyTexts.size() > MAX_HISTORY_SIZE) {
                flushHistory(false);
            }
        }

        lastText = inputText;
    }

    /**
     * With isInputFinished true, the pending text is added to history first, so nothing is left
     * pending after the flush.
     */
    public static void flushHistory(boolean isInputFinished) {
        // 智能语句未开启则不入库
        if (Settings.getInstance().isIntelligentStatementInput()) {
            // 输入完成则先整合最后输入的历史文本
            if (isInputFinished && lastText != null) {
                historyTexts.add(0, lastText);
                lastText = null;
            }

            if (EmptyUtil.isEmpty(historyTexts)) {
                return;
            }
            // FlushRunnable copies the list in its constructor, so the clear below cannot empty
            // the work it has queued.
            TaskExecutor.getInstance().execute(new FlushRunnable(historyTexts));
        }
        historyTexts.clear();
    }

    private static InputText buildSearchInputText(EditorInfo editorInfo, String lastPageText, String inputRawText) {

        // When the box text differs from the page text, the pending input is dropped rather than
        // archived, so putInputText then starts over with this record.
        if (!TextUtils.equals(lastPageText, inputRawText)) {
            lastText = null;
        }

        if (MAX_CHINESE_LENGTH < getChineseLength(inputRawText)) {
            Logger.info(LOG_TAG, "getSearchViewInputText text length is invalid.");
            lastText = null;
            return null;
        }

        // Splits at the first space, keeping that space in the rest: "foo bar baz" becomes text
        // "foo" and sub-text " bar baz", which convertAssociativeText later nests.
        int index = inputRawText.indexOf(" ");
        if (-1 != index) {
            return new InputText(editorInfo.packageName, null, "search",
                    String.valueOf(editorInfo.fieldId), inputRawText.substring(0, index),
                    inputRawText.substring(index));
        } else {
            return new InputText(editorInfo.packageName, null, "search",
                    String.valueOf(editorInfo.fieldId), inputRawText, null);
        }
    }

    /**
     * Each character in the range becomes two asterisks, so "ab" followed by two such characters
     * measures 2 + 4 = 6.
     */
    private static int getChineseLength(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }

        return text.replaceAll("[\u4e00-\u9fa5]", "**").length();
    }

    private static InputText buildInputText(EditorInfo editorInfo, String lastPageText, String inputRawText) {
        // The spaceless form must match one of RegexUtil's two patterns, and it becomes the
        // record's text.
        String regexPhoneOrEmailText = inputRawText.replaceAll(" ", "");
        if (!RegexUtil.matchesEitherPattern(regexPhoneOrEmailText)) {
            lastText = null;
            return null;
        }

        if (!TextUtils.equals(inputRawText, lastPageText)) {
            lastText = null;
        }

        // The view type is the class bits of inputType as a decimal string, so numeric records
        // differ from search ones, whose type is "search".
        return new InputText(editorInfo.packageName, null, String.valueOf(
                editorInfo.inputType & EditorInfo.TYPE_MASK_CLASS),
                String.valueOf(editorInfo.fieldId), regexPhoneOrEmailText);
    }

    private static InputText buildGeneralInputText(EditorInfo editorInfo, String lastPageText, String inputRawText,
            boolean isCacheFull) {
        if (!isCacheFull) {
            // When the cache is full, the page text is kept whole; otherwise only RegexUtil's
            // first match is kept, and a short or empty match fails the length check in
            // putInputText.
            lastPageText = RegexUtil.findFirstMatch(lastPageText);
        }

        // The session key takes the slot that isSameInput compares as the user id, and
        // FlushRunnable sends records with a non-empty user id to the reply table.
        return new InputText(editorInfo.packageName, SmartCandidateCache.getSessionKey(), null,
                String.valueOf(editorInfo.fieldId), lastPageText);
    }

    /**
     * All four fields must match; TextUtils.equals counts two nulls as equal.
     */
    private static boolean isSameInput(InputText first, InputText second) {
        return TextUtils.equals(first.getPackageName(), second.getPackageName()) && TextUtils.equals(
                first.getUserId(), second.getUserId()) && TextUtils.equals(first.getViewType(),
                second.getViewType()) && TextUtils.equals(first.getFieldId(), second.getFieldId());
    }

    /**
     * 异步将输入历史入库
     */
    private static class FlushRunnable implements Runnable {
        /**
         * Own copy of the caller's list, filled in the constructor.
         */
        private List<InputText> texts = new ArrayList<>();

        /**
         * Serialized form of the object {" ":{}}, built once per runnable and used as the
         * innermost level of every associative chain.
         */
        private String defaultAssociativeJson;

        public FlushRunnable(List<InputText> texts) {
            this.texts.addAll(texts);
            JSONObject associativeJson = new JSONObject();
            try {
                associativeJson.put(DEFAULT_TEXT, new JSONObject());
            } catch (JSONException e) {
                Logger.error(LOG_TAG, "init default search associative text JSONException : " + e);
            }
            defaultAssociativeJson = associativeJson.toString();
            Logger.debug(LOG_TAG, "init default search associative text length : " + defaultAssociativeJson.length());
        }

        @Override
        public void run() {
            Logger.debug(LOG_TAG, "flush input history 2 db.");
            // Each record gets prefix-match handling first, then at most one of the four branches
            // below, checked in order.
            for (InputText inputText : texts) {
                if (inputText == null) {
                    continue;
                }

                flushPrefixMatch(inputText);

                // Text that RegexUtil marks as special skips all three history tables, but
                // prefix-match rows were already written for it above.
                if (RegexUtil.isSpecialText(inputText.getText())) {
                    // 不入库
                } else if (!TextUtils.isEmpty(inputText.getUserId())) {
                    // 更新回复语句的输入历史表
                    flushChatInput(inputText);
                } else if (!TextUtils.isEmpty(inputText.getViewType())) {
                    // 更新搜索框的输入历史表
                    flushSearchInput(inputText);
                } else {
                    // 更新默认输入历史表
                    flushDefaultInput(inputText);
                }
            }
        }

        /**
         * 过滤敏感信息后，将前缀匹配的文本入库
         */
        private void flushPrefixMatch(InputText inputText) {
            // Goes on only for packages that SmartUtils.isInBlockedSet reports true; others get no
            // prefix-match rows.
            if (!SmartUtils.isInBlockedSet(inputText.getPackageName())) {
                return;
            }

            // The raw text is checked for the end pattern, while the candidates below are taken
            // from the stored text.
            if (RegexUtil.containsEndPattern(inputText.getRawText())) {
                Logger.info(LOG_TAG, "flushPrefixMatchInputText sensitive information, ignore.");
                return;
            }

            List<String> texts = RegexUtil.extractCandidates(inputText.getText());
            if (EmptyUtil.isEmpty(texts)) {
                return;
            }
            Logger.info(LOG_TAG, "flushPrefixMatchInputText size : " + texts.size());

            // Each candidate is stored with only the package name and the word, with no user, view
            // or field.
            for (String text : texts) {
                ImeDaoImpl.getInstance().insertInputHistory("prefixMatchInputHistory",
                        new InputText(inputText.getPackageName(), null, null, null, text));
            }
        }

        /**
         * Tries three sources in turn: the short token if it has no forbidden characters, the same
         * token if the vocabulary knows it, and otherwise the first segmented word of the full
         * text.
         */
        private void flushChatInput(InputText inputText) {
            String text = RegexUtil.extractShortToken(inputText.getText());
            if (RegexUtil.hasNoForbiddenChars(text)) {
                // 短回复语句
                inputText.setWord(text);
                ImeDaoImpl.getInstance().insertInputHistory("replyInputHistory", inputText);
                Logger.info(LOG_TAG, "flushChatInputText shortReply.");
            } else if (VocabularyEngine.isValidWord(text)) {
                inputText.setWord(text);
                ImeDaoImpl.getInstance().insertInputHistory("replyInputHistory", inputText);
                Logger.info(LOG_TAG, "flushChatInputText shortReply.");
            } else {
                // 取全文的第一个词
                flushIfShortReply("replyInputHistory", firstWordOf(inputText.getText()), inputText);
                Logger.info(LOG_TAG, "flushChatInputText firstWord.");
            }
        }

        private void flushSearchInput(InputText inputText) {
            // Feeds the in-memory search suggestions before the database rows are written.
            SmartCandidateCache.cacheSearchInputs(Arrays.asList(inputText));

            String associativeJson = convertAssociativeText(inputText);
            inputText.setAssociativeText(associativeJson);

            // The default JSON is never empty, so the associative text of a matching row is always
            // merged before the insert counts the use.
            if (!TextUtils.isEmpty(associativeJson)) {
                // 合并之前同样数据的联想文本
                ImeDaoImpl.getInstance().updateInputHistoryAssociativeText("searchInputHistory", inputText);
            }
            // The insert runs whether or not the merge above ran.
            ImeDaoImpl.getInstance().insertInputHistory("searchInputHistory", inputText);
            Logger.info(LOG_TAG, "flushSearchInputText.");
        }

        /**
         * Example: sub-text " bar baz" splits into "", "bar" and "baz"; the empty piece is
         * skipped, giving {"bar":{"baz":{" ":{}}}}, and no sub-text returns the default object.
         */
        private String convertAssociativeText(InputText inputText) {
            String subText = inputText.getSubText();
            if (TextUtils.isEmpty(subText)) {
                return defaultAssociativeJson;
            }
            try {
                String[] subTexts = subText.split(" ");
                JSONObject associativeJson = new JSONObject(defaultAssociativeJson);
                // Walks backwards so that each earlier word wraps the later ones, leaving the
                // first word outermost.
                for (int i = subTexts.length - 1; i >= 0; --i) {
                    String text = subTexts[i];
                    if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
                        continue;
                    }
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(text, associativeJson);
                    associativeJson = jsonObject;
                }
                return associativeJson.toString();
            } catch (JSONException e) {
                Logger.error(LOG_TAG, "convertAssociativeText JSONException : " + e);
            }
            // After a JSON error the chain is dropped and the default object is returned.
            return defaultAssociativeJson;
        }

        private static boolean isWeChat(String packageName) {
            return TextUtils.equals("com.tencent.mm", packageName);
        }

        private static boolean isQQ(String packageName) {
            return TextUtils.equals("com.tencent.mobileqq", packageName);
        }

        private void flushDefaultInput(InputText inputText) {
            // Input from these two packages never reaches the default table.
            if (isWeChat(inputText.getPackageName()) || isQQ(inputText.getPackageName())) {
                // 不取微信和QQ的输入
                return;
            }

            String shortReply = RegexUtil.extractShortToken(inputText.getText());
            // Falls back to the first segmented word only when the short token fails the
            // forbidden-character test.
            if (flushIfShortReply("defaultInputHistory", shortReply, inputText)) {
                Logger.info(LOG_TAG, "flushDefaultInputText shortReply.");
            } else {
                // 默认情况只取第一个词语
                flushIfShortReply("defaultInputHistory",
                        firstWordOf(inputText.getText()), inputText);
                Logger.info(LOG_TAG, "flushDefaultInputText firstWord.");
            }
        }

        /**
         * Returns true only when the row was inserted; before inserting, it sets the word on the
         * record.
         */
        private boolean flushIfShortReply(String tableName, String word, InputText inputText) {
            if (!RegexUtil.hasNoForbiddenChars(word)) {
                return false;
            }

            inputText.setWord(word);
            ImeDaoImpl.getInstance().insertInputHistory(tableName, inputText);
            return true;
        }

        /**
         * Uses NLU word segmentation; returns null when no words come back.
         */
        private String firstWordOf(String text) {
            List<String> words = NluWrapper.segment(new WordSegmentRequest(text));
            if (EmptyUtil.isEmpty(words)) {
                return null;
            }

            return words.get(0);
        }
    }
}
