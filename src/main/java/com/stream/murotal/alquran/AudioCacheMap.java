package com.stream.murotal.alquran;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The download cache AudioCacheService keeps: one CacheItem per track address. Every state change
 * goes to the listener. It travels as a Parcelable to AudioCacheSaver and back from
 * AudioCacheLoader.
 */
public class AudioCacheMap implements KeyValueCache, Parcelable {
	public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();
	/** A map that holds nothing, in place of none. */
	public static final AudioCacheMap EMPTY = new AudioCacheMap();
	private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
	private CacheListener2 listener;

	public AudioCacheMap() {
	}

	AudioCacheMap(Parcel parcel, byte unused) {
		for (int n = parcel.readInt(); n > 0; n--) {
			CacheItem item = new CacheItem();
			String key = parcel.readString();
			item.state = CacheState.valueOf(parcel.readString());
			item.cached = parcel.readInt() != 0;
			item.path = parcel.readString();
			item.position = parcel.readInt();
			items.put(key, item);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			parcel.writeString(entry.getKey());
			parcel.writeString(entry.getValue().state.name());
			parcel.writeInt(entry.getValue().cached ? 1 : 0);
			parcel.writeString(entry.getValue().path);
			parcel.writeInt(entry.getValue().position);
		}
	}

	private CacheItem entry(String key) {
		CacheItem item = items.get(key);
		if (item == null) {
			item = new CacheItem();
			items.put(key, item);
		}
		return item;
	}

	@Override
	public synchronized int getInt(String key) {
		CacheItem item = items.get(key);
		return item != null ? item.position : 0;
	}

	@Override
	public synchronized CacheState getObject(String key) {
		CacheItem item = items.get(key);
		return item != null ? item.state : CacheState.NONE;
	}

	@Override
	public synchronized boolean containsKey(String key) {
		return items.containsKey(key);
	}

	/** True when the track's file has been downloaded (and not deleted since). */
	@Override
	public synchronized boolean isCached(String key) {
		CacheItem item = items.get(key);
		return item != null && item.cached;
	}

	@Override
	public synchronized void putInt(String key, int value) {
		entry(key).position = value;
	}

	@Override
	public void putObjectWithFlag(String key, int value, CacheState state) {
		putInt(key, value);
		putObject(key, state);
	}

	@Override
	public void putObject(String key, CacheState value) {
		synchronized (this) {
			entry(key).state = value;
		}
		if (listener != null) {
			listener.onCacheUpdated(key, value);
		}
	}

	@Override
	public synchronized void putString(String key, String value) {
		entry(key).path = value;
	}

	@Override
	public synchronized void putBoolean(String key, boolean value) {
		entry(key).cached = value;
	}

	@Override
	public synchronized CacheItem getItem(String key) {
		CacheItem item = items.get(key);
		return item != null ? item : CacheItem.empty();
	}

	/** The folder on the external storage the tracks are downloaded to. */
	@Override
	public String getDirectory() {
		return new File(Environment.getExternalStorageDirectory(), "com.stream.murotal.alquran/cache").getPath();
	}

	@Override
	public synchronized String getFilePath(String key) {
		CacheItem item = items.get(key);
		return item != null ? item.path : "";
	}

	/** Where the track of this address is downloaded to: the directory and the address's last segment. */
	@Override
	public String getKeyPath(String key) {
		String name = key.substring(key.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		return new File(getDirectory(), Integer.toHexString(key.hashCode()) + "_" + name).getPath();
	}

	@Override
	public void setListener(CacheListener2 listener) {
		this.listener = listener;
	}
}
