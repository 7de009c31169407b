/*
 * Empty interface that CloudSyncDaoImpl implements; it declares no methods.
 */
package com.huawei.hiime.model.storage.cloudSyncDb;

public interface CloudSyncDao {
}
