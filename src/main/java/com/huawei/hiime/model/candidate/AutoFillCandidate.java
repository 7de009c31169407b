/*
 * Builds autofill suggestions for the focused input field and appends them to a list the caller
 * supplies. The suggestions are email domain completions, URL fragments, user-profile values,
 * email prefix history, split delivery addresses and search suggestions. loadDefaultWords must run
 * before collectCandidates, because the URL filler and the email default and short-suffix fillers
 * read the uriWord and emailWord fields it sets. collectCandidates tries the email suffix filler
 * first, then URL fields, then picks field-specific fillers from the statement-input setting, the
 * intelligent-dialog flag and the associate context. isWordHandled records each chosen email
 * suffix in the stored table that the suffix filler later reads.
 */
package com.huawei.hiime.model.candidate;

import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.TaskExecutor;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.DefaultCandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.model.candidate.nlu.NluParser;
import com.huawei.hiime.model.out.nlu.NluGetEntityRequest;
import com.huawei.hiime.model.out.nlu.NluResponse;
import com.huawei.hiime.model.out.nlu.NluWrapper;
import com.huawei.hiime.model.out.nlu.entity.LocationEntity;
import com.huawei.hiime.model.out.userprofile.UserProfileDBHelper;
import com.huawei.hiime.model.out.userprofile.UserProfileResult;
import com.huawei.hiime.model.storage.ImeDaoImpl;
import com.huawei.hiime.model.storage.cache.SmartCandidateCache;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.util.EditViewUtil;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.RegexUtil;
import com.huawei.hiime.util.SeedUtil;
import com.huawei.hiime.util.SmartUtils;
import com.huawei.hiime.util.TextUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Auto-fill candidate words.
 */
public class AutoFillCandidate implements ICandidate {
    private static final String LOG_TAG = "AutoFillCandidate";

    /**
     * Null until loadDefaultWords runs; fillUriCandidates declines while it is null.
     */
    private DefaultCandidateWord.UriDefaultCandidateWord uriWord; // 网址默认候选词
    /**
     * Null until loadDefaultWords runs; while it is null, default email user names and short
     * suffixes are never offered.
     */
    private DefaultCandidateWord.EmailDefaultCandidateWord emailWord;

    // For dispose URI
    private static final List<String> HTTP_SCHEMES = Arrays.asList("http");
    /**
     * Both entries share the https scheme-specific list. A text ending in "https" does not end in
     * "http", so the HTTP_SCHEMES test cannot catch it first.
     */
    private static final List<String> SECURE_SCHEMES = Arrays.asList("https", "ftp");
    private static final List<String> PROTOCOL_PREFIXES = Arrays.asList("http://", "https://");
    private static final List<String> WWW_PREFIXES = Arrays.asList("www.");
    /**
     * Whole-string match of 1 to 10 ASCII letters or digits followed by a dot: "abc." matches,
     * while "mail.abc." and "" do not.
     */
    private static final Pattern SHORT_DOMAIN_PATTERN = Pattern.compile("[a-zA-Z0-9]{1,10}\\.$");

    /**
     * Keeps both default word sets and hands the email suffix list to TaskExecutor, which seeds
     * the stored suffix table. defaultWords must not be null.
     */
    @Override
    public void loadDefaultWords(DefaultCandidateWord defaultWords) {
        uriWord = defaultWords.getUri();
        emailWord = defaultWords.getEmail();

        TaskExecutor.getInstance().execute(new InitEmailDefaultCandidateWordsTask(emailWord));
    }

    @Override
    public boolean isWordHandled(CandidateWord word) {
        // 18: email suffix candidate
        if (18 != word.getType()) {
            return false;
        }
        String userSelectEmailSuffix = word.getText().toString();
        if (userSelectEmailSuffix.contains("@")) {
            String[] splitEmailByAt = userSelectEmailSuffix.split("@");
            userSelectEmailSuffix = splitEmailByAt[1];
        }
        ImeDaoImpl.getInstance().updateDefaultCandidateWordFrequency("emailSuffixDefaultCandidate", userSelectEmailSuffix);
        return true;
    }

    /**
     * Never consumes a commit; it always reports false.
     */
    @Override
    public boolean commitWord(CandidateWord word) {
        return false;
    }

