package com.huawei.hiime.model.bean;

/**
 * Marks a type whose fields are filled or read by name (Gson), so code shrinking must keep its
 * members as they are.
 */
public @interface KeepNotProguard {
}
