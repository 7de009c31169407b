/*
 * Singleton that wraps DoutuApi. Each fetch method builds a small request body and returns the
 * API's LiveData<ApiResponse> using the TokenUtil token. Home and common data share the same
 * request and response types and differ only in the endpoint they call. Paging sends a fixed page
 * size.
 */
package com.huawei.hiime.mvvm.repository;

import android.app.Application;
import android.arch.lifecycle.LiveData;

import com.huawei.hiime.mvvm.AppModule;
import com.huawei.hiime.mvvm.api.ApiResponse;
import com.huawei.hiime.mvvm.api.DoutuApi;
import com.huawei.hiime.mvvm.api.entity.DoutuHomeRequest;
import com.huawei.hiime.mvvm.api.entity.DoutuPageRequest;
import com.huawei.hiime.mvvm.api.entity.DoutuPageResponse;
import com.huawei.hiime.mvvm.api.entity.DoutuResponse;
import com.huawei.hiime.mvvm.util.TokenUtil;

public class DoutuRepository {

    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built
     * instance.
     */
    private static volatile DoutuRepository instance;

    private final DoutuApi doutuApi;

    private DoutuRepository(Application application) {
        doutuApi = AppModule.getInstance().getDoutuApi();
    }

    public static DoutuRepository getInstance(Application application) {
        if (instance == null) {
            synchronized (DictRepository.class) {
                if (instance == null) {
                    instance = new DoutuRepository(application);
                }
            }
        }
        return instance;
    }

    public LiveData<ApiResponse<DoutuResponse>> fetchHomeData(String version) {

        DoutuHomeRequest doutuHomeRequest = new DoutuHomeRequest();
        doutuHomeRequest.version = version;

        return doutuApi.getHomeData(TokenUtil.getToken(), doutuHomeRequest);
    }

    public LiveData<ApiResponse<DoutuResponse>> fetchCommonData(String version) {

        DoutuHomeRequest doutuHomeRequest = new DoutuHomeRequest();
        doutuHomeRequest.version = version;

        return doutuApi.getCommonData(TokenUtil.getToken(), doutuHomeRequest);
    }

    /**
     * pageSize is fixed at 8 items; callers choose only the key and the page number, and both are
     * passed through unchanged.
     */
    public LiveData<ApiResponse<DoutuPageResponse>> fetchPage(String key, int page) {

        DoutuPageRequest doutuPageRequest = new DoutuPageRequest();
        doutuPageRequest.key = key;
        doutuPageRequest.page = page;
        doutuPageRequest.pageSize = 8;

        return doutuApi.getPageData(TokenUtil.getToken(), doutuPageRequest);
    }

}
