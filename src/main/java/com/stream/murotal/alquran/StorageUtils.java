package com.stream.murotal.alquran;

import android.os.Environment;

/** Whether the external storage, where downloads and ringtones go, can be read and written. */
public final class StorageUtils {
	private StorageUtils() {
	}

	/** True when the external storage is mounted, read-only or not. */
	public static boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	/** True when the external storage is mounted for writing. */
	public static boolean isExternalStorageWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
