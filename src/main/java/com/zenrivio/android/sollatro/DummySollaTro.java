/*
 * A SollaTro that does nothing and carries no state. acquire and release are empty, nothing is
 * written to a Parcel, and CREATOR builds a fresh instance without reading from the Parcel.
 * SollaTroManagerDelegate returns it when no implementation is found.
 */
package com.zenrivio.android.sollatro;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

final class DummySollaTro implements SollaTro {

    public DummySollaTro() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public void acquire(Context context, int timeout, long nextTime) {
        // Nothing
    }

    @Override
    public void release(Context context) {
        // Nothing
    }

    public static final Parcelable.Creator<DummySollaTro> CREATOR = new Parcelable.Creator<DummySollaTro>() {
        @Override
        public DummySollaTro createFromParcel(Parcel in) {
            return new DummySollaTro ();
        }

        @Override
        public DummySollaTro[] newArray(int size) {
            return new DummySollaTro[size];
        }
    };
}
