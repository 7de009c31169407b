package com.huawei.hiime.mvvm.repository;

import com.huawei.hiime.mvvm.api.entity.UpdateEntity;

class UpdateRepository$1 extends NetworkBoundResource<UpdateEntity, UpdateEntity> {

}
