/*
 * Holds one nine-key pinyin composition and drives the shared native core with it. The state is
 * the typed digit string, the pinyin syllables the user pinned, and the words already chosen. Most
 * state changes end in requestCandidates, which sends numbers, selectedPinyin and selectedWord to
 * the core and the cloud. The core answers through coreListener, which stores the results and
 * forwards candidates, composing text and pinyin choices to the registered listener. Choosing a
 * candidate moves its digits from numbers into selectedWord. Once composingText equals
 * selectedWord the text is submitted and reset clears everything, including the listener, so
 * setListener must be called again for the next composition.
 */
package com.huawei.hiime.core;

import com.huawei.hiime.core.bean.RecognitionWord;
import com.huawei.hiime.core.cloud.NetworkManager;
import com.huawei.hiime.manager.UserDictManager;
import com.huawei.hiime.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a wrapper class for the service to communicate with local core.
 */
public class NineKeyRecognitionWrapper {
    // 获取native单例
    private static final Core core = LocalCore.getInstance();

    /**
     * Latest core results. onCandidates replaces the list, and the delete methods rebuild it
     * locally.
     */
    private List<RecognitionWord> candidates = new ArrayList<>();

    // 存放单字候选（在开启单字过滤时使用）
    private List<RecognitionWord> singleCharCandidates = new ArrayList<>();

    /**
     * While this is null, requestCandidates does nothing and core results are not forwarded.
     */
    private NineKeyRecognitionListener listener;

    /**
     * Callbacks invoked when the core retrieves the results (onCandidates(),
     * onPinyin(), onChoices()).
     */
    private NineKeyCoreListener coreListener = new NineKeyCoreListener() {
        @Override
        public void onCandidates(List<RecognitionWord> results) {
            // Results that arrive after reset, or after every digit has been consumed, are dropped
            // so a cleared composition is not repainted.
            if (listener == null || numbers.length() <= 0) {
                return;
            }
            
            candidates = results;
            filterSingleCharCandidates(); // 过滤单字符候选
            
            // Only one-character candidates are shown in this mode. When there are none, the raw
            // digit string is offered as the only choice so the bar is never empty; for example,
            // numbers "94" shows "94".
            if (singleCharMode) {
                if (singleCharCandidates.size() == 0) {
                    // The local list shadows the field, so the placeholder never enters
                    // singleCharCandidates. selectCandidate then sees an empty list and commits
                    // selectedWord plus the digits.
                    List<RecognitionWord> singleCharCandidates = new ArrayList<>();
                    singleCharCandidates.add(new RecognitionWord(numbers, numbers.length(), 0.9));
                    listener.onCandidateListUpdate(singleCharCandidates);
                } else {
                    listener.onCandidateListUpdate(singleCharCandidates);
                }
                return;
            }
            // Same fallback as single-char mode: with no results, the digit string itself is shown
            // without being stored in candidates.
            if (candidates.size() == 0) {
                List<RecognitionWord> candidates = new ArrayList<>();
                candidates.add(new RecognitionWord(numbers, numbers.length(), 0.9));
                listener.onCandidateListUpdate(candidates);
            } else {
                listener.onCandidateListUpdate(candidates);
            }
        }

        @Override
        public void onPinyin(String pinyin) {
            // composingText is rebuilt before the listener check so it stays current for applyWord
            // even when nothing is displayed.
            composingText = selectedWord + pinyin;
            if (listener == null || numbers.length() <= 0) {
                return;
            }
            listener.onComposingTextUpdate(composingText);
        }

        @Override
        public void onChoices(List<String> pinyinList) {
            // Kept so selectPinyin can index into the list the listener was shown.
            NineKeyRecognitionWrapper.this.pinyinList = pinyinList;
            if (listener != null && numbers.length() > 0) {
                listener.onPinyinListUpdate(pinyinList);
            }
            logState();
        }
    };

    private static transient NineKeyRecognitionWrapper instance;

    // 输入数字串
    private String numbers = "";

