/*
 * Rebuilds MerchantInfo objects from a Parcel for Android's Parcelable machinery, and makes typed
 * arrays of them.
 */
package com.lorleza.wlan.sdk.api;

import android.os.Parcel;
import android.os.Parcelable;

final class MerchantInfoCreator implements android.os.Parcelable.Creator {
    @Override
	public final Object createFromParcel(Parcel in) {
        return new MerchantInfo(in);
    }

    @Override
	public final Object[] newArray(int size) {
        return new MerchantInfo[size];
    }
}
