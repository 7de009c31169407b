package com.huawei.hiime.activity.dict;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.huawei.hiime.mvvm.api.ApiResponse;
import com.huawei.hiime.mvvm.api.entity.CellDictInfo;
import com.huawei.hiime.mvvm.api.entity.userdict.UserDictResponse;
import com.huawei.hiime.mvvm.repository.DictRepository;

/**
 * 词库界面的ViewModel：经DictRepository取云端细胞词库列表、清空云端用户词。
 */
public class DictViewModel extends AndroidViewModel {
    private final DictRepository dictRepository;

    public DictViewModel(@NonNull Application application) {
        super(application);
        // Built with the application rather than an activity, so the view model holds no activity
        // reference.
        dictRepository = DictRepository.getInstance(application);
    }

    public LiveData<ApiResponse<CellDictInfo>> getCellDictList() {
        // DictActivity observes this once in onCreate and shows a null value or empty body as a
        // network error.
        return dictRepository.getCellDictList();
    }

    public LiveData<ApiResponse<UserDictResponse>> clearCloudUserDict() {
        return dictRepository.deleteUserDict();
    }
}
