/*
 * Body for getHotDict that pairs the account openId with the caller's dictVersion.
 */
package com.huawei.hiime.mvvm.api.entity;

public class HotDictRequest {
	public String openId;

	public String dictVersion;
}
