/*
 * Base for setting holders: each method forwards to the SettingDaoImpl singleton that the
 * protected constructor stores in settingDao, and subclasses share that field.
 */
package com.huawei.hiime.model.storage;

public class BaseSetting {
	protected SettingDaoImpl settingDao;

	protected BaseSetting() {
		settingDao = SettingDaoImpl.getInstance();
	}

	public void setInt(String key, int value) {
		settingDao.putInt(key, value);
	}

	public void setBoolean(String key, boolean value) {
		settingDao.putBoolean(key, value);
	}

	/**
	 * Unlike setBoolean, this forwards to putBooleanDefault rather than putBoolean.
	 */
	public void putBoolean(String key, boolean value) {
		settingDao.putBooleanDefault(key, value);
	}

	public void addOnDataChangedListener(SettingDaoImpl.OnDataChangedListener onDataChangedListener) {
		settingDao.setOnDataChangedListener(onDataChangedListener);
	}

	public void clearOnDataChangedListener() {
		settingDao.setOnDataChangedListener(null);
	}
}
