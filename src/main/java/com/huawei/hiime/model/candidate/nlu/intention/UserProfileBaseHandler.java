package com.huawei.hiime.model.candidate.nlu.intention;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.model.candidate.nlu.ICandidateListener;
import com.huawei.hiime.model.out.nlu.intention.Intention;
import com.huawei.hiime.model.out.userprofile.UserProfileDBHelper;
import com.huawei.hiime.model.out.userprofile.UserProfileResult;
import com.huawei.hiime.presenter.CandidateWordPresenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户画像类意图的处理基类：按子类给出的画像项查询用户画像，由子类把结果转为候选词
 */
public abstract class UserProfileBaseHandler implements IIntentionCandidateHandler {
    /**
     * 要查询的画像项，即用户画像表名
     *
     * @return 画像项列表
     */
    abstract String[] getProfileKeys();

    /**
     * 由查询结果构建候选词
     *
     * @param imeInfo 输入信息
     * @param resultMap 画像项到查询结果的映射，查询不到的项值为null
     * @return 候选词，可能为null
     */
    abstract List<CandidateWord> buildCandidates(ImeInfo imeInfo, Map<String, List<UserProfileResult>> resultMap);

    @Override
    public void handleIntention(ImeInfo imeInfo, Intention intention, ICandidateListener listener) {
        // Every key gets an entry, even when its query returns null, so subclasses can look up
        // each key they asked for.
        Map<String, List<UserProfileResult>> resultMap = new HashMap<>();
        for (String key : getProfileKeys()) {
            // Runs on the calling thread, with one database query per key.
            resultMap.put(key, UserProfileDBHelper.getInstance().queryUserInfo(ChocolateApp.getInstance(), key));
        }
        // A null result from buildCandidates is passed to the listener as it is.
        listener.onStateCandidates(CandidateWordPresenter.CandidateState.STATE_SMART,
            buildCandidates(imeInfo, resultMap));
    }

    @Override
    public void doQuery(CandidateWord word, ICandidateListener listener) {
        // 画像数据都在本地，没有远端查询
    }
}