    // 已选字上屏 已选拼音备选 未组词状态，组成的字符串，更新给外部
    private String composingText = "";
    // 已选定字的内容
    private String selectedWord = "";
    // 已选拼音内容
    private String selectedPinyin = "";

    /**
     * Pinned syllables in the order chosen. selectedPinyin is the same list joined with
     * apostrophes, and the two must be kept in step.
     */
    private List<String> selectedPinyins = new ArrayList();

    // 发送给应用的所有拼音选择
    private List<String> pinyinList;

    // 是否处于开启过单字过滤的状态
    private boolean singleCharMode = false;

    // 标记是否开始了新的输入
    private boolean newComposition = true;

    public static synchronized NineKeyRecognitionWrapper getInstance() {
        if (null == instance) {
            synchronized (NineKeyRecognitionWrapper.class) {
                if (null == instance) {
                    instance = new NineKeyRecognitionWrapper();
                }
            }
        }
        return instance;
    }

    private NineKeyRecognitionWrapper() {
    }

    public List<String> getPinyinList() {
        return pinyinList;
    }

    /**
     * Set listener for the wrapper to update candidates, composing text, etc.
     * 
     * @param listener
     *            listener
     */
    public void setListener(NineKeyRecognitionListener listener) {
        this.listener = listener;
    }

    /**
     * catch all api to obtain latest results for all text fields.
     */
    public void requestCandidates() {
        if (listener == null) {
            return;
        }
        // The local core answers through coreListener, while cloud results go straight to the
        // listener.
        core.recognizeNineKey(numbers, selectedPinyin, selectedWord, coreListener);
        requestCloudCandidates();
    }

    private void requestCloudCandidates() {
        if (listener == null) {
            return;
        }
        NetworkManager.get9KeyCloudCandidates(numbers, selectedPinyin, selectedWord, listener);
    }

    public void reset() {
        numbers = "";
        composingText = "";
        selectedWord = "";
        selectedPinyin = "";
        selectedPinyins.clear();
        // Clearing the listener stops later core results from reaching the view.
        listener = null;
        pinyinList = null;
        singleCharMode = false;
        Logger.info("NineKeyRecognitionWrapper", "reportWord-->nine->reset--false");
        // The user dictionary stays off until a candidate selection continues a composition again.
        UserDictManager.getInstance().setEnabled(false);
        Logger.debug("9keycloud", "mNineKeyRecognitionListener=" + listener);
    }

    public void inputDigit(char number) {
        // The first digit of an empty input starts a new composition, which isNewComposition
        // reports.
        if (numbers.length() == 0) {
            newComposition = true;
        }
        numbers += number;
        logState();
        requestCandidates();
    }

    /**
     * Example: "94" gives true, while "941" and "" give false.
     */
    public boolean canExtendInput() {
        if (numbers.length() == 0) {
            return false;
        }
        return !numbers.endsWith("1");
    }

