/*
 * Parcelable.Creator that rebuilds an AudioCacheMap from a Parcel through its (Parcel, byte)
 * constructor and allocates AudioCacheMap arrays of the requested size.
 */
package com.stream.murotal.alquran;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator {
	public AudioCacheMapCreator() {
	}

	@Override
	public final Object createFromParcel(final Parcel parcel) {
		return new AudioCacheMap(parcel, (byte) 0);
	}

	@Override
	public final Object[] newArray(final int i) {
		return new AudioCacheMap[i];
	}
}
