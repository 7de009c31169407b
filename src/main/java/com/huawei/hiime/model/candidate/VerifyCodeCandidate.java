/*
 * Offers cached verification codes as the first candidates when input has just started in an empty
 * editor, and drops a code from the cache once it is handled. Each guard that blocks the codes
 * leaves the list untouched and reports whether it already holds candidates, so words from other
 * providers still count.
 */
package com.huawei.hiime.model.candidate;

import android.text.TextUtils;

import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.DefaultCandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.model.storage.cache.SmartCandidateCache;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.util.EditViewUtil;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.Logger;

import java.util.List;

public class VerifyCodeCandidate implements ICandidate {
    @Override
    public boolean collectCandidates(ImeInfo info, List<CandidateWord> list,
        DefaultCandidateMgr.DefaultCandidateListener listener) {
        // Codes are offered only at the start of input; in any other state the list is left as it
        // came in.
        if (!info.isInputStart()) {
            Logger.debug("VerifyCodeCandidate",
                "get verify code candidate word is start : " + info.isInputStart());
            return !EmptyUtil.isEmpty(list);
        }

        if (!Settings.getInstance().isVerificationCodeAutomaticFilling()) {
            Logger.debug("VerifyCodeCandidate", "verify code automatic filling is closed, ignore.");
            return !EmptyUtil.isEmpty(list);
        }

        if (!TextUtils.isEmpty(info.getInputText())) { // 正文中有字，不显示验证码候选字
            return !EmptyUtil.isEmpty(list);
        }

        // Codes are read from the shared cache under the "verificationCode" type, the same bucket
        // isWordHandled removes from.
        List<CandidateWord> verifyCodes = SmartCandidateCache.getTypedCandidates("verificationCode");
        if (EmptyUtil.isEmpty(verifyCodes)) {
            Logger.debug("VerifyCodeCandidate", "verify code cache is empty.");
            return !EmptyUtil.isEmpty(list);
        }

        if (EditViewUtil.isUnsupportedEditView(info.getEditorInfo())) {
            return !EmptyUtil.isEmpty(list);
        }

        // Inserting at index 0 places every code ahead of the candidates other providers added.
        list.addAll(0, verifyCodes);
        Logger.info("VerifyCodeCandidate", "show useful verify code");
        return true;
    }

    @Override
    public void loadDefaultWords(DefaultCandidateWord result) {
    }

    @Override
    public boolean isWordHandled(CandidateWord candidateWord) {
        // Only type-1 words are taken as handled; any other type returns false and leaves the
        // cache as it is.
        if (1 != candidateWord.getType()) {
            return false;
        }
        // Removing the code from the cache keeps it from being offered again at the next input
        // start.
        SmartCandidateCache.removeTypedCandidate("verificationCode", candidateWord);
        return true;
    }

    @Override
    public boolean commitWord(CandidateWord candidateWord) {
        return false;
    }
}
