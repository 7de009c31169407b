/*
 * Fallback handler that answers every intention at once with a null candidate list, using the same
 * STATE_SMART state as the other handlers, and ignores remote queries.
 */
package com.huawei.hiime.model.candidate.nlu.intention;

import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.model.candidate.nlu.ICandidateListener;
import com.huawei.hiime.model.out.nlu.intention.Intention;
import com.huawei.hiime.presenter.CandidateWordPresenter;

public class DefaultIntentionHandler implements IIntentionCandidateHandler
{
    @Override
    public void handleIntention(ImeInfo imeInfo, Intention intention, ICandidateListener listener)
    {
        listener.onStateCandidates(CandidateWordPresenter.CandidateState.STATE_SMART, null);
    }

    /**
     * Makes no listener call, so a remote query on this handler produces no response.
     */
    @Override
    public void doQuery(CandidateWord word, ICandidateListener listener)
    {

    }
}