    public void selectCandidate(int position) {
        logState();

        RecognitionWord candidate;
        // position indexes whichever list the listener was last given, so the mode must match what
        // is displayed.
        if (singleCharMode) {
             // With no candidates, the chosen words plus the raw digits are committed as they are.
             if (singleCharCandidates.size() == 0) {
                 if (listener != null) {
                     listener.onSubmit(selectedWord + numbers);
                     reset();
                 }
                 return;
             }
            candidate = singleCharCandidates.get(position);
        } else {
            if (candidates.size() == 0) {
                if (listener != null) {
                    listener.onSubmit(selectedWord + numbers);
                    reset();
                }
                return;
            }
            candidate = candidates.get(position);
        }

        // When everything is already converted, choosing a candidate only commits.
        if (composingText.equals(selectedWord)) {
            if (listener != null) {
                listener.onSubmit(selectedWord);
                reset();
            }
            return;
        }
        // Consumes candidate.length digits from numbers and appends the candidate text to
        // selectedWord.
        applyWord(candidate.text, candidate.length);
        if (composingText.equals(selectedWord)) {
            if (listener != null) {
                listener.onSubmit(selectedWord);
                reset();
            }
        } else {
            // A snapshot is taken so that syllables can be removed from the front of the live list
            // while summing lengths.
            ArrayList<String> temp = new ArrayList<String>(selectedPinyins.size());
            int len = 0;
            for (int i = 0; i < selectedPinyins.size(); i++) {
                temp.add(selectedPinyins.get(i));
            }
            
            // 去掉已被所选词消耗的拼音
            if (selectedPinyins.size() > 0) {
                // Drops leading pins whose cumulative letter count fits within the consumed
                // length. Example: pins ["zhong","guo"] with length 5: 5 ≤ 5 removes "zhong", then
                // 8 > 5 stops, so "guo" remains.
                for (int i = 0; i < temp.size(); i++) {
                    len += temp.get(i).length();                                        
                    if (len > candidate.length) {
                        break;
                    }   
                    selectedPinyins.remove(0);
                }
            }
            // Rejoins the remaining pins with apostrophes, for example "guo'jia".
            selectedPinyin = "";
            for (int i = 0; i < selectedPinyins.size(); i++) {
                if (selectedPinyin.length() == 0) {
                    selectedPinyin = selectedPinyins.get(i);
                } else {
                    selectedPinyin += "'" + selectedPinyins.get(i);
                }                
            }
            Logger.info("NineKeyRecognitionWrapper", "reportWord-->nine->recognize--true");
            // Once a word has been chosen mid-composition, user dictionary learning is turned on.
            UserDictManager.getInstance().setEnabled(true);
            requestCandidates();
        }
        logState();
    }

    public boolean isNewComposition() {
        return newComposition;
    }

    /**
     * Finds the span after selectedWord in composingText that covers `length` digits and replaces
     * it with word. Example: composingText "ni'hao", selectedWord "", length 2: 'n' sets cnt 1,
     * 'i' sets cnt 2 so endIndex is 1, the following apostrophe moves it to 2, and "ni'" becomes
     * the word. numbers "6426" then becomes "26".
     */
    private void applyWord(String word, int length) {
        CharSequence chars = composingText.subSequence(0, composingText.length());
        int startIndex = selectedWord.length();
        int endIndex = 0;
        int i = startIndex;
        int cnt = 0;
        for (; i < chars.length(); i++) {
            char digit = chars.charAt(i);
            // An apostrophe counts as a digit only where the digit at that count is '1'; otherwise
            // it is skipped.
            if ((digit != '\'' && ++cnt == length) || (digit == '\'' && numbers.charAt(cnt) == '1' && ++cnt == length)) {
                endIndex = i;
                break;
            }
        }
        // A separator that directly follows the span is removed together with the word.
        if (chars.length() > endIndex + 1 && chars.charAt(endIndex + 1) == '\'') {
            endIndex += 1;
        }

        Logger.debug("NineKeyRecognitionWrapper", "mComposingText=" + composingText + "; startIndex=" + startIndex + "; endIndex=" + endIndex + "; word=" + word + "; index="
            + length);
        CharSequence remove = composingText.subSequence(startIndex, endIndex + 1);
        composingText = composingText.replaceFirst(remove.toString(), word);
        if (listener != null) {
            listener.onComposingTextUpdate(composingText);
        }

        selectedWord += word;

        // The consumed digits leave the input, so length must not exceed numbers.length().
        numbers = numbers.substring(length);
    }

    /**
     * Appends a syllable from the list last delivered by onChoices, so pinyinList must be non-null
     * here.
     */
    public void selectPinyin(int position) {
        if (selectedPinyin.length() == 0) {
            selectedPinyin += pinyinList.get(position);
        } else {
            selectedPinyin += ("'" + pinyinList.get(position));
        }
        selectedPinyins.add(pinyinList.get(position));
        logState();
        requestCandidates();
    }

