/*
 * Handles one intent at a time on the IntentService's worker thread. It flattens the given map
 * into a Parcel and writes the Parcel's bytes over the private file. It then broadcasts the
 * outcome, carrying the same FILENAME extra so a receiver can tell which file it concerns.
 */
package com.stream.murotal.alquran;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map it is given into the app's file FILENAME and answers SAVED, or ERROR
 * when the file cannot be written.
 */
public class AudioCacheSaver extends IntentService {
	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
		AudioCacheMap cache = (AudioCacheMap) intent.getParcelableExtra("com.stream.murotal.alquran.extra.AUDIO_CACHE");
		String result = "com.stream.murotal.alquran.AudioCacheSaver.broadcast.SAVED";
		Parcel parcel = Parcel.obtain();
		try {
			// The file holds the Parcel's marshalled bytes in writeToParcel's field order, which
			// is the order AudioCacheLoader reads them back in.
			cache.writeToParcel(parcel, 0);
			FileOutputStream out = openFileOutput(fileName, MODE_PRIVATE);
			try {
				out.write(parcel.marshall());
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			result = "com.stream.murotal.alquran.AudioCacheSaver.broadcast.ERROR";
		} finally {
			parcel.recycle();
		}
		// The answer is broadcast on both outcomes; only an IOException turns it into ERROR.
		Intent answer = new Intent(result);
		answer.addCategory(Intent.CATEGORY_DEFAULT);
		answer.putExtra("com.stream.murotal.alquran.extra.FILENAME", fileName);
		sendBroadcast(answer);
	}
}
