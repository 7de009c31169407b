/*
 * Holds one full-keyboard pinyin composition: typed letters in pinyin, chosen words in
 * selectedWord, and composingText, which is their concatenation. inputLetter, deleteLetter and
 * selectCandidate edit this state using the cursor from CursorPositionManager, where -1 means
 * edits apply at the end. They then call queryCandidates, which sends pinyin and selectedWord to
 * the native core and the cloud. The core replies through coreListener, which caches candidates,
 * derives the one-character list and forwards both to the listener. init starts the core and
 * reinitialises it when a dictionary is downloaded or deleted, and reset clears state and listener
 * after a commit.
 */
package com.huawei.hiime.core;

import com.huawei.hiime.core.bean.RecognitionWord;
import com.huawei.hiime.core.cloud.NetworkManager;
import com.huawei.hiime.manager.CursorPositionManager;
import com.huawei.hiime.manager.UpdateDictManager;
import com.huawei.hiime.manager.UserDictManager;
import com.huawei.hiime.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a wrapper class for the service to communicate with local core.
 */
public class QwertyRecognitionWrapper {
    // 获取native单例
    private static final Core core = LocalCore.getInstance();

    /**
     * Cleared by reset. While it is null, queryCandidates does nothing.
     */
    private QwertyRecognitionListener listener;

    // 存放拼音 syllable. selectedWord + mPinyin = mComposingText
    private String pinyin = "";

    // 上屏文本
    private String composingText = "";

    private String selectedWord = "";

    private List<RecognitionWord> candidates = new ArrayList<>();

    // 存放单字候选
    private List<RecognitionWord> singleCharCandidates = new ArrayList<>();

    private QwertyCoreListener coreListener = new QwertyCoreListener() {
        /**
         * 候选词列表更新
         * @param results 候选词列表
         */
        @Override
        public void onCandidateListUpdate(List<RecognitionWord> results) {
            if (listener == null) {
                return;
            }
            // Cached so that selectCandidate and setSingleCharMode can work without another query.
            candidates = results;
            filterSingleCharCandidates(); // 过滤单字符候选
            
            if (singleCharMode) {
                listener.onCandidateListUpdate(singleCharCandidates);
                return;
            }
            listener.onCandidateListUpdate(results);
        }

        /**
         * 上屏文本更新
         * @param text 上屏文本
         */
        @Override
        public void onComposingTextUpdate(String text) {
            // The core reports only the pinyin part, so the chosen words are put in front of it.
            composingText = selectedWord + text;
            if (listener == null) {
                return;
            }

            listener.onComposingTextUpdate(composingText);
            CursorPositionManager.getInstance().setCursorPosition(CursorPositionManager.getInstance().getCursorPosition());
        }
    };

    private static transient QwertyRecognitionWrapper instance;
    // 是否处于开启过单字过滤的状态
    private boolean singleCharMode = false;

    public static synchronized QwertyRecognitionWrapper getInstance() {
        if (null == instance) {
            synchronized (QwertyRecognitionWrapper.class) {
                if (null == instance) {
                    instance = new QwertyRecognitionWrapper();
                }
            }
        }
        return instance;
    }

    private QwertyRecognitionWrapper() {
    }

    public void init() {

        Logger.debug("QwertyRecognitionWrapper", "init-->");
        // Starts the native core before any recognition call.
        core.init();
        UpdateDictManager.getInstance().setOnActionListener(new UpdateDictManager.OnActionListener() {

            @Override
            public void onDictDownloaded() {
                // Each dictionary change makes the core reload.
                core.requestReInit();
            }

            @Override
            public void onDictDeleted() {
                core.requestReInit();
            }
        });
    }

    public void refresh() {
        core.requestReInit();
    }

    public void cancel() {
        core.release();
    }
    
    /**
     * 过滤多字词内容，得到单字列表
     */
    private void filterSingleCharCandidates() {
        singleCharCandidates.clear();
        for (RecognitionWord candidate : candidates) {
            if (candidate.text.length() == 1) {
                singleCharCandidates.add(candidate);
            }
        }
    }

    /**
     * Set listener for the wrapper to update information.
     * 
     * @param receiver
     */
    public void setListener(QwertyRecognitionListener receiver) {
        this.listener = receiver;
    }

    /**
     * catch all api to obtain latest results for all text fields.
     */
    public void queryCandidates() {
        if (listener == null) {
            return;
        }
        Logger.debug("QwertyRecognitionWrapper", "pinyin=" + pinyin + "; selectedWord=" + selectedWord);
        // The core answers asynchronously through coreListener, while cloud results go directly to
        // the listener.
        core.recognizeQwerty(pinyin, selectedWord, coreListener);
        requestCloudCandidates();
    }

