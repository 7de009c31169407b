/*
 * Network-backed engine that forwards each request to NetworkManager and turns the server's reply
 * into listener callbacks. Predictions go through a Retrofit callback. Full-keyboard and nine-key
 * lookups go through NetworkManager.ResposeBean, whose getBean casts the reply to PinyinBean and
 * builds RecognitionWord lists from the parallel hanzi, indices and scores lists. Results reach
 * listeners only when the reply's ret is 0, and init and release hold no state.
 */
package com.huawei.hiime.core;

import com.huawei.hiime.core.bean.RecognitionWord;
import com.huawei.hiime.core.cloud.NetworkManager;
import com.huawei.hiime.core.cloud.PinyinBean;
import com.huawei.hiime.core.cloud.PredictionBean;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.util.Logger;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class CloudCore extends Core {



    @Override
    void init() {
    }

    @Override
    void release() {

    }

    @Override
    void requestPrediction(String fakeComposingText, final PredictionListener listener) {
        // Only a non-null body with ret 0 reaches onPredictionsUpdated. Any other response leaves
        // the listener untouched, while a transport failure clears the predictions.
        NetworkManager.getPrediction(fakeComposingText, new Callback<PredictionBean>() {
            @Override
            public void onResponse(Call<PredictionBean> call, Response<PredictionBean> response) {
                if (response.body() != null) {

                    if (response.body().getRet() == 0) {
                        List<String> predictions;
                        predictions = new ArrayList<>();
                        predictions = response.body().getPrediction();
                        listener.onPredictionsUpdated(predictions);
                    }
                }
            }

            @Override
            public void onFailure(Call<PredictionBean> call, Throwable t) {
                listener.onPredictionCleared();
            }
        });
    }

    @Override
    void recognizeQwerty(final String fakeComposingText, String pinyinId, final QwertyCoreListener qwertyListener) {
        Logger.debug("CloudCore","fakeComposingText="+fakeComposingText);
        // The typed text is shown at once so the composition does not wait on the network; the
        // server's pinyin replaces it when the reply arrives.
        if (qwertyListener != null) {
            qwertyListener.onComposingTextUpdate(fakeComposingText);
        }

        // Stays empty when fuzzy pinyin is off or the bitmask is 0, so the server then gets no
        // fuzzy options.
        String fuzzyOptions = "";

        //list_set 模糊音选项
        Settings settings = Settings.getInstance();

        if (settings.isFuzzyPinyinSwitch()) {
            //把整数数字转换成二进制转换成表索引（十进制）
            int fuzzyMode = settings.getFuzzySetNum();

            Logger.debug("CloudCore","fuzzyMode="+fuzzyMode);

            // Each set bit becomes its 1-based position, comma-separated. A mask of 5 (binary 101)
            // gives "1,3": bit 0 and bit 2 are set, and the loop ends once the shifted mask
            // reaches 0. A negative mask never enters the loop.
            for (int i = 0; fuzzyMode >> i > 0; i++) {
                if ((fuzzyMode & (int) Math.pow(2, i)) != 0) {
                    if (fuzzyOptions.length() == 0) {
                        fuzzyOptions = "" + (i + 1);
                    } else {
                        fuzzyOptions = fuzzyOptions + "," + (i + 1);
                    }
                }
            }
        }

        Logger.debug("CloudCore","fuzzyOptions="+fuzzyOptions);



        NetworkManager.getHanziByHzPy(fakeComposingText, pinyinId, fuzzyOptions, new NetworkManager.ResposeBean() {
            @Override
            public void getBean(Object obj) {
                PinyinBean response = (PinyinBean) obj;
                handleBean(response);
            }

            public void handleBean(PinyinBean response) {
                if (response != null && response.getRet() == 0) {
                    List<RecognitionWord> wordlist;
                    List<String> hanzi = response.getHanzi();
                    List<Integer> indices = response.getIndices();
                    List<Double> scores = response.getScores();
                    String pinyin = response.getPinyin();
                    wordlist = new ArrayList<RecognitionWord>();
                    // hanzi, indices and scores are read as parallel lists, so indices and scores
                    // must be at least as long as hanzi.
                    for (int i = 0; i < hanzi.size(); i++) {
                        wordlist.add(new RecognitionWord(hanzi.get(i), indices.get(i), scores.get(i)));
                    }
                    // With no matches, the raw typed text becomes the single candidate, with its
                    // length as index and a fixed score of 0.9, so the candidate bar still shows
                    // something.
                    if (hanzi.size() == 0) {
                        String composingText = fakeComposingText;
                        wordlist.add(new RecognitionWord(composingText, composingText.length(), 0.9));
                    }
                    if (null != qwertyListener) {
                        qwertyListener.onCandidateListUpdate(wordlist);
                        Logger.debug("CloudCore","fakeComposingText="+fakeComposingText);

                        // A trailing apostrophe is dropped before display, so "ni'hao'" is shown
                        // as "ni'hao".
                        String temppinyin = pinyin;
                        if (temppinyin != null && temppinyin.endsWith("'")) {
                            temppinyin = temppinyin.substring(0, temppinyin.length() - 1);
                        }
                        qwertyListener.onComposingTextUpdate(temppinyin);
                    }
                }
            }
        });

    }

    @Override
    void recognizeNineKey(String numstring, String pinyinIds, String selectedWord, final NineKeyCoreListener nineKeyListener) {
        // Only logged here; unlike the full-keyboard path, the nine-key reply gets no fallback
        // candidate when hanzi is empty.
        final String fakeComposingText = selectedWord + numstring;
        Logger.debug("CloudCore","fakeComposingText="+fakeComposingText);
        NetworkManager.query9key(numstring, pinyinIds, selectedWord, new NetworkManager.ResposeBean() {
            @Override
            public void getBean(Object obj) {
                PinyinBean response = (PinyinBean) obj;
                handleBean(response);
            }

            public void handleBean(PinyinBean response) {
                if (response != null) {
                    if (response.getRet() == 0) {
                        List<RecognitionWord> wordlist;
                        List<String> hanzi = response.getHanzi();
                        List<Integer> indices = response.getIndices();
                        String pinyin = response.getPinyin();
                        List<String> choices = response.getChoices(); //引导符
                        List<Double> scores = response.getScores();
                        wordlist = new ArrayList<RecognitionWord>();
                        for (int i = 0; i < hanzi.size(); i++) {
                            wordlist.add(new RecognitionWord(hanzi.get(i), indices.get(i), scores.get(i)));
                        }

                        if (null != nineKeyListener) {
                            // Listener order is candidates, then the trimmed pinyin, then the
                            // choice list exactly as the server returned it.
                            nineKeyListener.onCandidates(wordlist);
                            Logger.debug("CloudCore","fakeComposingText="+fakeComposingText);

                            String temppinyin = pinyin;
                            if (temppinyin != null && temppinyin.endsWith("'")) {
                                temppinyin = temppinyin.substring(0, temppinyin.length() - 1);
                            }
                            nineKeyListener.onPinyin(temppinyin);
                            nineKeyListener.onChoices(choices);
                        }
                    }
                }
            }
        });
    }
}
