package com.huawei.hiime.mvvm.repository;

public enum Status {
	SUCCESS/*请求成功*/, ERROR/*请求失败*/, LOADING/*加载中*/ ;
}
