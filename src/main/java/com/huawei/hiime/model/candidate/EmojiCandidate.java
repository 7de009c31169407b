/*
 * Suggests one emoji from the end of the text before the cursor. The last line's final ten
 * characters go to EmojiManager, and a hit is placed near the front of the shared list. The class
 * never stops the candidate chain and ignores default words and commits.
 */
package com.huawei.hiime.model.candidate;

import android.text.TextUtils;

import com.huawei.hiime.manager.EmojiManager;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.DefaultCandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.TextUtil;

import java.util.List;
import java.util.Map;

public class EmojiCandidate implements ICandidate {
    /**
     * 依据光标前文本匹配emoji并加入候选
     */
    @Override
    public boolean collectCandidates(
        ImeInfo imeInfo, List<CandidateWord> wordCollector, DefaultCandidateMgr.DefaultCandidateListener listener) {
        String psb = imeInfo.getTextBeforeCursor();
        psb = TextUtil.getLastLine(psb);
        if (TextUtils.isEmpty(psb)) {
            Logger.info("EmojiCandidate", "text before cursor is empty or have no here.");
            return false;
        }

        String subpsb = TextUtil.getLastChars(psb, 10);
        String find = EmojiManager.getInstance().findEmoji(subpsb);
        if (TextUtils.isEmpty(find)) {
            return false;
        }
        Map<String, String> emojiMap = EmojiManager.getInstance().getEmojiMap();
        // A match that is absent from the emoji map adds nothing. The map value becomes the
        // override text and the matched string is set as the text.
        if (emojiMap.containsKey(find)) {
            CandidateWord word = new CandidateWord();
            word.setText(find);
            word.setSelected(true);
            word.setOverrideText(emojiMap.get(find));
            word.setType(39);

            // 列表非空时插入第二位，首位保留给已有候选
            if (wordCollector.isEmpty()) {
                wordCollector.add(word);
            } else {
                wordCollector.add(1, word);
            }
        }

        // Returns false even after adding, so later types still run and can push the emoji further
        // down.
        return false;
    }

    @Override
    public void loadDefaultWords(DefaultCandidateWord words) {
    }

    @Override
    public boolean isWordHandled(CandidateWord word) {
        return false;
    }

    @Override
    public boolean commitWord(CandidateWord word) {
        return false;
    }
}
