package com.huawei.hiime.model.storage;

/**
 * Declares no methods, so implementing it adds no obligations.
 */
public interface IImeDao {
}
