/*
 * Builds phone number candidates from the user profile results stored under the single key it
 * declares, using PhoneNumCandidate.getPhoneNumCandidates.
 */
package com.huawei.hiime.model.candidate.nlu.intention;

import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.model.candidate.PhoneNumCandidate;
import com.huawei.hiime.model.out.userprofile.UserProfileResult;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.SeedUtil;

import java.util.List;
import java.util.Map;

/**
 * 查询手机号码意图 处理类
 *
 */
public class QueryPhoneNumHandler extends UserProfileBaseHandler {
    private static final String TAG = "QueryPhoneNumHandler";

    @Override String[] getProfileKeys() {
        return new String[] {"CellphoneNumber"};
    }

    @Override List<CandidateWord> buildCandidates(ImeInfo imeInfo, Map<String, List<UserProfileResult>> resultMap) {
        Logger.infoWithCode(TAG, imeInfo.getCode(), "parse query phone num intention.");
        List<CandidateWord> candidateList = PhoneNumCandidate.getPhoneNumCandidates(
                resultMap.get("CellphoneNumber"));
        // A seed report with the fixed code 221 is sent only when at least one candidate exists;
        // an empty or null list is just logged and still returned to the caller.
        if (!EmptyUtil.isEmpty(candidateList)) {
            Logger.debugWithCode(TAG, imeInfo.getCode(), "getCandidates phone num size : " + candidateList.size());
            SeedUtil.reportSeed(221);
        } else {
            Logger.infoWithCode(TAG, imeInfo.getCode(), "getCandidates phone num is empty.");
        }
        return candidateList;
    }
}
