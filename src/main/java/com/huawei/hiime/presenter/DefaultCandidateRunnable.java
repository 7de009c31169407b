package com.huawei.hiime.presenter;

import com.huawei.hiime.ime.task.BaseRunnable;
import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.model.candidate.DefaultCandidateMgr;
import com.huawei.hiime.model.candidate.ICandidateMgrListener;
import com.huawei.hiime.util.Logger;

/**
 * 默认候选词异步
 */
public class DefaultCandidateRunnable extends BaseRunnable {
    private int inputType;
    private ImeInfo imeInfo;
    private ICandidateMgrListener listener;

    /**
     * Fields are never assigned here, so run passes 0, null and null unless set elsewhere.
     */
    protected DefaultCandidateRunnable() {
        super(0);
    }

    @Override
    public void run() {
        Logger.infoWithCode("DefaultCandidateRunnable", taskId,"default candidate run.");
        DefaultCandidateMgr.getInstance().getCandidates(inputType, imeInfo, listener);
    }

}
