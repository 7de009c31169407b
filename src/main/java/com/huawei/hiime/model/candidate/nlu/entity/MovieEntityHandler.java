/*
 * Converts movie NLU entities into candidate words held in the hourly smart candidate cache under
 * "movie". The listener receives only a STATE_SMART signal with a null list.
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

public class MovieEntityHandler implements IEntityCandidateHandler {
    private List<BaseEntity> entities = null;

    public MovieEntityHandler(List<BaseEntity> entities) {
        this.entities = entities;
    }

    @Override
    public void handle(ImeInfo imeInfo, ICandidateListener listener) {
        if (listener != null) {
            listener.onStateCandidates(CandidateWordPresenter.CandidateState.STATE_SMART, null);
        }

        List<CandidateWord> allEntity = new ArrayList<>();
        // The entity list must be non-null. Each entity's original text becomes one candidate
        // through the shared add utility, and an empty list still reaches the cache call.
        for (BaseEntity entity : entities) {
            CandidateWordUtil.addCandidateWord(new CandidateWord(entity.getOriText()), allEntity);
        }

        Logger.debugWithCode("MovieEntityHandler", imeInfo.getCode(), "put movie entity 2 cache : " + allEntity.size());
        SmartCandidateCache.cacheHourlyCandidates("movie", allEntity);
    }
}