    /**
     * Requests cloud candidates for the current input.
     */
    private void requestCloudCandidates() {
        Logger.debug("cloudcandidate", "getCloudCandidate-->");
        if(listener == null) {
            return;
        }
        Logger.debug("cloudcandidate", "getCloudCandidate-->1");
        NetworkManager.getQwertyCloudCandidates(pinyin, selectedWord, listener);
    }

    public void reset() {
        pinyin = "";
        composingText = "";
        selectedWord = "";
        listener = null;
        singleCharMode = false;
        Logger.info("QwertyRecognitionWrapper", "qwerty>reset--false");
        // The user dictionary stays off until a candidate selection continues a composition.
        UserDictManager.getInstance().setEnabled(false);
    }
    
    public void inputLetter(String letter) {
        // Input is capped at 60 characters of chosen words plus pinyin, and further letters are
        // ignored.
        if (selectedWord.length() +pinyin.length() >= 60) {
            return;
        }
        int cursorPosition = CursorPositionManager.getInstance().getCursorPosition();
        if (cursorPosition == -1) {
            this.pinyin += letter;
            composingText = selectedWord + pinyin;
            queryCandidates();
            logState();
        } else {
            // Letters cannot be inserted inside chosen words, only inside the pinyin part.
            if (cursorPosition < selectedWord.length()) {
                Logger.debug("QwertyRecognitionWrapper", "汉字中间不允许输入");
                return;
            }
            // The cursor is converted to an offset within pinyin and clamped to its length.
            // Example: selectedWord "你", cursor 3, pinyin "hao" gives position 2, producing "ha" +
            // letter + "o".
            int position = cursorPosition - selectedWord.length();
            if (pinyin.length() == 0) {
                pinyin = letter;
            } else {
                if (position > pinyin.length()) {
                    position = pinyin.length();
                }
                pinyin = pinyin.substring(0, position) + letter + pinyin.substring(position);
            }
            composingText = selectedWord + pinyin;
            // Moves the cursor past the inserted letter so consecutive letters stay in order.
            CursorPositionManager.getInstance().setCursorPosition(CursorPositionManager.getInstance().getCursorPosition() + 1);
            queryCandidates();
            logState();
        }
    }

    public void submit() {
        if (listener != null) {
            listener.onSubmit(selectedWord + pinyin);
        }

    }

    public void selectCandidate(int position) {
        // After a selection, edits go back to the end of the text.
        CursorPositionManager.getInstance().resetCursorPosition();
        // When no pinyin is left to convert, a selection only commits.
        if (composingText.equals(selectedWord)) {
            if (listener != null) {
                listener.onSubmit(selectedWord);
                reset();
            }
            return;
        }
        RecognitionWord candidate;
        // position must index the list that is currently displayed.
        if (singleCharMode) {
            candidate = singleCharCandidates.get(position);
        } else {
            candidate = candidates.get(position);
        }

        applyWord(candidate.text, candidate.length);
        if (composingText.equals(selectedWord)) {
            if (listener != null) {
                listener.onSubmit(selectedWord);
                reset();
            }
        } else {
            Logger.info("QwertyRecognitionWrapper", "reportWord-->qwerty>recognize--true");
            UserDictManager.getInstance().setEnabled(true);
            queryCandidates();
        }
        logState();
    }
    
    /**
     * Replaces the first `length` letters after selectedWord, skipping apostrophes, with word.
     * Example: composingText "ni'hao", pinyin "nihao", length 2 gives endIndex 1, then 2 because
     * of the apostrophe; "ni'" becomes the word and pinyin becomes "hao".
     */
    private void applyWord(String word, int length) {
        CharSequence chars = composingText.subSequence(0, composingText.length());
        int startIndex = selectedWord.length();
        int endIndex = -1;
        int i = startIndex;
        int cnt = 0;
        for (; i < chars.length(); i++) {
            char digit = chars.charAt(i);
            if (digit != '\'') {
                if ((++cnt == length)) {
                    endIndex = i;
                    break;
                }
            }

        }
        // If the pinyin has fewer letters than length, nothing changes.
        if (endIndex == -1) {
            return;
        }
        if (chars.length() > endIndex + 1 && chars.charAt(endIndex + 1) == '\'') {
            endIndex += 1;
        }

        Logger.debug("QwertyRecognitionWrapper", "mComposingText=" + composingText + "; startIndex=" + startIndex + "; endIndex=" + endIndex + "; word=" + word + "; index="
            + length);

        CharSequence remove = composingText.subSequence(startIndex, endIndex + 1);
        composingText = composingText.replaceFirst(remove.toString(), word);
        if (listener != null) {
            listener.onComposingTextUpdate(composingText);
        }

        selectedWord += word;
        // When the word consumes all the pinyin, pinyin is left as it is. composingText then
        // equals selectedWord, and selectCandidate commits and resets.
        if (pinyin.length() > length) {
            pinyin = pinyin.substring(length);
        }
    }

