package com.stream.murotal.alquran;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the app's file FILENAME into an AudioCacheMap and answers LOADED with it as AUDIO_CACHE. A
 * file not written yet loads as an empty cache; one that cannot be read answers ERROR.
 */
public class AudioCacheLoader extends IntentService {
	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
		Intent answer = new Intent("com.stream.murotal.alquran.AudioCacheLoader.broadcast.LOADED");
		Parcel parcel = Parcel.obtain();
		try {
			AudioCacheMap cache = new AudioCacheMap();
			try {
				FileInputStream in = openFileInput(fileName);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0; ) {
						bytes.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
				parcel.unmarshall(bytes.toByteArray(), 0, bytes.size());
				parcel.setDataPosition(0);
				cache = new AudioCacheMap(parcel, (byte) 0);
			} catch (FileNotFoundException e) {
				// Nothing saved yet: the cache starts empty.
			}
			answer.putExtra("com.stream.murotal.alquran.extra.AUDIO_CACHE", cache);
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			answer.setAction("com.stream.murotal.alquran.AudioCacheLoader.broadcast.ERROR");
		} finally {
			parcel.recycle();
		}
		answer.addCategory(Intent.CATEGORY_DEFAULT);
		answer.putExtra("com.stream.murotal.alquran.extra.FILENAME", fileName);
		sendBroadcast(answer);
	}
}
