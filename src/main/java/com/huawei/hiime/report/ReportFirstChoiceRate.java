package com.huawei.hiime.report;

import java.util.HashMap;
import java.util.Map;

/**
 * ReportFirstChoiceRate 首选率数据统计
 */
public class ReportFirstChoiceRate {
    /**
     * Tracks whether the first candidate was chosen and counts choices per key event and keyboard
     * type until reportCounts flushes them.
     */
    private static volatile ReportFirstChoiceRate instance;

    private FirstCandidate currentCandidate;

    private boolean candidatePending;

    private boolean choiceMade;

    private HashMap<FirstCandidate, Integer> candidateCounts = new HashMap<FirstCandidate, Integer>();

    public ReportFirstChoiceRate() {
        candidatePending = false;
        choiceMade = false;
    }

    /**
     * The constructor is public, so other instances can still exist besides this shared one.
     */
    public static synchronized ReportFirstChoiceRate getInstance() {
        if (instance == null) {
            instance = new ReportFirstChoiceRate();
        }
        return instance;
    }

    public boolean getChoiceMade() {
        return choiceMade;
    }

    public void setChoiceMade(boolean choiceMade) {
        this.choiceMade = choiceMade;
    }

    public void setCandidatePending(boolean candidatePending) {
        this.candidatePending = candidatePending;
    }

    /**
     * With no current candidate, the choice starts a pending sequence and is counted; while
     * pending each further choice is counted; otherwise the current candidate is cleared without
     * counting.
     */
    public void recordChoice(int keyEventId, int keyboardType) {
        choiceMade = true;
        if (currentCandidate != null) {
            if (candidatePending) {
                countChoice(keyEventId, keyboardType);
            } else {
                currentCandidate = null;
            }
        } else {
            candidatePending = true;
            countChoice(keyEventId, keyboardType);
        }
    }

    /**
     * Counts start at 1 for a new key; e.g. three choices with the same ids store 3.
     */
    private void countChoice(int keyEventId, int keyboardType) {
        currentCandidate = new FirstCandidate(keyEventId, keyboardType);
        int count;
        if (candidateCounts.get(currentCandidate) == null) {
            count = 0;
        } else {
            count = candidateCounts.get(currentCandidate);
        }
        candidateCounts.put(currentCandidate, ++count);
    }

    /**
     * Each pair is sent once and the map is then cleared, so counts are never reported twice.
     */
    public void reportCounts() {
        if (!candidateCounts.isEmpty()) {
            for (Map.Entry<FirstCandidate, Integer> entry : candidateCounts.entrySet()) {
                HWReportManager.getInstance()
                    .reportEventByKeyboard(entry.getKey().getKeyEventId(),
                        entry.getKey().getKeyboardType(), entry.getValue());
            }
            candidateCounts.clear();
        }
    }

    class FirstCandidate {
        int keyEventId;

        int keyboardType;

        FirstCandidate(int keyEventId, int keyboardType) {
            this.keyEventId = keyEventId;
            this.keyboardType = keyboardType;
        }

        public int getKeyEventId() {
            return keyEventId;
        }

        public int getKeyboardType() {
            return keyboardType;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            FirstCandidate candidate = (FirstCandidate) o;
            return keyEventId == candidate.keyEventId && keyboardType == candidate.keyboardType;
        }

        @Override
        public int hashCode() {
            // Only the two ids take part in equality, so the same pair always hits the same map
            // entry.
            return 31 * keyEventId + keyboardType;
        }
    }
}
