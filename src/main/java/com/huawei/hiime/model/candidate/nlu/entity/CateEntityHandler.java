/*
 * Converts cate-type NLU entities into candidate words and passes them to the smart candidate
 * cache's hourly store under "cate". The listener, if any, is first told STATE_SMART with a null
 * list, so no words are delivered to it directly.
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

public class CateEntityHandler implements IEntityCandidateHandler {
    private List<BaseEntity> entities = null;

    public CateEntityHandler(List<BaseEntity> entities) {
        this.entities = entities;
    }

    @Override
    public void handle(ImeInfo imeInfo, ICandidateListener listener) {
        if (listener != null) {
            listener.onStateCandidates(CandidateWordPresenter.CandidateState.STATE_SMART, null);
        }

        List<CandidateWord> allEntity = new ArrayList<>();
        // Builds one candidate per entity from its original text, added through the shared
        // utility. entities and imeInfo must be non-null because both are dereferenced without
        // checks.
        for (BaseEntity entity : entities) {
            CandidateWordUtil.addCandidateWord(new CandidateWord(entity.getOriText()), allEntity);
        }

        Logger.debugWithCode("CateEntityHandler", imeInfo.getCode(), "put cate entity 2 cache : " + allEntity.size());
        SmartCandidateCache.cacheHourlyCandidates("cate", allEntity);
    }
}
