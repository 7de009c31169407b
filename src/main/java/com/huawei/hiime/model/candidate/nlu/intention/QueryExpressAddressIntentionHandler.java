/*
 * Supplies express delivery address candidates from user profile results, reading from the result
 * map the one key that getProfileKeys declares.
 */
package com.huawei.hiime.model.candidate.nlu.intention;

import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.model.candidate.AutoFillCandidate;
import com.huawei.hiime.model.out.userprofile.UserProfileResult;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 查询快递地址意图 处理类
 *
 */
public class QueryExpressAddressIntentionHandler extends UserProfileBaseHandler {
    private static final String TAG = "QueryExpressAddressIntentionHandler";

    @Override String[] getProfileKeys() {
        return new String[] {"ExpressAddress"};
    }

    @Override List<CandidateWord> buildCandidates(ImeInfo imeInfo, Map<String, List<UserProfileResult>> resultMap) {
        Logger.infoWithCode(TAG, imeInfo.getCode(), "parse query express address intention.");
        // Values from every result under the key are pooled in order, then splitExpressAddresses
        // fills candidateList from them; a missing or empty result list returns null rather than
        // an empty list.
        List<UserProfileResult> profileIterator = resultMap.get("ExpressAddress");
        if (EmptyUtil.isEmpty(profileIterator)) {
            Logger.infoWithCode(TAG, imeInfo.getCode(), "getCandidates express address is empty.");
            return null;
        }

        List<String> allList = new ArrayList<>();
        for (UserProfileResult result : profileIterator) {
            allList.addAll(result.getValue());
        }

        List<CandidateWord> candidateList = new ArrayList<>();
        AutoFillCandidate.splitExpressAddresses(allList, candidateList);

        Logger.debugWithCode(TAG, imeInfo.getCode(), "getCandidates express address size : " + candidateList.size());
        return candidateList;
    }
}
