/*
 * Turns suggestions that a whitelisted app places in its editor extras into candidates. The list
 * is read from the "suggestions" string array in EditorInfo.extras and is accepted only as a
 * whole. Smart input must be on, no text may be selected, the list may hold at most five entries,
 * and none may be empty or longer than 20 characters.
 */
package com.huawei.hiime.model.candidate;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.DefaultCandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.SmartUtils;

import java.util.ArrayList;
import java.util.List;

public class OpenCandidate implements ICandidate {
    @Override
    public void loadDefaultWords(DefaultCandidateWord wordes) {

    }

    @Override
    public boolean collectCandidates(ImeInfo info, List<CandidateWord> candidates, DefaultCandidateMgr.DefaultCandidateListener listener) {
        if (!info.isSmartEnabled()) {
            return false;
        }
        if (!TextUtils.isEmpty(info.getSelectedText())) {
            return false;
        }
        if (info.getEditorInfo() == null) {
            return false;
        }
        Bundle extras = info.getEditorInfo().extras;
        if (extras == null) {
            return false;
        }

        if (!SmartUtils.isInWhitelist(info.getEditorInfo().packageName)) {
            return false;
        }

        ArrayList<String> contents = extras.getStringArrayList("suggestions");
        // A null or empty list is refused outright, and so is a list of six or more entries.
        if (EmptyUtil.isEmpty(contents) || 5 < contents.size()) {
            return false;
        }

        List<CandidateWord> words = new ArrayList<>();
        // Words are gathered in a separate list so that a later bad entry discards the whole
        // batch. Example: ["ok", "", "yes"] adds nothing, because the empty second entry returns
        // before addAll.
        for (String content : contents) {
            if (TextUtils.isEmpty(content)) {
                return false;
            }
            // The exclude check comes before the length check, so an excluded entry of any length
            // is skipped instead of refusing the batch.
            if (SmartUtils.matchesExclude(content)) {
                Logger.info("OpenCandidate", "is Sensitive word.");
                continue;
            }
            if (20 < content.length()) {
                return false;
            }
            words.add(new CandidateWord(content));
        }
        candidates.addAll(words);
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