    public void deleteDigit() {
        logState();
        if (numbers.length() > 0) {
            numbers = numbers.substring(0, numbers.length() - 1);
            // Pins longer than the remaining digits are trimmed so they never cover more digits
            // than exist.
            trimSelectedPinyin();
        }

        if (composingText.length() > 0) {
            // With no unconverted text left, backspace removes the last chosen character.
            if (composingText.equals(selectedWord)) {
                selectedWord = selectedWord.substring(0, selectedWord.length() - 1);
            }
            composingText = composingText.substring(0, composingText.length() - 1);
        }
        
        // When only chosen words remain, the core is not queried. selectedWord is shown locally as
        // a single candidate, and selecting it commits the text.
        if (composingText.equals(selectedWord)) {
            if (listener != null) {
                listener.onComposingTextUpdate(composingText);
            }
            candidates.clear();
            candidates.add(new RecognitionWord(selectedWord, 0, 0.9));
            filterSingleCharCandidates(); // 过滤单字符候选
            if (listener != null) {
                listener.onCandidateListUpdate(candidates);
            }
        } else {
            requestCandidates();
        }
        logState();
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
    
    /**
     * 过滤多字词内容，得到单字列表
     */
    private void filterSingleCharCandidates() {
        // Rebuilt from candidates after each change to that list, so both lists describe the same
        // results.
        singleCharCandidates.clear();
        for (RecognitionWord candidate : candidates) {
            if (candidate.text.length() == 1) {
                singleCharCandidates.add(candidate);
            }
        }
    }

    /**
     * Commits without resetting. Apostrophes are stripped from the composing text; when the
     * composing text is empty, the chosen words plus the raw digits are sent instead.
     */
    public void submit() {
        if (listener == null) {
            return;
        }
        if (composingText.length() == 0) {
            listener.onSubmit(selectedWord + numbers);
        } else {
            listener.onSubmit(composingText.replace("'", ""));
        }
    }

    private void trimSelectedPinyin() {
        // Only acts when the joined pins are longer than the digits left. It then removes pins
        // whose running length passes the digit count and rejoins the rest.
        if (selectedPinyin.length() > numbers.length()) {
            selectedPinyin = "";
            int len = 0;
            for (int i = 0; i < selectedPinyins.size(); i++) {
                String pinyin = selectedPinyins.get(i);
                len += pinyin.length();                
                if (len > numbers.length()) {
                    selectedPinyins.remove(i);
                }               
            }            
            for (int i = 0; i < selectedPinyins.size(); i++) {
                if (selectedPinyin.length() == 0) {
                    selectedPinyin = selectedPinyins.get(i);
                } else {
                    selectedPinyin += "'" + selectedPinyins.get(i);
                }                
            }            
        }
    }

    /**
     * Backspace that changes only local state. It removes a digit or, when there are no digits, a
     * chosen character, and never asks the core for candidates.
     */
    public void deleteWithoutQuery() {
        if (numbers.length() > 0) {
            numbers = numbers.substring(0, numbers.length() - 1);
            trimSelectedPinyin();
        } else if (selectedWord.length() > 0) {
            selectedWord = selectedWord.substring(0, selectedWord.length() - 1);
        }
        if (composingText.length() > 0) {
            composingText = composingText.substring(0, composingText.length() - 1);
            // A separator left bare at the end is removed too, unless the remaining digits end in
            // '1'.
            if (composingText.endsWith("'") && !numbers.endsWith("1")) {
                composingText = composingText.substring(0, composingText.length() - 1);
            }
        }
        if (listener != null) {
            listener.onComposingTextUpdate(composingText);
        }

        candidates.clear();
        // While digits remain, the list stays empty until the next query. Otherwise selectedWord
        // is offered so it can be committed.
        if (numbers.length() == 0) {
            candidates.add(new RecognitionWord(selectedWord, 0, 0.9));
        }
        filterSingleCharCandidates(); // 过滤单字符候选
        if (listener != null) {
            Logger.debug("NineKeyRecognitionWrapper", "deleteWithoutQuery-->" + candidates.size());
            listener.onCandidateListUpdate(candidates);
        }
        logState();
    }

    public String getSelectedWord() {
        return selectedWord;
    }

    private void logState() {
        Logger.debug("NineKeyRecognitionWrapper", "mComposingText=" + composingText + "; selectedWord=" + selectedWord + "; numbers=" + numbers + "; selectedPinyin=" + selectedPinyin);
    }
}
