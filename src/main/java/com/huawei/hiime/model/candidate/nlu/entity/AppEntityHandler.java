/*
 * Turns app-type NLU entities into candidate words and stores them in the smart candidate cache
 * under the "app" key. It uses the typed cache call, not the hourly one that the movie, flight and
 * cate handlers use. The listener only gets a STATE_SMART notice with no words.
 */
package com.huawei.hiime.model.candidate.nlu.entity;

import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.model.candidate.nlu.ICandidateListener;
import com.huawei.hiime.model.out.nlu.entity.BaseEntity;
import com.huawei.hiime.model.storage.cache.SmartCandidateCache;
import com.huawei.hiime.presenter.CandidateWordPresenter;
import com.huawei.hiime.util.CandidateWordUtil;
import com.huawei.hiime.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class AppEntityHandler implements IEntityCandidateHandler {
    private List<BaseEntity> entities = null;

    public AppEntityHandler(List<BaseEntity> entities) {
        this.entities = entities;
    }

    @Override
    public void handle(ImeInfo imeInfo, ICandidateListener listener) {
        if (listener != null) {
            listener.onStateCandidates(CandidateWordPresenter.CandidateState.STATE_SMART, null);
        }

        List<CandidateWord> allEntity = new ArrayList<>();
        // Each entity's original text becomes one candidate. The list must be non-null, and an
        // empty list still reaches the cache call with zero words.
        for (BaseEntity entity : entities) {
            CandidateWordUtil.addCandidateWord(new CandidateWord(entity.getOriText()), allEntity);
        }

        Logger.debugWithCode("AppEntityHandler", imeInfo.getCode(), "put app entity 2 cache : " + allEntity.size());
        SmartCandidateCache.cacheTypedCandidates("app", allEntity);
    }
}
