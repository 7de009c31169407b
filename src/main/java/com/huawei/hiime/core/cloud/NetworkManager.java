package com.huawei.hiime.core.cloud;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.hiime.core.NineKeyRecognitionListener;
import com.huawei.hiime.core.QwertyRecognitionListener;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.mvvm.api.HttpConfig;
import com.huawei.hiime.util.Logger;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 云输入网络请求：拼音转汉字、九键查询、联想预测和云候选
 */
public class NetworkManager {
    private static final String TAG = "NetworkManager";

    /**
     * 云输入接口
     */
    interface CloudInputApi {
        @GET("cloudinput/qwerty")
        Call<PinyinBean> getHanziByHzPy(@Query("pinyin") String pinyin, @Query("pinyinId") String pinyinId,
            @Query("fuzzy") String fuzzyOptions);

        @GET("cloudinput/ninekey")
        Call<PinyinBean> query9key(@Query("numbers") String numbers, @Query("pinyinId") String pinyinId,
            @Query("prefix") String selectedWord);

        @GET("cloudinput/predict")
        Call<PredictionBean> getPrediction(@Query("text") String text);
    }

    /**
     * 请求结果回调
     */
    public interface ResposeBean {
        void getBean(Object obj);
    }

    /**
     * volatile is needed for the double-checked locking in getApi, so other threads never see a
     * half-built instance.
     */
    private static volatile CloudInputApi api;

    /**
     * 云候选请求序号，只有最新一次请求的结果才有效
     */
    private static int cloudRequestSeq = 0;

    /**
     * volatile because it is set in callbacks on the main thread and read through
     * isCloudResultValid from any thread.
     */
    private static volatile boolean cloudResultValid = false;

    private NetworkManager() {
    }

    private static CloudInputApi getApi() {
        if (api == null) {
            synchronized (NetworkManager.class) {
                if (api == null) {
                    // The base URL is read only once; later changes in HttpConfig do not reach the
                    // instance already built.
                    api = new Retrofit.Builder()
                        .baseUrl(HttpConfig.getBigDataBaseUrl())
                        .addConverterFactory(GsonConverterFactory.create())
                        // 结果在主线程交给监听者，监听者会刷新候选栏
                        .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                        .build()
                        .create(CloudInputApi.class);
                }
            }
        }
        return api;
    }

    public static void getPrediction(String text, Callback<PredictionBean> callback) {
        getApi().getPrediction(text).enqueue(callback);
    }

    public static void getHanziByHzPy(String pinyin, String pinyinId, String fuzzyOptions, ResposeBean bean) {
        // Plain requests have no sequence check, so every answer is delivered, even one for
        // outdated input.
        getApi().getHanziByHzPy(pinyin, pinyinId, fuzzyOptions).enqueue(new BeanCallback(bean));
    }

    /**
     * Retrofit leaves out a query parameter whose value is null.
     */
    public static void query9key(String numbers, String pinyinId, String selectedWord, ResposeBean bean) {
        getApi().query9key(numbers, pinyinId, selectedWord).enqueue(new BeanCallback(bean));
    }

    /**
     * 最近一次云候选请求的结果是否已返回且仍对应当前输入
     */
    public static boolean isCloudResultValid() {
        return cloudResultValid;
    }

    /**
     * 全键盘云候选，结果以已选词为前缀交给listener
     */
    public static void getQwertyCloudCandidates(String pinyin, final String selectedWord,
        final QwertyRecognitionListener listener) {
        // The number is taken before the settings check, so even a skipped request makes older
        // ones in flight stale.
        final int seq = startCloudRequest();
        if (!Settings.getInstance().isCloudCandidate() || TextUtils.isEmpty(pinyin)) {
            return;
        }
        // The pinyin id and fuzzy options are sent as empty strings.
        getApi().getHanziByHzPy(pinyin, "", "").enqueue(new CloudCallback(seq) {
            @Override
            void onCandidates(List<String> candidates, double score) {
                listener.onCloudCandidatesRetrieved(selectedWord, candidates, score);
            }
        });
    }

    /**
     * 九键云候选，结果以已选词为前缀交给listener
     */
    public static void get9KeyCloudCandidates(String numbers, String selectedPinyin, final String selectedWord,
        final NineKeyRecognitionListener listener) {
        final int seq = startCloudRequest();
        if (!Settings.getInstance().isCloudCandidate() || TextUtils.isEmpty(numbers)) {
            return;
        }
        getApi().query9key(numbers, selectedPinyin, selectedWord).enqueue(new CloudCallback(seq) {
            @Override
            void onCandidates(List<String> candidates, double score) {
                listener.onCloudCandidatesRetrieved(selectedWord, candidates, score);
            }
        });
    }

    /**
     * Starting a request also clears validity, so isCloudResultValid stays false until the newest
     * answer arrives.
     */
    private static synchronized int startCloudRequest() {
        cloudResultValid = false;
        return ++cloudRequestSeq;
    }

    /**
     * For example, with requests 1 and 2 started, an answer for 1 arriving after 2 started fails
     * here and is dropped.
     */
    private static synchronized boolean isLatest(int seq) {
        return seq == cloudRequestSeq;
    }

    /**
     * 把返回体交给ResposeBean，失败时交null
     */
    private static class BeanCallback implements Callback<PinyinBean> {
        private final ResposeBean bean;

        BeanCallback(ResposeBean bean) {
            this.bean = bean;
        }

        @Override
        public void onResponse(Call<PinyinBean> call, Response<PinyinBean> response) {
            // body() is null for a non-success HTTP status too, so callers get null both for
            // failures and for error responses.
            bean.getBean(response.body());
        }

        @Override
        public void onFailure(Call<PinyinBean> call, Throwable t) {
            Logger.error(TAG, "cloud input request failed : " + t.getMessage());
            bean.getBean(null);
        }
    }

    /**
     * 云候选回调：过期的结果丢弃，最新结果置为有效
     */
    private abstract static class CloudCallback implements Callback<PinyinBean> {
        private final int seq;

        CloudCallback(int seq) {
            this.seq = seq;
        }

        abstract void onCandidates(List<String> candidates, double score);

        @Override
        public void onResponse(Call<PinyinBean> call, Response<PinyinBean> response) {
            PinyinBean bean = response.body();
            // A stale, empty, failed or hanzi-less answer is dropped without setting validity or
            // calling the listener.
            if (!isLatest(seq) || bean == null || bean.getRet() != 0 || bean.getHanzi() == null) {
                return;
            }
            List<Double> scores = bean.getScores();
            // Only the first candidate's score is passed on, and it is 0 when there are no scores.
            double score = (scores == null || scores.isEmpty()) ? 0 : scores.get(0);
            cloudResultValid = true;
            onCandidates(bean.getHanzi(), score);
        }

        @Override
        public void onFailure(Call<PinyinBean> call, Throwable t) {
            // A failure leaves validity false and the listener is not called.
            Logger.error(TAG, "cloud candidates request failed : " + t.getMessage());
        }
    }
}
