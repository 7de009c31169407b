/*
 * Empty generic base that pairs a result type with a request type; UpdateRepository.UpdateResource
 * extends it.
 */
package com.huawei.hiime.mvvm.repository;

public abstract class NetworkBoundResource<ResultType, RequestType> {

}
