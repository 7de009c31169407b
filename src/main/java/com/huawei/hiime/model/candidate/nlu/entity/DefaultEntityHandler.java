/*
 * Fallback handler for domains the factory does not recognise: it logs the input code and, when a
 * listener is given, reports STATE_SMART with no words. imeInfo must be non-null because its code
 * is read for the log.
 */
package com.huawei.hiime.model.candidate.nlu.entity;

import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.model.candidate.nlu.ICandidateListener;
import com.huawei.hiime.presenter.CandidateWordPresenter;
import com.huawei.hiime.util.Logger;

public class DefaultEntityHandler implements IEntityCandidateHandler {
    @Override
    public void handle(ImeInfo imeInfo, ICandidateListener listener) {
        Logger.infoWithCode("DefaultEntityHandler", imeInfo.getCode(), "default entity handler in ...");
        if (listener != null) {
            listener.onStateCandidates(CandidateWordPresenter.CandidateState.STATE_SMART, null);
        }
    }
}
