/*
 * Holds static in-memory caches that later become candidate words: an LRU of NLU responses per
 * dialogue, search history per app type, and two keyed candidate maps for hourly and typed
 * entries. Expiry is applied only when reading: getCandidatesWithin sorts a list newest first,
 * keeps the fresh entries and writes the pruned list back. Each map and the LRU is locked on
 * itself while used, and the pending suggestions are locked on a shared lock object. It also
 * carries per-session state: the session key that InputTextCache stamps on general input, the
 * current dialogue, the last recognized text and a single-key hit counter.
 */
package com.huawei.hiime.model.storage.cache;

import android.text.TextUtils;
import android.util.LruCache;

import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.InputText;
import com.huawei.hiime.model.out.contentsensor.DialogText.Dialogue;
import com.huawei.hiime.model.out.nlu.NluResponse;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.SmartUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 缓存可以直接转换为候选词的数据
 */
public class SmartCandidateCache {

    /**
     * Holds at most 100 responses, since LruCache counts each entry as one by default; the least
     * recently used entry is evicted first.
     */
    private static LruCache<Dialogue, NluResponse> responseCache = new LruCache<>(100);

    /**
     * 搜索框的历史记录
     */
    private static Map<String, List<CandidateWord>> searchCandidates = new HashMap<>();

    /**
     * 时间相关的缓存
     */
    private static Map<String, List<CandidateWord>> hourlyCandidates = new HashMap<>();

    /**
     * 类别相关的缓存
     */
    private static Map<String, List<CandidateWord>> typedCandidates = new HashMap<>();

    private static String sessionKey = null;

    /**
     * Read, replaced and cleared only under lock.
     */
    private static List<String> pendingSuggestions = new ArrayList<>();

    /**
     * 当前的会话
     */
    private static Dialogue currentDialogue = null;

    private static String lastRecognizedText = "";

    /**
     * Holds at most one entry, because recordKeyHit clears the map whenever a new label arrives.
     */
    private static Map<String, Integer> keyHitCounts = new HashMap<>();

    private static Object lock = new Object();

    /**
     * A null response removes any cached entry for the dialogue instead of storing null.
     */
    public static void cacheResponse(Dialogue dialogue, NluResponse response) {
        synchronized (responseCache) {
            if (response == null) {
                responseCache.remove(dialogue);
            } else {
                responseCache.put(dialogue, response);
            }
        }
    }

    public static NluResponse getCachedResponse(Dialogue dialogue) {
        synchronized (responseCache) {
            return responseCache.get(dialogue);
        }
    }

    public static void cacheSearchInputs(List<InputText> inputTextList) {
        if (EmptyUtil.isEmpty(inputTextList)) {
            return;
        }

        List<CandidateWord> queueCache = new ArrayList<>();
        long timeStamp = System.currentTimeMillis();
        String appType = null;
        for (InputText inputText : inputTextList) {
            appType = SmartUtils.getAppType(inputText.getPackageName());
            // One package with no app type aborts the whole batch, even if earlier items were
            // already collected.
            if (TextUtils.isEmpty(appType)) {
                return;
            }

            // Only records whose view type is "search" become candidates; all of them share one
            // timestamp and are tagged with their package.
            if (!TextUtils.equals("search", inputText.getViewType())) {
                continue;
            }

            CandidateWord word = new CandidateWord(inputText.getRawText());
            word.setTimestamp(timeStamp);
            word.setTag(inputText.getPackageName());
            queueCache.add(word);
        }

        if (EmptyUtil.isEmpty(queueCache)) {
            return;
        }

        // A new app type stores the built list itself; otherwise equal entries are removed first
        // and the new ones are appended at the end, and reads re-sort the list by time anyway.
        synchronized (searchCandidates) {
            if (searchCandidates.get(appType) == null) {
                searchCandidates.put(appType, queueCache);
            } else {
                List<CandidateWord> cache = searchCandidates.get(appType);
                cache.removeAll(queueCache);
                searchCandidates.get(appType).addAll(queueCache);
            }
        }
    }