    /**
     * Returns true when a filler reports the field handled. False means either that nothing
     * applied or that the account/email profile branch ran, and words may already be appended even
     * then.
     */
    @Override
    public boolean collectCandidates(ImeInfo info, List<CandidateWord> candidateWords,
                                     DefaultCandidateMgr.DefaultCandidateListener listener) {
        boolean intelligenDialogSetting = info.isIntelligentDialog();
        // Every filler sees only the last 50 characters before the cursor.
        String textBeforeCursor = TextUtil.getLastChars(info.getTextBeforeCursor(), 50);
        String lastTypeWord = info.getAssociateContext();
        EditorInfo editorInfo = info.getEditorInfo();

        // Email domain completion takes precedence over every field type, URL fields included.
        if (fillEmailSuffixCandidates(editorInfo, textBeforeCursor, candidateWords)) {
            return true;
        }

        // URL fields use only URI candidates, whatever the smart-input settings are.
        if (EditViewUtil.isUrlField(editorInfo)) {
            return fillUriCandidates(textBeforeCursor, candidateWords);
        }
        // Stays null unless the account or email branch below runs; any non-null value then ends
        // collection with false.
        Boolean isEmailWordsFull = null;
        // With statement input off, email and search fields get non-smart handling, in which
        // search adds no words but still returns true.
        if (!Settings.getInstance().isIntelligentStatementInput()) {
            return fillByFieldType(false, textBeforeCursor, editorInfo, candidateWords);
        } else if (!intelligenDialogSetting) {
            // Statement input is on, but the dialog is off or an associate context is present: the
            // same field handling applies, with smart search enabled.
            return fillByFieldType(true, textBeforeCursor, editorInfo, candidateWords);
        } else if (!TextUtils.isEmpty(lastTypeWord)) {
            return fillByFieldType(true, textBeforeCursor, editorInfo, candidateWords);
        } else {
            // Profile path, reached only with statement input and dialog on and no associate
            // context. Person-name fields get FullName values as type 24 words and report seed 221
            // when any was added.
            if (EditViewUtil.isPersonNameField(editorInfo)) {
                boolean ret = addProfileWords(queryUserProfile("FullName"), 24,
                    candidateWords);
                if (ret) {
                    SeedUtil.reportSeed(221);
                }
                return ret;

            }
            // Account fields offer phone numbers as type 21 words. Running this branch makes
            // isEmailWordsFull non-null, which forces the early return below.
            boolean isNumberWordsFull = false;
            if (EditViewUtil.isAccountInputField(editorInfo)) {
                isNumberWordsFull = addProfileWords(queryUserProfile("CellphoneNumber"),
                    21, candidateWords);
                isEmailWordsFull = isNumberWordsFull;
            }
            // Email fields offer profile addresses as type 22 words. When none is new and the list
            // is still empty, prefix history and default user names are tried instead.
            if (EditViewUtil.isEmailField(editorInfo)) {
                boolean isEmailProfileWordsFull = addProfileWords(queryUserProfile("EmailAddress"),
                    22, candidateWords);
                isEmailWordsFull = isEmailProfileWordsFull;
                // The number flag takes the email result only when phone numbers added nothing, so
                // the seed is reported if either profile list contributed.
                if (!isNumberWordsFull) {
                    isNumberWordsFull = isEmailProfileWordsFull;
                }
                if (!isEmailProfileWordsFull && EmptyUtil.isEmpty(candidateWords)) {
                    isEmailWordsFull = fillEmailPrefixCandidates(textBeforeCursor, editorInfo, candidateWords);
                }
            }
            // Reaching this point after the account or email branch always returns false, even
            // when words were appended.
            if (isEmailWordsFull != null) {
                if (isNumberWordsFull) {
                    SeedUtil.reportSeed(221);
                }
                return false;
            }

            // Address fields get split ExpressAddress values; with none stored this returns false.
            if (EditViewUtil.isAddressField(editorInfo)) {
                return splitExpressAddresses(queryUserProfile("ExpressAddress"), candidateWords);
            }
            // Search fields get smart candidates; any other field type falls through to false.
            if (EditViewUtil.isSearchAction(editorInfo)) {
                return fillSmartCandidates(true, editorInfo, textBeforeCursor, candidateWords);
            }

        }
        return false;
    }

    /**
     * Non-profile handling: email fields get prefix history and default user names, and search
     * fields get smart candidates only when isSmart is true. Anything else returns false.
     */
    private boolean fillByFieldType(boolean isSmart, String textBeforeCursor, EditorInfo editorInfo,
                                    List<CandidateWord> candidateWords) {
        if (EditViewUtil.isEmailField(editorInfo)) {
            return fillEmailPrefixCandidates(textBeforeCursor, editorInfo, candidateWords);
        }
        if (EditViewUtil.isSearchAction(editorInfo)) {
            return fillSmartCandidates(isSmart, editorInfo, textBeforeCursor, candidateWords);
        }
        return false;
    }

