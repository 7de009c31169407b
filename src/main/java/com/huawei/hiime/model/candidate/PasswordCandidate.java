/*
 * Supplies the password default words loaded from DefaultCandidateWord as candidates of type 33.
 * loadDefaultWords must run first; until then password is null and nothing is offered.
 */
package com.huawei.hiime.model.candidate;

import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.DefaultCandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.util.EmptyUtil;

import java.util.List;

public class PasswordCandidate implements ICandidate {
    private DefaultCandidateWord.BaseDefaultCandidateWord password = null;

    @Override
    public void loadDefaultWords(DefaultCandidateWord wordes) {
        password = wordes.getPassword();
    }

    @Override
    public boolean collectCandidates(ImeInfo info, List<CandidateWord> candidates, DefaultCandidateMgr.DefaultCandidateListener listener) {
        // Returns true on every path, even when no words are loaded or the list is empty.
        if (password == null) {
            return true;
        }
        List<String> words = password.getDefaultWords();
        if (EmptyUtil.isEmpty(words)) {
            return true;
        }
        for (String word : words) {
            candidates.add(new CandidateWord(word, 33));
        }
        return true;
    }

    @Override
    public boolean isWordHandled(CandidateWord candidate) {
        return false;
    }

    @Override
    public boolean commitWord(CandidateWord candidate) {
        return false;
    }
}