    private void logState() {
        Logger.debug("QwertyRecognitionWrapper", "mComposingText=" + composingText + "; selectedWord=" + selectedWord + "; pinyin=" + pinyin);
    }
    
    /**
     * With a cursor set, deletes the character before it, from either selectedWord or pinyin.
     * Without one, it drops the last composing character.
     */
    public void deleteLetter() {
        if (composingText.length() > 0) {
            int originalCursorPosition = CursorPositionManager.getInstance().getCursorPosition();
            Logger.debug("QwertyRecognitionWrapper", "qwqwqw  originalCursorPosition=" + originalCursorPosition);
            if (originalCursorPosition != -1) {
                if (originalCursorPosition > 0) {
                    // The text before the cursor decides whether the deleted character belongs to
                    // the chosen words.
                    String currentComposingText = composingText.substring(0, originalCursorPosition);
                    CursorPositionManager.getInstance().setCursorPosition(originalCursorPosition - 1);
                    if (selectedWord.contains(currentComposingText)) {
                        selectedWord = selectedWord.substring(0, originalCursorPosition - 1) + selectedWord.substring(originalCursorPosition);
                        queryCandidates();
                    } else {
                        // Example: selectedWord "你", cursor 3, pinyin "hao" gives index 2, and
                        // pinyin becomes "h" + "o" = "ho".
                        int index = originalCursorPosition - selectedWord.length();
                        pinyin = pinyin.substring(0, index - 1) + pinyin.substring(index);
                        queryCandidates();
                    }
                }
            } else {
                Logger.debug("QwertyRecognitionWrapper", "qwqwqw--5");
                composingText = composingText.substring(0, composingText.length() - 1);
                // When what remains lies within the chosen words, it is shown locally as a single
                // candidate without a query.
                if (selectedWord.contains(composingText)) {
                    selectedWord = composingText;
                    if (listener != null) {
                        listener.onComposingTextUpdate(selectedWord);
                    }

                    candidates.clear();
                    candidates.add(new RecognitionWord(composingText, 0, 0.9));
                    filterSingleCharCandidates(); // 过滤单字符候选
                    if (listener != null) {
                        listener.onCandidateListUpdate(candidates);
                    }
                }
                
                if (pinyin.length() > 0 ) {
                    pinyin = pinyin.substring(0, pinyin.length() - 1);
                    // An empty pinyin is not sent to the core.
                    if (pinyin.length() > 0) {
                        queryCandidates();
                    }
                }
            }

        } else {
            Logger.debug("QwertyRecognitionWrapper", "what happeded");
        }
        logState();
    }

    /**
     * Backspace that changes only local state and shows selectedWord + pinyin as the only
     * candidate. It moves a set cursor back by one.
     */
    public void deleteWithoutQuery() {
        if (CursorPositionManager.getInstance().getCursorPosition() != -1) {
            CursorPositionManager.getInstance().setCursorPosition(CursorPositionManager.getInstance().getCursorPosition() - 1);
        }
        // When everything is converted, the deletion removes the last chosen character; otherwise
        // it removes the last pinyin letter.
        if (composingText.equals(selectedWord)) {
            if (composingText.length() > 0) {
                composingText = composingText.substring(0, composingText.length() - 1);
                selectedWord = composingText;
            }

        } else {
            if (composingText.length() > 0) {
                composingText = composingText.substring(0, composingText.length() - 1);
            }
            if (pinyin.length() > 0) {
                pinyin = pinyin.substring(0, pinyin.length() - 1);
            }
        }
        Logger.debug("longdelete", "deleteWithoutQuery-->mComposingText=" + composingText);

        if (listener != null) {
            listener.onComposingTextUpdate(composingText);
        }

        candidates.clear();
        candidates.add(new RecognitionWord(selectedWord + pinyin, 0, 0.9));
        filterSingleCharCandidates(); // 过滤单字符候选
        if (listener != null) {
            listener.onCandidateListUpdate(candidates);
        }
    }
    
    /**
     * 设置单字过滤
     *
     * @param singleCharMode
     */
    public void setSingleCharMode(boolean singleCharMode) {
        // Redisplays from the cached lists without querying the core.
        this.singleCharMode = singleCharMode;
        if (singleCharMode) {
            if (listener != null) {
                listener.onCandidateListUpdate(singleCharCandidates);
            }
        } else {
            if (listener != null) {
                listener.onCandidateListUpdate(candidates);
            }
        }
    }

    public String getSelectedWord() {
        return selectedWord;
    }
}
