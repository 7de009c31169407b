/*
 * Suggests the user's home address when the typed text ends with a phrase about where the user
 * lives. The address comes from the user-profile database, and an NLU entity request turns it into
 * a short place name. Both the address and the name become candidates, each carrying the other as
 * a sub-word. getHomeAddressCandidates is public and static, so the same builder works with
 * profile results fetched elsewhere.
 */
package com.huawei.hiime.model.candidate;

import android.text.TextUtils;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.DefaultCandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.model.candidate.nlu.NluParser;
import com.huawei.hiime.model.out.nlu.NluGetEntityRequest;
import com.huawei.hiime.model.out.nlu.NluResponse;
import com.huawei.hiime.model.out.nlu.NluWrapper;
import com.huawei.hiime.model.out.nlu.entity.Entity;
import com.huawei.hiime.model.out.nlu.entity.LocationEntity;
import com.huawei.hiime.model.out.userprofile.UserProfileDBHelper;
import com.huawei.hiime.model.out.userprofile.UserProfileResult;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.SeedUtil;
import com.huawei.hiime.util.TextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class LocationCandidate implements ICandidate {
    /**
     * Anchored with $, so it matches only at the end of the text, such as input ending in 我住在 or
     * 我现在住在; the empty alternative lets the middle word be absent.
     */
    private static final Pattern homePattern = Pattern.compile("我(?:目前|现在|)住在$");

    @Override
    public void loadDefaultWords(DefaultCandidateWord wordes) {

    }

    @Override
    public boolean collectCandidates(ImeInfo inputInfo, List<CandidateWord> candidates, DefaultCandidateMgr.DefaultCandidateListener listener) {
        String inputText = inputInfo.getInputText();
        if (TextUtils.isEmpty(inputText)) {
            return false;
        }
        // The pattern is tested against what TextUtil.getLastChars returns for a limit of 50, not
        // against the whole input. The end anchor means only the end of that text matters.
        String textSuffix = TextUtil.getLastChars(inputText, 50);
        /* home str start */
        if (!Settings.getInstance().isIntelligentStatementInput()) {
            return false;
        }
        List<CandidateWord> homeAddressCandidate = new ArrayList<>();
        if (homePattern.matcher(textSuffix).find()) {
            // Profile lookup by the key "HomeAddress". The result list may hold several values,
            // but getHomeAddressCandidates uses only the first.
            List<UserProfileResult> userProfileResults = UserProfileDBHelper.getInstance().queryUserInfo(ChocolateApp.getInstance(),
                    "HomeAddress");
            List<CandidateWord> result = getHomeAddressCandidates(userProfileResults);
            if (!EmptyUtil.isEmpty(result)) {
                homeAddressCandidate.addAll(result);
            }
        }
        if (!EmptyUtil.isEmpty(homeAddressCandidate)) {
            candidates.addAll(homeAddressCandidate);
        }

        return false;
    }

    /**
     * Builds up to two candidates from the first profile value. Example: address A with resolved
     * name N gives [A with sub-word N, N with sub-word A]. If no name is resolved, only [A]
     * remains, and an empty address gives an empty list. A seed is reported only when the list is
     * not empty.
     */
    public static List<CandidateWord> getHomeAddressCandidates(List<UserProfileResult> results) {
        String homeText = UserProfileDBHelper.getInstance().getFirstValue(results);
        String homeName = getHomeName(homeText);

        List<CandidateWord> candidateWords = new ArrayList<>();
        addHomeAddressCandidates(homeText, homeName, candidateWords);
        addHomeAddressCandidates(homeName, homeText, candidateWords);
        if (!candidateWords.isEmpty()) {
            SeedUtil.reportSeed(221);
        }
        return candidateWords;
    }

    /**
     * Returns null at each failed step: empty text, no response, a non-zero code, no entity, or no
     * location entities. Only the first location entity is examined, and its type must equal
     * "nspIB" before NluParser.getLocation turns it into the name.
     */
    private static String getHomeName(String homeText) {
        if (TextUtils.isEmpty(homeText)) {
            return null;
        }
        NluResponse nluResponse = NluWrapper.requestEntity(new NluGetEntityRequest(homeText, "location"));
        if (nluResponse == null) {
            Logger.info("LocationCandidate", "getHomeName nluResponse is null.");
            return null;
        }
        if (nluResponse.getCode() != 0) {
            Logger.info("LocationCandidate", "getHomeName nluResponse res code : " + nluResponse.getCode());
            return null;
        }
        Entity entity = nluResponse.getEntity();
        if (entity == null) {
            Logger.info("LocationCandidate", "getHomeName nluResponse entity is null.");
            return null;
        }
        List<LocationEntity> locEntityList = entity.getLocation();
        if (EmptyUtil.isEmpty(locEntityList)) {
            Logger.info("LocationCandidate", "getHomeName nluResponse location entity is null.");
            return null;
        }
        LocationEntity location = locEntityList.get(0);
        if (!TextUtils.equals("nspIB", location.getType())) {
            Logger.info("LocationCandidate", "getHomeName nluResponse location entity type is invalid : " + location.getType());
            return null;
        }
        return NluParser.getLocation(location);
    }

    /**
     * Adds nothing when the main text is empty, which is how a missing name drops the second
     * candidate. An empty sub-text only leaves the main word without sub-words. Both words get
     * type 51.
     */
    private static void addHomeAddressCandidates(String homeText, String homeName, List<CandidateWord> candidateWords) {
        if (TextUtils.isEmpty(homeText)) {
            Logger.info("LocationCandidate", "getHomeAddressCandidateWord home text is empty.");
            return;
        }
        CandidateWord mainWord = new CandidateWord(homeText, 51);
        if (!TextUtils.isEmpty(homeName)) {
            List<CandidateWord> subWords = new ArrayList<>();
            subWords.add(new CandidateWord(homeName, 51));
            mainWord.setSubWords(subWords);
        }
        candidateWords.add(mainWord);
    }

    @Override
    public boolean isWordHandled(CandidateWord candidate) {
        return false;
    }

    @Override
    public boolean commitWord(CandidateWord candidate) {
        return false;
    }
}
