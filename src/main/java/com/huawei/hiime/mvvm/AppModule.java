/*
 * Builds and caches the HTTP layer: two Retrofit instances, each with Gson conversion and a
 * LiveDataCallAdapterFactory on its own OkHttp client, plus lazily created API interfaces bound to
 * them. setImei must be called before getInstance, because the main client stamps the imei header
 * on its requests. Update, feedback and message APIs go to HttpConfig.getCurrentHost(), while
 * DictApi and DoutuApi go to HttpConfig.getBigDataBaseUrl(). Each getter takes the class lock on
 * first use, so each interface is created once.
 */
package com.huawei.hiime.mvvm;

import com.huawei.hiime.mvvm.api.DictApi;
import com.huawei.hiime.mvvm.api.DoutuApi;
import com.huawei.hiime.mvvm.api.FeedbackApi;
import com.huawei.hiime.mvvm.api.HttpConfig;
import com.huawei.hiime.mvvm.api.MessageApi;
import com.huawei.hiime.mvvm.api.UpdateApi;
import com.huawei.hiime.mvvm.util.LiveDataCallAdapterFactory;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppModule {
    public static SignInHuaweiId huaweiAccount;
    public static int sdkVersion;

    private Retrofit retrofit;
    private Retrofit bigDataRetrofit;
    private UpdateApi updateApi;
    private FeedbackApi feedbackApi;
    private MessageApi messageApi;
    private DictApi dictApi;
    private DoutuApi doutuApi;

    /**
     * The main client's interceptor reads this at request time, so a later setImei call changes
     * the header on the requests that follow.
     */
    private static String imei;

    /**
     * volatile so that double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile AppModule instance;

    public static void setImei(String imei) {
        AppModule.imei = imei;
    }

    /**
     * Throws RuntimeException until setImei has stored a non-null value; the check runs on every
     * call, not only the first.
     */
    public static AppModule getInstance() {
        if (imei == null) {
            throw new RuntimeException("you should call setIMEI first");
        }
        if (instance == null) {
            synchronized (AppModule.class) {
                if (instance == null) {
                    instance = new AppModule();
                }
            }
        }
        return instance;
    }

    private AppModule() {
        // Main client: 60-second read, connect and write timeouts, retry on connection failure,
        // and an interceptor that rebuilds each request with appCode and imei headers while
        // keeping its method and body.
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // OkHttp's header() replaces any header of the same name already on the
                        // request rather than adding a second one.
                        return chain.proceed(request.newBuilder()
                                .header("appCode", "YOUR_APP_CODE")
                                .header("imei", imei)
                                .method(request.method(), request.body())
                                .build());
                    }
                });
        OkHttpClient okHttpClient = configureBuilder(okHttpClientBuilder).build();
        retrofit = new Retrofit.Builder()
                .baseUrl(HttpConfig.getCurrentHost())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(new LiveDataCallAdapterFactory())
                .client(okHttpClient)
                .build();

        // Client for the big-data host. It has the same timeouts and retry, but its interceptor
        // sets a JSON content type and keep-alive instead of the identity headers, so these
        // requests carry no imei.
        OkHttpClient.Builder okHttpClientBuilder2 = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        return chain.proceed(request.newBuilder()
                                .header("Content-Type", "application/json")
                                .header("Connection", "keep-alive")
                                .method(request.method(), request.body())
                                .build());
                    }
                });
        OkHttpClient okHttpClient2 = configureBuilder(okHttpClientBuilder2).build();

        bigDataRetrofit = new Retrofit.Builder()
                .baseUrl(HttpConfig.getBigDataBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(new LiveDataCallAdapterFactory())
                .client(okHttpClient2)
                .build();
    }

    public UpdateApi getUpdateApi() {
        if (updateApi == null) {
            synchronized (AppModule.class) {
                if (updateApi == null) {
                    // Created on first use under the class lock and bound to the main retrofit, so
                    // calls go to the current host with the imei header.
                    updateApi = AppModule.getInstance().retrofit.create(UpdateApi.class);
                }
            }
        }
        return updateApi;
    }

    public FeedbackApi getFeedbackApi() {
        if (feedbackApi == null) {
            synchronized (AppModule.class) {
                if (feedbackApi == null) {
                    feedbackApi = AppModule.getInstance().retrofit.create(FeedbackApi.class);
                }
            }
        }
        return feedbackApi;
    }

    public MessageApi getMessageApi() {
        if (messageApi == null) {
            synchronized (AppModule.class) {
                if (messageApi == null) {
                    messageApi = AppModule.getInstance().retrofit.create(MessageApi.class);
                }
            }
        }
        return messageApi;
    }

    public DictApi getDictApi() {
        if (dictApi == null) {
            synchronized (AppModule.class) {
                if (dictApi == null) {
                    // Bound to bigDataRetrofit, so calls go to the big-data base URL without the
                    // imei header.
                    dictApi = AppModule.getInstance().bigDataRetrofit.create(DictApi.class);
                }
            }
        }
        return dictApi;
    }

    public DoutuApi getDoutuApi() {
        if (doutuApi == null) {
            synchronized (AppModule.class) {
                if (doutuApi == null) {
                    doutuApi = AppModule.getInstance().bigDataRetrofit.create(DoutuApi.class);
                }
            }
        }
        return doutuApi;
    }

    /**
     * Returns the builder unchanged. Both clients pass through it right before build(), so
     * settings added here would apply to both.
     */
    private OkHttpClient.Builder configureBuilder(OkHttpClient.Builder builder) {
        return builder;
    }
}
