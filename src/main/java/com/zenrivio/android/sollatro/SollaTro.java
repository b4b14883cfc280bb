/*
 * A lock handle that can travel in a Parcel and is acquired and released against a Context.
 */
package com.zenrivio.android.sollatro;

import android.content.Context;
import android.os.Parcelable;

public interface SollaTro extends Parcelable {
    public void acquire(Context context, int timeout, long nextTime);

    public void release(Context context);
}
