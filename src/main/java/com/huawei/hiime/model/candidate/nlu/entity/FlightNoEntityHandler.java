/*
 * Converts flight-number NLU entities into candidate words stored in the smart candidate cache's
 * hourly store under "flight". The listener only gets a STATE_SMART notice with a null word list.
 * It has the same shape as the movie and cate handlers, differing only in its key and log text.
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

public class FlightNoEntityHandler implements IEntityCandidateHandler {
    private List<BaseEntity> entities = null;

    public FlightNoEntityHandler(List<BaseEntity> entities) {
        this.entities = entities;
    }

    @Override
    public void handle(ImeInfo imeInfo, ICandidateListener listener) {
        if (listener != null) {
            listener.onStateCandidates(CandidateWordPresenter.CandidateState.STATE_SMART, null);
        }

        List<CandidateWord> allEntity = new ArrayList<>();
        // Requires a non-null entity list. Each entry contributes its original text as one
        // candidate, and zero entries still reach the cache call.
        for (BaseEntity entity : entities) {
            CandidateWordUtil.addCandidateWord(new CandidateWord(entity.getOriText()), allEntity);
        }

        Logger.debugWithCode("FlightNoEntityHandler", imeInfo.getCode(), "put flight no entity 2 cache : " + allEntity.size());
        SmartCandidateCache.cacheHourlyCandidates("flight", allEntity);
    }
}
