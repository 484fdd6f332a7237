package com.mellerex.ad;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class AutoScrollTextView$SavedState extends View.BaseSavedState {
	public static final Parcelable.Creator CREATOR = new SavedStateCreator();
	public boolean running = false;
	public float offset = 0;

	private AutoScrollTextView$SavedState(Parcel in) {
		super(in);
		boolean[] flags = new boolean[1];
		in.readBooleanArray(flags);
		running = flags[0];
		offset = in.readFloat();
	}

	AutoScrollTextView$SavedState(Parcel in, byte ignored) {
		this(in);
	}

	AutoScrollTextView$SavedState(Parcelable superState) {
		super(superState);
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeBooleanArray(new boolean[] { running });
		out.writeFloat(offset);
	}
}
