/*
 * Builds verification-code candidates with a readable description and, unlike the other entity
 * handlers, delivers them to the listener. When automatic filling is off in settings, it only
 * signals STATE_SMART and stops. Otherwise it caches the new words under "verificationCode" and
 * reads that key back. It reports a seed event when the read is non-empty and passes the read list
 * to the listener with STATE_IDLE.
 */
package com.huawei.hiime.model.candidate.nlu.entity;

import android.text.TextUtils;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.R;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.model.candidate.nlu.ICandidateListener;
import com.huawei.hiime.model.out.contentsensor.DialogText;
import com.huawei.hiime.model.out.nlu.entity.VerificationCodeEntity;
import com.huawei.hiime.model.storage.cache.SmartCandidateCache;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.presenter.CandidateWordPresenter;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.SeedUtil;

import java.util.ArrayList;
import java.util.List;

public class VerificationCodeEntityHandler implements IEntityCandidateHandler {
    /**
     * Source dialogue; its number is the fallback description prefix when an entity has no
     * supplier.
     */
    private DialogText.Dialogue dialogue;
    private List<VerificationCodeEntity> entities = null;

    public VerificationCodeEntityHandler(DialogText.Dialogue dialogue, List<VerificationCodeEntity> entities) {
        this.dialogue = dialogue;
        this.entities = entities;
    }

    @Override
    public void handle(ImeInfo imeInfo, ICandidateListener nluListener) {
        // Checked first, so a disabled setting leaves the cache untouched.
        if (!Settings.getInstance().isVerificationCodeAutomaticFilling()) {
            Logger.debugWithCode("VerificationCodeEntityHandler", imeInfo.getCode(), "verify code automatic filling is closed, ignore.");
            if (nluListener != null) {
                nluListener.onStateCandidates(CandidateWordPresenter.CandidateState.STATE_SMART, null);
            }
            return;
        }

        List<CandidateWord> verifyCodeEntities = new ArrayList<>();
        for (VerificationCodeEntity entity : entities) {
            CandidateWord word = new CandidateWord(entity.getOriText(), 1);
            StringBuilder description = new StringBuilder();
            //Set supplier info. if exist.
            if (!TextUtils.isEmpty(entity.getSupplier())) {
                description.append(entity.getSupplier());
            } else if (!TextUtils.isEmpty(dialogue.getNumber())) {
                description.append(dialogue.getNumber().replaceAll(" ", ""));
            }
            // The separator is appended only when a prefix was written, so a missing prefix adds
            // no leading space.
            if (!TextUtils.isEmpty(description)) {
                description.append(" ");
            }
            // Falls back to the localized verify-code string when the entity gives no type, so a
            // missing type still gets a label. For example, supplier "Bank" with no type yields
            // "Bank " followed by that string.
            if (!TextUtils.isEmpty(entity.getType())) {
                description.append(entity.getType());
            } else {
                description.append(ChocolateApp.getInstance().getString(R.string.smart_word_verify_code));
            }
            word.setDescription(description.toString());
            word.setTimestamp(System.currentTimeMillis());
            verifyCodeEntities.add(word);
        }

        Logger.debugWithCode("VerificationCodeEntityHandler", imeInfo.getCode(), "put verification code entity 2 cache : " + verifyCodeEntities.size());
        SmartCandidateCache.cacheTypedCandidates("verificationCode", verifyCodeEntities);

        // The listener gets whatever the cache returns for this key, not the local list built
        // above.
        List<CandidateWord> smartWords = SmartCandidateCache.getTypedCandidates("verificationCode");
        if (EmptyUtil.isNotEmpty(smartWords)) {
            SeedUtil.reportSeed(201);
        }
        if (nluListener != null) {
            nluListener.onStateCandidates(CandidateWordPresenter.CandidateState.STATE_IDLE, smartWords);
        }
    }
}
