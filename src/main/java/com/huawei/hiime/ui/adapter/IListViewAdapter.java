package com.huawei.hiime.ui.adapter;

/**
 * 列表view适配器接口
 */

public interface IListViewAdapter<T, E> {

}