    /**
     * url候选词.
     */
    private boolean fillUriCandidates(String textBeforeCursor, List<CandidateWord> candidateWords) {
        // Without loaded URL defaults, URL fields are not handled.
        if (uriWord == null) {
            return false;
        }
        List<String> uriCandidates = new ArrayList<String>();
        if (TextUtils.isEmpty(textBeforeCursor)) {
            uriCandidates = uriWord.getDefaultWords();
        } else if (endsWithAny(textBeforeCursor, HTTP_SCHEMES)) {
            uriCandidates = uriWord.getHttpSchemeSpecificPart();
        } else if (endsWithAny(textBeforeCursor, SECURE_SCHEMES)) {
            uriCandidates = uriWord.getHttpsSchemeSpecificPart();
        } else if (endsWithAny(textBeforeCursor, PROTOCOL_PREFIXES)) {
            uriCandidates = uriWord.getProtocol();
        } else if (endsWithAny(textBeforeCursor, WWW_PREFIXES)) {
            uriCandidates = uriWord.getHost();
        } else if (RegexUtil.matchesPrefix(textBeforeCursor)) {
            // Text that RegexUtil.matchesPrefix accepts is left unhandled, unlike in every other
            // branch.
            return false;
        } else if (!endsWithAny(textBeforeCursor, uriWord.getDomain())) {
            // Domains are offered only while the text does not already end with one; if it does,
            // the list stays empty.
            uriCandidates = uriWord.getDomain();
        }

        // An empty list still returns true, so a URL field that already ends in a known domain
        // makes collectCandidates return true with nothing added.
        if (EmptyUtil.isEmpty(uriCandidates)) {
            return true;
        }
        for (String text : uriCandidates) {
            // Every URI suggestion is a type 8 word.
            CandidateWord candidateWord = new CandidateWord(text, 8);
            candidateWords.add(candidateWord);
        }

        return true;
    }

