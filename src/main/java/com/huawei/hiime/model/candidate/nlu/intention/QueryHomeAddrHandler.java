/*
 * Produces home address candidates by passing the profile results stored under the key declared in
 * getProfileKeys to LocationCandidate.getHomeAddressCandidates.
 */
package com.huawei.hiime.model.candidate.nlu.intention;

import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.model.candidate.LocationCandidate;
import com.huawei.hiime.model.out.userprofile.UserProfileResult;
import com.huawei.hiime.util.Logger;

import java.util.List;
import java.util.Map;

/**
 * 查询家庭住址意图 处理类
 *
 */
public class QueryHomeAddrHandler extends UserProfileBaseHandler {
    private static final String TAG = "QueryHomeAddrHandler";

    @Override String[] getProfileKeys() {
        return new String[] {"HomeAddress"};
    }

    @Override List<CandidateWord> buildCandidates(ImeInfo imeInfo, Map<String, List<UserProfileResult>> resultMap) {
        Logger.infoWithCode(TAG, imeInfo.getCode(), "parse query home addr intention.");
        // The result of getHomeAddressCandidates is logged by size and returned with no further
        // filtering or emptiness check.
        List<CandidateWord> candidateList =
                LocationCandidate.getHomeAddressCandidates(resultMap.get("HomeAddress"));
        Logger.debugWithCode(TAG, imeInfo.getCode(), "getCandidates home addr size : " + candidateList.size());
        return candidateList;
    }
}