    public static List<CandidateWord> getSearchCandidates(String packageName) {
        List<CandidateWord> result = new ArrayList<>();
        if (!Settings.getInstance().isIntelligentStatementInput()) {
            return result;
        }

        synchronized (searchCandidates) {
            // Five-minute window with limit 0, which means no cap; when nothing fresh is left, the
            // null or empty list is returned as is, not the new result.
            List<CandidateWord> cache = getCandidatesWithin(searchCandidates, SmartUtils.getAppType(packageName),
                    5 * 60 * 1000, 0);
            if (EmptyUtil.isEmpty(cache)) {
                return cache;
            }

            // 不显示当前输入的历史纪录
            for (CandidateWord candidateWord : cache) {
                // Skips history tagged with the asking package, then stops after 10 entries.
                if (TextUtils.equals(candidateWord.getTag(), packageName)) {
                    continue;
                }

                result.add(candidateWord);
                if (10 == result.size()) {
                    break;
                }
            }
        }
        return result;
    }

    public static void cacheHourlyCandidates(String key, List<CandidateWord> candidates) {
        synchronized (hourlyCandidates) {
            putCandidates(hourlyCandidates, key, candidates);
        }
    }

    /**
     * Entries older than one hour are dropped on this read.
     */
    public static List<CandidateWord> getHourlyCandidates(String key) {
        synchronized (hourlyCandidates) {
            return getCandidatesWithin(hourlyCandidates, key, 60 * 60 * 1000, 0);
        }
    }

    public static void cacheTypedCandidates(String key, List<CandidateWord> candidates) {
        synchronized (typedCandidates) {
            putCandidates(typedCandidates, key, candidates);
        }
    }

    public static List<CandidateWord> getTypedCandidates(String key) {
        synchronized (typedCandidates) {
            // The window comes from lifetimeOf, so unknown keys get 0 and are emptied on read.
            return getCandidatesWithin(typedCandidates, key, lifetimeOf(key), 0);
        }
    }

    public static void removeTypedCandidate(String key, CandidateWord candidateWord) {
        synchronized (typedCandidates) {
            removeCandidate(typedCandidates, key, candidateWord);
        }
    }

    public static String getSessionKey() {
        return sessionKey;
    }

    /**
     * Normalizes empty to null, so callers test only for null.
     */
    public static void setSessionKey(String sessionKey) {
        if (TextUtils.isEmpty(sessionKey)) {
            SmartCandidateCache.sessionKey = null;
        } else {
            SmartCandidateCache.sessionKey = sessionKey;
        }
    }

    /**
     * Returns the stored list itself, not a copy, so later clears show up in what the caller
     * holds.
     */
    public static List<String> getPendingSuggestions() {
        synchronized (lock) {
            return pendingSuggestions;
        }
    }

    public static void setPendingSuggestions(List<String> pendingSuggestions) {
        synchronized (lock) {
            SmartCandidateCache.pendingSuggestions = pendingSuggestions;
        }
    }

    public static void clearPendingSuggestions() {
        synchronized (lock) {
            // Empties the list in place, including a list handed in through setPendingSuggestions.
            pendingSuggestions.clear();
        }
    }

    public static Dialogue getCurrentDialogue() {
        return currentDialogue;
    }

    public static void setCurrentDialogue(Dialogue dialogue) {
        currentDialogue = dialogue;
    }

    public static String getLastRecognizedText() {
        return lastRecognizedText;
    }

    public static void setLastRecognizedText(String lastRecognizedText) {
        SmartCandidateCache.lastRecognizedText = lastRecognizedText;
    }

    /**
     * 将candidates加入到cache里面键为key的列表里面
     */
    private static void putCandidates(Map<String, List<CandidateWord>> cache, String key,
            List<CandidateWord> candidates) {
        // An empty key or an empty candidate list changes nothing.
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (EmptyUtil.isEmpty(candidates)) {
            return;
        }

        // When the key is new, the caller's list object itself becomes the cached list.
        List<CandidateWord> details = cache.get(key);
        if (EmptyUtil.isEmpty(details)) {
            // 不存在则新建
            cache.put(key, candidates);

            Logger.debug("SmartCandidateCache", "addCandidatesCache " + key + " cache size : " + candidates.size());
        } else {
            // 存在则去重后插入到头部
            details.removeAll(candidates);
            // Equal entries are removed first, so each candidate appears once, now at the head.
            details.addAll(0, candidates);

            Logger.debug("SmartCandidateCache", "addCandidatesCache " + key + " cache size : " + details.size());
        }
    }

