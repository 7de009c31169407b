/*
 * Response to getCellDictDiff: an integer status plus the cellDictSource string.
 */
package com.huawei.hiime.mvvm.api.entity;

public class CellDictDiff {
	public int status;

	public String cellDictSource;
}
