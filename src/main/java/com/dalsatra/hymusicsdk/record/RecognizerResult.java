/*
 * Parcelable with no state: describeContents reports 0 and writeToParcel writes nothing.
 */
package com.dalsatra.hymusicsdk.record;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 识别结果描述类。
 * */
public class RecognizerResult implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

}
