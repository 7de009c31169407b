/*
 * Dictionary list response: a status plus classes, each with an id, a name, a count and its
 * SubClazz entries.
 */
package com.huawei.hiime.mvvm.api.entity;

import java.util.List;

public class CellDictInfo {
	public int status;

	public List<Clazz> cellDictInfo;

	public class Clazz{
		public String id;
		public String name;
		public int num;

		public List<SubClazz> subclass;
	}
}
