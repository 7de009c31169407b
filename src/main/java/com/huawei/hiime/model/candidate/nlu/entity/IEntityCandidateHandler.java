/*
 * Common contract the factory returns: handle consumes the handler's entities and reports progress
 * through the listener.
 */
package com.huawei.hiime.model.candidate.nlu.entity;

import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.model.candidate.nlu.ICandidateListener;

public interface IEntityCandidateHandler {

    void handle(ImeInfo imeInfo, ICandidateListener nluListener);
}
