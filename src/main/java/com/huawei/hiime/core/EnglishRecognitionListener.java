/*
 * Receives English candidate strings, or null once the typed word becomes empty.
 */
package com.huawei.hiime.core;

import java.util.List;

public interface EnglishRecognitionListener {
    void onCandidateListUpdate(List<String> list);
}
