/*
 * Offers the clipboard text as a type-2 candidate when input starts, unless the text is blank or
 * already ends the text before the cursor. When such a candidate is committed, the clipboard data
 * is marked as shown.
 */
package com.huawei.hiime.model.candidate;

import android.text.TextUtils;

import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.DefaultCandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.model.out.clipboard.ClipBoardWrapper;
import com.huawei.hiime.util.Logger;

import java.util.List;

/**
 * 分 类：方案候选词，剪切板候选词
 * 功 能：处理剪切板候选词
 */
public class ClipboardCandidate implements ICandidate {
    @Override
    public boolean collectCandidates(ImeInfo imeAllInfo, List<CandidateWord> candidateList,
        DefaultCandidateMgr.DefaultCandidateListener listener) {
        // Clipboard suggestions are made only at the start of input, and the same flag is passed
        // on to getClipData.
        if (!imeAllInfo.isInputStart()) {
            return false;
        }
        String clipboardContent = ClipBoardWrapper.getInstance().getClipData(imeAllInfo.isInputStart());
        // trim() makes content consisting only of whitespace count as empty.
        if ((null == clipboardContent) || TextUtils.isEmpty(clipboardContent.trim())) {
            Logger.debug("ClipboardCandidate", "clipboardContent is empty.");
            return false;
        }

        // 如果是文中的文字，就不推给用户了
        if (!TextUtils.isEmpty(imeAllInfo.getTextBeforeCursor())
            && imeAllInfo.getTextBeforeCursor().endsWith(clipboardContent)) {
            return false;
        }

        CandidateWord candidateWord = new CandidateWord(clipboardContent, 2);
        candidateList.add(candidateWord);
        return true;
    }

    @Override
    public void loadDefaultWords(DefaultCandidateWord candidateWord) {
    }

    @Override
    public boolean commitWord(CandidateWord candidateWord) {
        // Only type-2 words, the kind created above, are handled here; any other commit returns
        // false.
        if (2 != candidateWord.getType()) {
            return false;
        }

        // 标记剪切板内容已展示
        ClipBoardWrapper.getInstance().setClipDataShown(true);
        return true;
    }

    @Override
    public boolean isWordHandled(CandidateWord candidateWord) {
        return false;
    }
}
