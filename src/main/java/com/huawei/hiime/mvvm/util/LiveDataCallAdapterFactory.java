package com.huawei.hiime.mvvm.util;

import android.arch.lifecycle.LiveData;

import com.huawei.hiime.mvvm.api.ApiResponse;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;

/**
 * Lets the API interfaces return LiveData&lt;ApiResponse&lt;T&gt;&gt;; other return types are left to
 * Retrofit's other adapters.
 */
public class LiveDataCallAdapterFactory extends CallAdapter.Factory {
    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // null tells Retrofit to try its next factory for this return type.
        if (getRawType(returnType) != LiveData.class) {
            return null;
        }
        // The return type must carry a type argument; a raw LiveData is not a ParameterizedType.
        Type observableType = getParameterUpperBound(0, (ParameterizedType) returnType);
        if (getRawType(observableType) != ApiResponse.class) {
            throw new IllegalArgumentException("type must be ApiResponse");
        }
        if (!(observableType instanceof ParameterizedType)) {
            throw new IllegalArgumentException("ApiResponse must be parameterized");
        }
        // Example: LiveData<ApiResponse<List<SubClazz>>> gives the body type List<SubClazz>, which
        // the converter decodes.
        Type bodyType = getParameterUpperBound(0, (ParameterizedType) observableType);
        return new LiveDataCallAdapter<>(bodyType);
    }
}