    /**
     * 从map里面获取key对应的未过期的value
     */
    private static List<CandidateWord> getCandidatesWithin(Map<String, List<CandidateWord>> cache, String key,
            long expirePeriodInMills, int limitSize) {
        // Returns null for an empty key or a missing list; otherwise it returns the pruned list,
        // which may be empty.
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        List<CandidateWord> allCache = cache.get(key);
        if (EmptyUtil.isEmpty(allCache)) {
            return null;
        }

        // Sorts the stored list in place, newest first, so the loop can stop at the first expired
        // entry.
        Collections.sort(allCache, new CandidatesTimeComparator());

        long currentMills = System.currentTimeMillis();
        List<CandidateWord> cled = new ArrayList<>();
        for (CandidateWord details : allCache) {
            // Entries stamped in the future are skipped, and so they are also lost when the list
            // is written back.
            if (currentMills < details.getTimestamp()) {
                continue;
            }

            // Example: with a one-hour window, entries from 10 and 70 minutes ago keep the first
            // and stop at the second, and all older ones are dropped too.
            if (currentMills > (details.getTimestamp() + expirePeriodInMills)) {
                break;
            }

            cled.add(details);
            // Since the size is at least one after an add, a limit of 0 never stops the loop.
            if (limitSize == cled.size()) {
                break;
            }
        }

        // The pruned list replaces the stored one, so expired entries are gone for good, and an
        // empty result removes the key.
        if (cled.isEmpty()) {
            cache.remove(key);
        } else {
            cache.put(key, cled);
        }

        Logger.debug("SmartCandidateCache", "getCandidatesCache " + key + " cache size : " + cled.size());

        return cled;
    }

    /**
     * 将指定的candidate从缓存中删除
     */
    public static void removeCandidate(Map<String, List<CandidateWord>> cache, String key, CandidateWord candidate) {
        // Has no lock of its own; removeTypedCandidate calls it while holding the typed map.
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (!cache.containsKey(key)) {
            return;
        }

        List<CandidateWord> details = cache.get(key);
        if (EmptyUtil.isEmpty(details)) {
            return;
        }

        // Removes only the first entry equal to the candidate.
        details.remove(candidate);

        Logger.debug("SmartCandidateCache", "removeCandidatesCache " + key + " cache size : " + details.size());
    }

    /**
     * 类别对应的生命周期
     */
    private static long lifetimeOf(String type) {
        // Gives 60 seconds for "verificationCode" and 24 hours for "app"; any other key gets 0,
        // which keeps only entries stamped in the current millisecond.
        if (TextUtils.isEmpty(type)) {
            return 0;
        }

        switch (type) {
            case "verificationCode":
                return 60 * 1000;
            case "app":
                // 有效期是24小时
                return 24 * 60 * 60 * 1000;
            default:
                return 0;
        }
    }

    /**
     * 按时间排序，新的在前
     */
    private static class CandidatesTimeComparator implements Serializable, Comparator {
        @Override
        public int compare(Object obj, Object obj2) {
            return compareByTime((CandidateWord) obj, (CandidateWord) obj2);
        }

        public int compareByTime(CandidateWord obj, CandidateWord obj2) {
            // Positive when the second word is newer, so newer words sort first.
            return (int) (obj2.getTimestamp() - obj.getTimestamp());
        }
    }

    /**
     * With at most one entry, this returns the current label once it has been recorded as a last
     * word more than once.
     */
    public static String getFrequentKey() {
        synchronized (keyHitCounts) {
            if (!keyHitCounts.isEmpty()) {
                Map.Entry<String, Integer> entry = keyHitCounts.entrySet().iterator().next();
                if (entry.getValue() > 1) {
                    return entry.getKey();
                }
            }
            return null;
        }
    }

    /**
     * Example: ("a", true) stores a=1 and a second ("a", true) stores a=2; then ("b", false)
     * clears the map and stores nothing, and an empty label also clears it.
     */
    public static void recordKeyHit(String keyLabel, boolean isLastWord) {
        synchronized (keyHitCounts) {
            if (TextUtils.isEmpty(keyLabel)) {
                keyHitCounts.clear();
                return;
            }

            int count = 1;
            if (keyHitCounts.containsKey(keyLabel)) {
                count += keyHitCounts.get(keyLabel);
            } else {
                keyHitCounts.clear();
            }

            // Only last-word hits are stored, but a new label clears the old count even when it is
            // not stored.
            if (isLastWord) {
                keyHitCounts.put(keyLabel, count);
            }
        }
    }
}
