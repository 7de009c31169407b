/*
 * Suggests phone-related candidates for the text being typed, trying several sources in turn and
 * stopping at the first one that adds anything. The sources are field search history, contacts
 * matching the input, a number on the clipboard, the user's own numbers from the profile, and a
 * contact card for the associated context. Matches from contact lookups are kept in static fields
 * that other code reads through the two static getters. isWordHandled updates the same fields when
 * a contact candidate is tapped.
 */
package com.huawei.hiime.model.candidate;

import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.DefaultCandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.model.out.clipboard.ClipBoardWrapper;
import com.huawei.hiime.model.out.contacts.ContactsDBHelper;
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
import com.huawei.hiime.util.TextUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class PhoneNumCandidate implements ICandidate {
    /**
     * Static and overwritten by each successful contact-card lookup and each touched contact, so
     * they always hold the last match across all instances; the number window shows them.
     */
    private static List<String> cachedContacts;
    private static String cachedContactName;

    /**
     * Returns the shared reference directly. It is null until findContactCard or isWordHandled
     * sets it.
     */
    public static List<String> getCachedContacts() {
        return cachedContacts;
    }

    public static String getCachedContactName() {
        return cachedContactName;
    }

    // 我的电话 我的新号码
    private static final Pattern selfPhonePattern = Pattern.compile("我的新?(?:(?:电话" +
            "|手机|座机)(?:号码?|的?联系方式)?|(?:号码|的?联系方式))[是为]?[:：]?$");
    //发送验证码|我的手机号|我的手机|我的qq|我的QQ|我的微信
    private static final Pattern verifyCodePattern = Pattern.compile("(?<![玩买卖要])"
            + "(?:手机号?|验证码|qq|QQ|微信|座机|号码|数字)[是为]?[:：]? ?$");
    //  某人的新电话  某人的新电话号
    private static final Pattern namedPhonePattern = Pattern.compile("([\u4e00-\u9fa5\u3400-\u4db5\ue139\ue1a6\uf979]{1,4}?)总?的?新?(?:(?:电话"
            + "|手机|座机)(?:号码?|的?联系方式)?|(?:号码|的?联系方式))[是为]?[:：]?$");
    //  英文名的新电话  英文名的新电话号
    private static final Pattern namedPhonePatternEn = Pattern.compile("([A-Za-z\\s]{1,15}?)的?新?(?:(?:电话"
            + "|手机|座机)(?:号码?|的?联系方式)?|(?:号码|的?联系方式))[是为]?[:：]?$");
    private static final Pattern hotTopicPattern = Pattern.compile("发布|上市|新出|新款|最好看|最漂亮|最高|销量");

    @Override
    public void loadDefaultWords(DefaultCandidateWord wordes) {

    }

    @Override
    public boolean collectCandidates(ImeInfo inputInfo, List<CandidateWord> candidates, DefaultCandidateMgr.DefaultCandidateListener listener) {
        // Search history is tried first and needs no typed text, so it can fill an empty search
        // box. All the later sources need non-empty input.
        boolean added = addSearchHistory(inputInfo.isSmartEnabled()
                , inputInfo.getInputText(), inputInfo.getEditorInfo(), candidates);
        if (added) {
            return true;
        }
        String inputText = inputInfo.getInputText();
        if (TextUtils.isEmpty(inputText)) {
            return false;
        }

        added = addContactsByQuery(inputText, candidates);
        if (added) {
            return true;
        }

        added = addClipboardNumber(inputText, candidates);
        if (added) {
            return true;
        }

        added = addCellphoneFromProfile(inputText, candidates);
        if (added) {
            return true;
        }

        added = addContactInfo(inputInfo, candidates);
        if (added) {
            return false;
        }

        return false;
    }

    /**
     * Returns null rather than an empty list when no number is found, so callers test the result
     * with EmptyUtil.isEmpty. Each number becomes a type-51 candidate, in first-seen order.
     */
    public static List<CandidateWord> getPhoneNumCandidates(List<UserProfileResult> results) {
        List<String> phoneNumbers = getPhoneNumbers(results);
        if (EmptyUtil.isEmpty(phoneNumbers)) {
            Logger.info("PhoneNumCandidate", "getPhoneNumCandidateWords number is empty.");
            return null;
        }
        List<CandidateWord> candidateWords = new ArrayList<>();
        for (String number : phoneNumbers) {
            candidateWords.add(new CandidateWord(number, 51));
        }
        return candidateWords;
    }
    /**
     * Merges the value lists of all results without repeating a number already collected, skipping
     * null results and empty lists. Example: [[a, b], [b, c]] becomes [a, b, c], because b is
     * removed from the second list before that list is appended.
     */
    private static List<String> getPhoneNumbers(List<UserProfileResult> results) {

        if (EmptyUtil.isEmpty(results)) {
            Logger.info("PhoneNumCandidate", "user profile results is empty..");
            return null;
        }
        List<String> phoneNumbers = new ArrayList<>();
        for (UserProfileResult result : results) {
            if (result == null) {
                continue;
            }
            List<String> values = result.getValue();
            if (EmptyUtil.isEmpty(values)) {
                continue;
            }
            values.removeAll(phoneNumbers);
            phoneNumbers.addAll(values);
        }

        return phoneNumbers;
    }

    private boolean addContactsByQuery(String inputText, List<CandidateWord> candidates) {
        // Runs only while the cache lists a pending "queryContacts" suggestion.
        if (!SmartCandidateCache.getPendingSuggestions().contains("queryContacts")) {
            return false;
        }
        // The length limit depends on RegexUtil.hasNoNonTokenChars: 22 when it holds, otherwise 4.
        // Example: a 6-character input is searched only in the first case.
        int maxLenAllowed = RegexUtil.hasNoNonTokenChars(inputText) ? 22 : 4;
        if (maxLenAllowed < inputText.length()) {
            return false;
        }
        // Candidate search is tried first, and keyword search runs only when the candidate search
        // finds nothing.
        List<CandidateWord> contactCandidates = ContactsDBHelper.searchContactCandidates(ChocolateApp.getInstance(), inputText, 1);
        if (EmptyUtil.isEmpty(contactCandidates)) {
            contactCandidates = ContactsDBHelper.searchContactsByKeyword(ChocolateApp.getInstance(), inputText, 1);
        }
        if (EmptyUtil.isEmpty(contactCandidates)) {
            return false;
        }
        SeedUtil.reportSeed(205);
        candidates.addAll(contactCandidates);
        return true;
    }

    private boolean addClipboardNumber(String inputText, List<CandidateWord> results) {
        String clipText = ClipBoardWrapper.getInstance().getClipData(false);
        if (TextUtils.isEmpty(clipText)) {
            return false;
        }
        // Both conditions are needed. The input must end with a word from verifyCodePattern that
        // is not preceded by 玩, 买, 卖 or 要, and the clipboard text must pass
        // RegexUtil.matchesFullSequence. The clipboard text is then offered unchanged.
        boolean maybeVeryCode = verifyCodePattern.matcher(inputText).find();
        boolean isCnPhoneNumber = maybeVeryCode && RegexUtil.matchesFullSequence(clipText);
        if (!isCnPhoneNumber) {
            return false;
        }
        results.add(new CandidateWord(clipText));
        return true;
    }

    private boolean addCellphoneFromProfile(String inputText, List<CandidateWord> results) {
        // Needs the setting on and input ending with a selfPhonePattern phrase. It then offers
        // every distinct CellphoneNumber value from the profile.
        if (!Settings.getInstance().isIntelligentStatementInput()) {
            return false;
        }
        if (!selfPhonePattern.matcher(inputText).find()) {
            return false;
        }
        List<CandidateWord> phoneNumCandidates = getPhoneNumCandidates(UserProfileDBHelper.getInstance().queryUserInfo(ChocolateApp.getInstance(),
                "CellphoneNumber"));
        if (EmptyUtil.isEmpty(phoneNumCandidates)) {
            return false;
        }
        SeedUtil.reportSeed(221);
        results.addAll(phoneNumCandidates);
        return true;
    }

    private boolean addContactInfo(ImeInfo inputInfo, List<CandidateWord> candidates) {
        String inputText = inputInfo.getInputText();
        // The associate context is passed to findContactCard as the name to search. Without one,
        // nothing is added.
        String phoneNumber = inputInfo.getAssociateContext();
        TextUtil.getLastLine(inputText);
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        CandidateWord contactInfoCard = findContactCard(phoneNumber, null);
        if (contactInfoCard == null) {
            return false;
        }
        candidates.add(contactInfoCard);
        return true;
    }

    private CandidateWord findContactCard(String nameStr, String tipStr) {
        // Names are tried in order: the tip first when given, then the name and its tails.
        // Example: "abcd" tries abcd, bcd, cd and d, and stops at the first that finds contacts.
        List<String> contactNames = new ArrayList<>();
        if (!TextUtils.isEmpty(tipStr)) {
            contactNames.add(tipStr);
        }
        collectPrefixes(nameStr, contactNames);
        if (EmptyUtil.isEmpty(contactNames)) {
            return null;
        }
        for (String contactName : contactNames) {
            List<String> contactList = ContactsDBHelper.searchContactsByName(ChocolateApp.getInstance(), contactName, 3);
            if (EmptyUtil.isEmpty(contactList)) {
                continue;
            }
            // The first hit overwrites the shared static cache. The returned candidate only
            // carries a fixed label with type 36; the matched contacts stay in the cache.
            cachedContacts = contactList;
            cachedContactName = contactName;
            SeedUtil.reportSeed(205);
            return new CandidateWord("联系人信息", 36);
        }
        return null;
    }

    // Adds the text and each of its shorter tails, longest first.
    private void collectPrefixes(String text1, List<String> text2) {
        if (TextUtils.isEmpty(text1)) {
            return;
        }
        text2.add(text1);
        // Recursion ends at one character, so its depth equals the text length.
        if (1 == text1.length()) {
            return;
        }
        collectPrefixes(text1.substring(1), text2);
    }

    private boolean addSearchHistory(boolean isManageSystem, String inputText, EditorInfo editorInfo, List<CandidateWord> results) {

        if (!isManageSystem) {
            return false;
        }
        if (!EditViewUtil.isSearchAction(editorInfo)) {
            return false;
        }
        if (!Settings.getInstance().isIntelligentStatementInput()) {
            return false;
        }
        if (EditViewUtil.isPasswordField(editorInfo)) {
            return false;
        }
        // History is offered only on an empty input or right after a trailing space.
        boolean afterOrSpace = TextUtils.isEmpty(inputText) || inputText.endsWith(" ");
        if (!afterOrSpace) {
            return false;
        }
        // History is keyed by package, input class and field id. The mask keeps only the class
        // bits of inputType, so a TYPE_CLASS_TEXT field with any variation maps to "1".
        List<CandidateWord> words = ImeDaoImpl.getInstance()
                .getInputHistoryByFields("searchInputHistory",
                        editorInfo.packageName, String.valueOf(editorInfo.inputType & EditorInfo.TYPE_MASK_CLASS), String.valueOf(editorInfo.fieldId));
        if (!EmptyUtil.isEmpty(words)) {
            results.addAll(words);
        } else {
            return false;
        }
        return true;
    }


    /**
     * A touched contact offered with its number (by the contact query or the contacts intention)
     * becomes the contact the number window shows.
     */
    @Override
    public boolean isWordHandled(CandidateWord candidate) {
        // Type 36 is the type findContactCard gives its card, and this check also needs a
        // description. The description becomes the single cached entry and the text becomes the
        // cached name. Returning true marks the tap as handled.
        if (36 != candidate.getType() || TextUtils.isEmpty(candidate.getDescription())) {
            return false;
        }
        cachedContacts = Collections.singletonList(candidate.getDescription().toString());
        cachedContactName = candidate.getText().toString();
        return true;
    }

    @Override
    public boolean commitWord(CandidateWord candidate) {
        return false;
    }

}
