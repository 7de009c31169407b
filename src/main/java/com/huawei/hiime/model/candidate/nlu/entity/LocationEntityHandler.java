/*
 * Splits NLU location entities by type into restaurant and scenic candidate lists and stores each
 * in the hourly smart candidate cache under its own key. The listener is first told STATE_SMART
 * with no words, and both cache calls happen on every run, even when a list is empty.
 */
package com.huawei.hiime.model.candidate.nlu.entity;

import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.model.candidate.nlu.ICandidateListener;
import com.huawei.hiime.model.out.nlu.entity.LocationEntity;
import com.huawei.hiime.model.storage.cache.SmartCandidateCache;
import com.huawei.hiime.presenter.CandidateWordPresenter;
import com.huawei.hiime.util.CandidateWordUtil;
import com.huawei.hiime.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class LocationEntityHandler implements IEntityCandidateHandler {
    private List<LocationEntity> locationEntities = null;
    public LocationEntityHandler(List<LocationEntity> locationEntities) {
        this.locationEntities = locationEntities;
    }

    @Override
    public void handle(ImeInfo imeInfo, ICandidateListener listener) {
        if (listener != null) {
            listener.onStateCandidates(CandidateWordPresenter.CandidateState.STATE_SMART, null);
        }

        List<CandidateWord> restaurantEntities = new ArrayList<>();
        List<CandidateWord> scenicEntities = new ArrayList<>();
        for (LocationEntity entity : locationEntities) {
            // String.contains tests whether the type is a substring of the literal, so "B", "nsp"
            // or "" also match. A type matching both literals, such as "nsp", lands in restaurants
            // because this branch is tested first, and a null type throws.
            if ("nspBA".contains(entity.getType())) {
                CandidateWordUtil.addCandidateWord(new CandidateWord(entity.getOriText()), restaurantEntities);
            } else if ("nspHA".contains(entity.getType())) {
                CandidateWordUtil.addCandidateWord(new CandidateWord(entity.getOriText()), scenicEntities);
            }
        }

        Logger.debugWithCode("LocationEntityHandler", imeInfo.getCode(), "put restaurant entity 2 cache : " + restaurantEntities.size());
        SmartCandidateCache.cacheHourlyCandidates("restaurant", restaurantEntities);
        Logger.debugWithCode("LocationEntityHandler", imeInfo.getCode(), "put scenic entity 2 cache : " + scenicEntities.size());
        SmartCandidateCache.cacheHourlyCandidates("scenic", scenicEntities);
    }
}
