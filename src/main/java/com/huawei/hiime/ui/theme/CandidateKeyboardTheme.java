/*
 * Stores the drawable resource ids for the candidate keyboard's expand and delete icons. The
 * fields stay 0 until build is called.
 */
package com.huawei.hiime.ui.theme;

import com.huawei.hiime.R;

/**
 * 候选键盘属性
 */
public class CandidateKeyboardTheme {

    /** 单个候选词展开 */
    private int singleCandidatesIcon;

    /** 全部候选词展开 */
    private int totalCandidatesIcon;

    /** 删除键图标 */
    private int deleteIcon;

    /**
     * build all property
     */
    public void build() {
        // Only resource ids are stored, and callers load the drawables themselves.
        deleteIcon = R.drawable.ic_delete_t1;
        singleCandidatesIcon = R.drawable.ic_single_candidates;
        totalCandidatesIcon = R.drawable.ic_total_candidates;
    }

    public int getSingleCandidatesIcon() {
        return singleCandidatesIcon;
    }

    public int getTotalCandidatesIcon() {
        return totalCandidatesIcon;
    }

}
