/*
 * Response to getHotDict: an integer status, the dictList string and the dictVersion it carries.
 */
package com.huawei.hiime.mvvm.api.entity;

public class HotDict {
	public int status;

	public String dictList;

	public String dictVersion;
}
