/*
 * Result of FeedbackRepository.syncAccount: a result code, its description and an account id.
 */
package com.huawei.hiime.mvvm.api.entity;

public class SyncEntity {
	public int resultCode;
	public String resultDesc;
	public int acctId;
}