    /**
     * Plain suffix test over the list; an empty list yields false.
     */
    private boolean endsWithAny(String text, List<String> endings) {
        for (String ending : endings) {
            if (text.endsWith(ending)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds each non-empty value not already in the list, by CandidateWord equality, as a word of
     * the given type. Returns true only if at least one was added, so a profile whose values are
     * all blank or already present counts as not filled.
     */
    private boolean addProfileWords(List<String> list, int type, List<CandidateWord> candidateWords) {
        if (EmptyUtil.isEmpty(list)) {
            return false;
        }
        boolean isAdd = false;
        for (String text : list) {
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            CandidateWord candidateWord = new CandidateWord(text, type);
            if (!candidateWords.contains(candidateWord)) {
                // 默认填充的没有置顶
                candidateWords.add(candidateWord);
                isAdd = true;
            }
        }
        return isAdd;
    }

    private boolean fillEmailPrefixCandidates(String textBeforeCursor, EditorInfo editorInfo,
                                              List<CandidateWord> candidateWords) {
        if (RegexUtil.matchesPrefix(textBeforeCursor)) {
            return false;
        }
        List<CandidateWord> prefixMatchWords = PrefixMatchCandidate.queryPrefixHistory(editorInfo, textBeforeCursor);

        if (!EmptyUtil.isEmpty(prefixMatchWords)) {
            boolean isFillFullEmailAddress = false;
            for (CandidateWord word : prefixMatchWords) {
                if (word.getText().toString().contains("@")) {
                    candidateWords.add(word);
                    isFillFullEmailAddress = true;
                }
            }
            if (isFillFullEmailAddress) {
                return true;
            }
            candidateWords.addAll(prefixMatchWords);
        }
        // Without default email words, the result reflects the whole list, so words the caller
        // appended earlier also count.
        if (emailWord == null) {
            return !EmptyUtil.isEmpty(candidateWords);
        }
        if (EmptyUtil.isEmpty(emailWord.getDefaultWords())) {
            return !EmptyUtil.isEmpty(candidateWords);
        }
        // 抽取默认邮箱用户候选词
        for (String text : emailWord.getDefaultWords()) {
            CandidateWord candidateWord = new CandidateWord(text, 31);
            candidateWords.add(candidateWord);
        }

        return true;
    }

    /**
     * Flattens the values of every non-null profile result for the key into one list. Returns
     * null, not an empty list, when the query finds nothing.
     */
    private List<String> queryUserProfile(String key) {
        List<UserProfileResult> results =
            UserProfileDBHelper.getInstance().queryUserInfo(ChocolateApp.getInstance(), key);
        if (EmptyUtil.isEmpty(results)) {
            return null;
        }

        List<String> ret = new ArrayList<>();
        for (UserProfileResult result : results) {
            if (result == null) {
                continue;
            }
            ret.addAll(result.getValue());
        }
        return ret;
    }

    /**
     * With one stored address, the whole string becomes one type 51 word without an NLU call. With
     * several, each address is sent to NLU for a location entity and split right after the first
     * occurrence of the district taken from its first location. That gives a headline word whose
     * single sub-word is the remainder. Seed 221 is reported and true returned for any non-empty
     * list.
     */
    public static boolean splitExpressAddresses(List<String> list, List<CandidateWord> candidateWords) {
        if (EmptyUtil.isEmpty(list)) {
            return false;
        }

        // 仅有单条地址时，不进行分词处理
        boolean isSingleExpressAddress = list.size() == 1 ? true : false;
        for (String address : list) {
            // 仅有单条地址
            if (isSingleExpressAddress) {
                Logger.info(LOG_TAG, "single express address.");
                addAddressCandidate(address, candidateWords);
                continue;
            }

            // 使用NLU语义识别提取地址中的三级地址信息，用于进行分词
            NluResponse response =
                NluWrapper.requestEntity(new NluGetEntityRequest(address, "location"));

            // NLU未识别出地址信息
            if (response == null || response.getEntity() == null
                || EmptyUtil.isEmpty(response.getEntity().getLocation())) {
                Logger.info(LOG_TAG, "multi express addresses with empty nlp result : "
                    + ((response == null) ? "unknow" : (response.getCode())));
                addAddressCandidate(address, candidateWords);
                continue;
            }

            // NLU识别出地址信息
            String district = NluParser.getDistrict((LocationEntity) response.getEntity().getLocation().get(0));

            // 从地址信息中未提取出三级地址信息，或地址结尾为三级信息
            if (TextUtils.isEmpty(district) || address.endsWith(district)) {
                // An address that ends with its district would leave an empty remainder, so it is
                // kept whole.
                Logger.info(LOG_TAG, "multi express addresses with empty district.");
                addAddressCandidate(address, candidateWords);
                continue;
            }

            // 在匹配到的三级地址结尾进行分词处理
            int districtIndex = address.indexOf(district) + district.length();
            // indexOf finds the first occurrence: for "CityAreaStreet5" with district "Area" the
            // cut index is 4 + 4 = 8, giving "CityArea" and the sub-word "Street5".
            String firstLineExpressAddress = address.substring(0, districtIndex);
            String subAddress = address.substring(districtIndex);
            CandidateWord word = new CandidateWord(firstLineExpressAddress, 51);
            List<CandidateWord> combined = new ArrayList<CandidateWord>();
            combined.add(new CandidateWord(subAddress, 51));
            word.setSubWords(combined);
            candidateWords.add(word);
        }
        SeedUtil.reportSeed(221);
        return true;
    }

    private static void addAddressCandidate(String address, List<CandidateWord> candidateWords) {
        CandidateWord word = new CandidateWord(address, 51);
        candidateWords.add(word);
    }

    /**
     * When intelligentDialog is false, this returns true with nothing added, which suppresses
     * search suggestions. Otherwise suggestions are offered only while
     * RegexUtil.isEmptyOrEndsWithSpace accepts the text.
     */
    private boolean fillSmartCandidates(boolean intelligentDialog, EditorInfo editorInfo, String textBeforeCursor,
                                        List<CandidateWord> candidateWords) {
        if (!intelligentDialog) {
            return true;
        }
        if (!RegexUtil.isEmptyOrEndsWithSpace(textBeforeCursor)) {
            return false;
        }
        // Three sources are merged: the typed "app" words for app-market packages, the search
        // words cached for this package, and the stored search history.
        List<CandidateWord> appCandidates = getAppCandidates(editorInfo.packageName);
        List<CandidateWord> webviewCandidates = SmartCandidateCache.getSearchCandidates(editorInfo.packageName);
        List<CandidateWord> historyCandidates = getSearchHistory(editorInfo);
        // Pairwise deduplication keeps the newer copy of each shared word, so the appends below
        // carry no repeats across sources.
        removeDuplicates(appCandidates, webviewCandidates);
        removeDuplicates(appCandidates, historyCandidates);
        removeDuplicates(webviewCandidates, historyCandidates);
        // A limit of 0 means unlimited; only history is capped, at 10 words.
        appendLimited(0, appCandidates, candidateWords);
        appendLimited(0, webviewCandidates, candidateWords);
        appendLimited(10, historyCandidates, candidateWords);
        // 排序
        if (!EmptyUtil.isEmpty(candidateWords)) {
            // Sorts the whole destination list newest first, including any words it held before
            // this call.
            Collections.sort(candidateWords, new TimeComparator());
        }
        return true;
    }

    /**
     * App candidates exist only for packages that SmartUtils.isAppMarketApp accepts; otherwise
     * this returns null, which the later steps treat as empty.
     */
    private List<CandidateWord> getAppCandidates(String packageName) {
        if (!SmartUtils.isAppMarketApp(packageName)) {
            return null;
        }
        return SmartCandidateCache.getTypedCandidates("app");
    }

    private List<CandidateWord> getSearchHistory(EditorInfo editorInfo) {
        // History is withheld entirely when online voice is supported; otherwise it is looked up
        // by package name, the "search" type and the field id.
        if (Settings.getInstance().isOnlineVoiceSupported()) {
            return null;
        }
        return ImeDaoImpl.getInstance().getInputHistoryByFields(
            "searchInputHistory",
            editorInfo.packageName,
            "search",
            String.valueOf(editorInfo.fieldId));
    }

    /**
     * Removes each word present in both lists from whichever list holds the older copy, changing
     * the caller's lists. On equal timestamps the copy in the larger list is dropped. For example,
     * a word at timestamp 100 in one list and 50 in the other survives only where it is 100.
     * Relies on CandidateWord equals and hashCode.
     */
    private void removeDuplicates(List<CandidateWord> listA, List<CandidateWord> listB) {
        if (EmptyUtil.isEmpty(listA)) {
            return;
        }
        if (EmptyUtil.isEmpty(listB)) {
            return;
        }
        // Swapping only renames the local references, so the map is always built from the larger
        // list.
        if (listA.size() < listB.size()) {
            List<CandidateWord> tmp = listB;
            listB = listA;
            listA = tmp;
        }
        Map<CandidateWord, CandidateWord> map = new HashMap<CandidateWord, CandidateWord>(listA.size());
        for (CandidateWord word : listA) {
            map.put(word, word);
        }
        // Removals from the smaller list wait until the scan ends; removals from the larger list
        // happen at once, which does not disturb iteration over the smaller one.
        List<CandidateWord> elementsToBeRemoved = new ArrayList<>();
        for (CandidateWord word : listB) {
            if (map.containsKey(word)) {
                CandidateWord existing = map.get(word);
                if (existing.getTimestamp() > word.getTimestamp()) {
                    elementsToBeRemoved.add(word);
                } else {
                    listA.remove(word);
                }
            }
        }
        if (!EmptyUtil.isEmpty(elementsToBeRemoved)) {
            listB.removeAll(elementsToBeRemoved);
        }
    }

    /**
     * Appends src to dst, keeping only the first limit words when limit is non-zero and smaller
     * than src. For example, limit 10 with 15 words appends 10, and limit 0 appends all.
     */
    private void appendLimited(final int limit, List<CandidateWord> src, List<CandidateWord> dst) {
        if (EmptyUtil.isEmpty(src)) {
            return;
        }
        List<CandidateWord> tmpSrc = src;
        if (0 != limit && limit < src.size()) {
            tmpSrc = src.subList(0, limit);
        }
        dst.addAll(tmpSrc);

    }

    /**
     * Seeds the stored email suffix table from the default suffix list; with no email defaults it
     * does nothing.
     */
    private static class InitEmailDefaultCandidateWordsTask implements Runnable {
        private DefaultCandidateWord.EmailDefaultCandidateWord emailWord = null;

        public InitEmailDefaultCandidateWordsTask(DefaultCandidateWord.EmailDefaultCandidateWord emailWord) {
            this.emailWord = emailWord;
        }

        @Override
        public void run() {
            if (emailWord == null) {
                return;
            }

            ImeDaoImpl.getInstance().initDefaultCandidateWords(
                "emailSuffixDefaultCandidate",
                emailWord.getSuffix(),
                0);
        }

    }

    /**
     * Declines for empty text or numeric input types, then lets RegexUtil.findMatchForEditor pick
     * the email-like fragment to complete.
     */
    private boolean fillEmailSuffixCandidates(EditorInfo editorInfo, String textBeforeCursor,
                                              List<CandidateWord> candidateWords) {
        // check field
        if (TextUtils.isEmpty(textBeforeCursor)) {
            return false;
        }
        if (EditViewUtil.isNumericInputType(editorInfo)) {
            return false;
        }

        String source = RegexUtil.findMatchForEditor(textBeforeCursor, editorInfo);
        if (TextUtils.isEmpty(source)) {
            return false;
        }
        // 提交数据库查询的字符串长度不能过长，超过35个字符时只保留末尾部分
        int length = source.length();
        // Over 35 characters only the tail is kept: substring(length - 34) leaves 34 characters,
        // so 40 characters keep the last 34, starting at index 6.
        if (length > 35) {
            source = source.substring(length - 35 + 1);
        }
        return fillEmailSuffixFromHistory(source, candidateWords);
    }

    /**
     * Completes the domain part of "prefix@partial" from the stored suffix table. The source must
     * split into exactly two segments with a non-empty prefix. The -1 split limit keeps an empty
     * domain part, so "abc@" is accepted.
     */
    private boolean fillEmailSuffixFromHistory(String source, List<CandidateWord> candidateWords) {
        // query history
        List<CandidateWord> autofillWords = ImeDaoImpl.getInstance().getDefaultCandidateWords(
            "emailSuffixDefaultCandidate", 0);
        // check history results
        if (EmptyUtil.isEmpty(autofillWords)) {
            return false;
        }
        String[] segments = source.split("@", -1);
        if (2 != segments.length) {
            return false;
        }
        String prefix = segments[0];
        if (TextUtils.isEmpty(prefix)) {
            return false;
        }
        String autoFillPrefix = segments[1];
        boolean hasCandidates = !EmptyUtil.isEmpty(candidateWords);
        boolean match = false;
        for (CandidateWord word : autofillWords) {
            String autofillWord = word.getText().toString();
            // A partial equal to a stored suffix means the address is complete, so this returns
            // false at once, though suffixes matched earlier in the loop stay in the list.
            if (TextUtils.equals(autoFillPrefix, autofillWord)) {
                return false;
            } else if (TextUtils.isEmpty(autoFillPrefix) || autofillWord.startsWith(autoFillPrefix)) {
                CandidateWord candidateWord;
                if (TextUtils.isEmpty(autoFillPrefix) && !hasCandidates) {
                    candidateWord =
                        new CandidateWord(autofillWord, 18);
                } else {
                    candidateWord =
                        new CandidateWord(prefix + "@" + autofillWord, 18);
                    candidateWord.setSource(source);
                }
                if (!candidateWords.contains(candidateWord)) {
                    candidateWords.add(candidateWord);
                    match = true;
                }
            }
        }
        // When no new stored suffix matched, this falls back to short suffixes for the partial
        // domain.
        if (!match) {
            return fillShortSuffixCandidates(autoFillPrefix, candidateWords);
        }
        return match;
    }

    /**
     * Offers every short suffix as a bare type 18 word when email defaults are loaded and the
     * partial domain is 1 to 10 letters or digits ending in a dot, such as "abc.". Returns false
     * otherwise, or when the short list is empty.
     */
    private boolean fillShortSuffixCandidates(String source, List<CandidateWord> candidateWords) {
        boolean match = false;
        if (emailWord != null && SHORT_DOMAIN_PATTERN.matcher(source).matches()) {
            List<String> sShortSuffix = emailWord.getShortSuffix();
            for (String suffix : sShortSuffix) {
                CandidateWord candidateWord =
                    new CandidateWord(suffix, 18);
                candidateWords.add(candidateWord);
                match = true;
            }
        }
        return match;
    }

    /**
     * Orders CandidateWord objects by descending timestamp, so newer words come first. A null left
     * argument sorts before the other and a null right argument after it, and any other object
     * type fails the cast.
     */
    public static class TimeComparator implements Serializable, Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {

            return compareByTime((CandidateWord) lhs, (CandidateWord) rhs);
        }

        public int compareByTime(CandidateWord lhs, CandidateWord rhs) {
            if (lhs == null) {
                return -1;
            }
            if (rhs == null) {
                return 1;
            }
            if (lhs.getTimestamp() > rhs.getTimestamp()) {
                return -1;
            } else if (lhs.getTimestamp() < rhs.getTimestamp()) {
                return 1;
            } else {
                return 0;
            }

        }
    }
}
