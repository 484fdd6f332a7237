/*
 * Carries a merchant's details between Android components as a Parcelable. The Parcel constructor
 * reads the fields back in exactly the order writeToParcel writes them, so any new field must go
 * into both methods at the same position.
 */
package com.lorleza.wlan.sdk.api;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The merchant behind a commerce hotspot, as the server describes it. location is "lng,lat";
 * pictures and services are filled only in a detailed listing.
 */
public final class MerchantInfo implements Parcelable {
	public static final Parcelable.Creator CREATOR = new MerchantInfoCreator();

	public String location = null;
	public String scene = null;
	public int sceneType = 0;
	public String landmark = null;
	public String address = null;
	public String category = null;
	public String avatar = null;
	public String introduction = null;
	/**
	 * Both arrays have eight slots. Parcel.readStringArray fills an existing array only when the
	 * written length matches, so the two sides must keep the same length.
	 */
	public String[] pictureUrls = new String[8];
	public JSONObject[] services = new JSONObject[8];

	public MerchantInfo() {
	}

	MerchantInfo(Parcel in) {
		location = in.readString();
		scene = in.readString();
		sceneType = in.readInt();
		landmark = in.readString();
		address = in.readString();
		category = in.readString();
		avatar = in.readString();
		introduction = in.readString();
		in.readStringArray(pictureUrls);
		String[] texts = new String[services.length];
		in.readStringArray(texts);
		for (int i = 0; i < texts.length; i++) {
			try {
				// Each service crosses the parcel as its JSON text. A text that fails to parse
				// leaves its slot null.
				services[i] = texts[i] == null ? null : new JSONObject(texts[i]);
			} catch (Throwable ignored) {
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(location);
		out.writeString(scene);
		out.writeInt(sceneType);
		out.writeString(landmark);
		out.writeString(address);
		out.writeString(category);
		out.writeString(avatar);
		out.writeString(introduction);
		out.writeStringArray(pictureUrls);
		String[] texts = new String[services.length];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = services[i] == null ? null : services[i].toString();
		}
		out.writeStringArray(texts);
	}
}
