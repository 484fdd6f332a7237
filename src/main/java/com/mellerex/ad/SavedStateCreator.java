/*
 * Parcelable creator that rebuilds AutoScrollTextView.SavedState objects from a Parcel and
 * allocates typed arrays of them, as Android needs when it restores saved view state.
 */
package com.mellerex.ad;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements android.os.Parcelable.Creator {

        @Override
        public final Object createFromParcel(Parcel parcel1)
        {
            return new AutoScrollTextView.SavedState(parcel1);
        }

        @Override
        public final Object[] newArray(int i)
        {
            return new AutoScrollTextView.SavedState[i];
        }
    }
