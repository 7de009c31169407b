/*
 * Maps input-method actions and candidate lists to seed IDs and sends each as a single count
 * through the shared report manager instance, keeping no state of its own.
 */
package com.huawei.hiime.util;

import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.report.HWReportManager;

import java.util.List;

public final class SeedUtil {
    /**
     * 上报一次seed打点.
     *
     * @param seedId seed点位ID
     */
    public static void reportSeed(int seedId) {
        HWReportManager.getInstance().reportCountEvent(seedId, 1);
    }

    /**
     * 将动作转换为相应的打点ID并上报
     *
     * @param action The action enum will report.
     */
    public static void reportSeedAction(int action) {
        // Each known action code maps to one seed ID, and several codes share one: 21, 22, 24 and
        // 51 all report 222, while any unlisted code reports nothing.
        switch (action) {
            case 52:
                reportSeed(204);
                break;
            case 1:
                reportSeed(202);
                break;
            case 21:
            case 22:
            case 24:
                reportSeed(222);
                break;
            case 7:
                reportSeed(210);
                break;
            case 36:
                reportSeed(206);
                break;
            case 39:
                reportSeed(212);
                break;
            case 46:
                reportSeed(208);
                break;
            case 47:
                reportSeed(214);
                break;
            case 48:
                reportSeed(216);
                break;
            case 49:
                reportSeed(218);
                break;
            case 50:
                reportSeed(220);
                break;
            case 51:
                reportSeed(222);
                break;
            default:
                break;
        }
    }

    /**
     * 根据候选词生成相应的打点
     *
     * @param candidateWords 候选词
     */
    public static void reportSeedCandidates(List<CandidateWord> candidateWords) {
        if (candidateWords.isEmpty()) {
            Logger.debug("SeedUtil", "candidateWords is null, ignore.");
            return;
        }
        // Seed 211 is reported at most once per call: the first candidate of type 39 triggers it
        // and the break skips the rest, so three such candidates still give one count.
        for (CandidateWord word : candidateWords) {
            if (word.getType() == 39) {
                reportSeed(211);
                break;
            }
        }
    }

}
