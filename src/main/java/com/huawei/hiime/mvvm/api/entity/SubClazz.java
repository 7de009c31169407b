/*
 * One dictionary subclass held as five strings and made Parcelable so it can travel in Android
 * Parcels; describeContents returns 0 because only strings are written.
 */
package com.huawei.hiime.mvvm.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SubClazz implements Parcelable {
	public String id;
	public String name;
	public String sample;
	public String total;
	public String version;

	public static final Creator<SubClazz> CREATOR = new Creator<SubClazz>() {
		@Override public SubClazz createFromParcel(Parcel in) {
			return new SubClazz(in);
		}

		@Override public SubClazz[] newArray(int size) {
			return new SubClazz[size];
		}
	};

	public SubClazz() {

	}

	/**
	 * Reads id, name, sample, total and then version; this order must match writeToParcel exactly,
	 * or values land in the wrong fields.
	 */
	protected SubClazz(Parcel in) {
		id = in.readString();
		name = in.readString();
		sample = in.readString();
		total = in.readString();
		version = in.readString();
	}

	@Override public int describeContents() {
		return 0;
	}

	@Override public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(sample);
		dest.writeString(total);
		dest.writeString(version);
	}
}
