/*
 * Holds the English word being typed and, on every change, asks LocalCore.recognizeEng for
 * candidates, which it hands to the registered listener. State is one shared composing string, so
 * appendChar, deleteChar and reset act on the same word for every caller of the singleton.
 */
package com.huawei.hiime.core;

import java.util.List;

public class EnglishRecognitionWrapper {
    private static transient EnglishRecognitionWrapper instance;
    LocalCore localCore;
    private EnglishRecognitionListener listener;
    private String composingText;

    private EnglishRecognitionWrapper() {
        localCore = LocalCore.getInstance();
        composingText = "";
    }

    public static synchronized EnglishRecognitionWrapper getInstance() {
        if (instance == null) {
            synchronized (EnglishRecognitionWrapper.class) {
                if (instance == null) {
                    instance = new EnglishRecognitionWrapper();
                }
            }
        }
        return instance;
    }


    public void setListener(EnglishRecognitionListener listener){
        this.listener = listener;
    }

    private void updateCandidates(String input){
        List<String> candidates = localCore.recognizeEng(input);
        if(this.listener != null){
            this.listener.onCandidateListUpdate(candidates);
        }
    }

    public void appendChar(char ch){
        composingText = composingText + ch;
        updateCandidates(composingText);
    }

    public String getComposingText(){
        return composingText;
    }

    /**
     * Deleting the last character sends null instead of querying the engine with an empty string;
     * deleting from an empty word does nothing.
     */
    public void deleteChar(){
        if (composingText.length() > 0){
            composingText = composingText.substring(0,composingText.length()-1);
            if (composingText.length() > 0){
                updateCandidates(composingText);
            }else {
                if (this.listener != null){
                    this.listener.onCandidateListUpdate(null);
                }
            }
        }
    }

    /**
     * Also drops the listener, so refresh and later updates reach no one until setListener is
     * called again.
     */
    public void reset(){
        composingText = "";
        listener = null;
    }

    public void refresh(){
        if (this.listener == null){
            return ;
        }
        updateCandidates(composingText);
    }
}
