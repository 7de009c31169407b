/*
 * Request body for getCellDictDiff; clazz is sent under the JSON key "class", which is a Java
 * keyword.
 */
package com.huawei.hiime.mvvm.api.entity;

import com.google.gson.annotations.SerializedName;

public class CellDictDiffRequest {
	@SerializedName("class")
	public String clazz;

	public String subclass;

	public String dictVersion;
}
