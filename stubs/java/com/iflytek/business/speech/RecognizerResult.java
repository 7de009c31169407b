/*
 * Stand-in for com.iflytek.business.speech.RecognizerResult (outside code not served here): one
 * recognition result as the speech service's document (JSON words, as VoiceInputPopup reads it).
 */
package com.iflytek.business.speech;

public class RecognizerResult {
    /** the result as the speech service's document */
    public String mXmlDoc;

    public RecognizerResult(String xmlDoc) {
        mXmlDoc = xmlDoc;
    }
}
