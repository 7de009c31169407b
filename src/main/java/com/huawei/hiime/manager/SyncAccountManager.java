/*
 * Records the signed-in account in a static field of AppModule, then sends its open id, photo URL
 * and display name, along with an empty string and the app code, through FeedbackRepository. When
 * a successful response arrives, the acctId from its body is stored in AppModule.sdkVersion. The
 * single instance is created eagerly when the class loads.
 */
package com.huawei.hiime.manager;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.mvvm.AppModule;
import com.huawei.hiime.mvvm.api.ApiResponse;
import com.huawei.hiime.mvvm.api.HttpConfig;
import com.huawei.hiime.mvvm.api.entity.SyncEntity;
import com.huawei.hiime.mvvm.repository.FeedbackRepository;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;

public class SyncAccountManager {
    private static SyncAccountManager instance = new SyncAccountManager();

    private SyncAccountManager(){

    }

    public static SyncAccountManager getInstance(){
        return instance;
    }

    public void syncAccount(SignInHuaweiId account){
        AppModule.huaweiAccount = account;
        FeedbackRepository.getInstance(ChocolateApp.getInstance())
                .syncAccount(account.getOpenId(), account.getPhotoUrl(),
                        account.getDisplayName(), "", HttpConfig.getAppCode())
                .observeForever(new Observer<ApiResponse<SyncEntity>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<SyncEntity> syncEntityApiResponse) {
                        handleSyncResponse(syncEntityApiResponse);
                    }

                    public void handleSyncResponse(@Nullable ApiResponse<SyncEntity> response) {
                        // Only a successful response changes the stored value. A null or failed
                        // response leaves the previous value in place.
                        if (response != null && response.isSuccessful()){
                            int versionCode = response.body.acctId;
                            AppModule.sdkVersion = versionCode;
                        }
                    }
                });
    }
}
