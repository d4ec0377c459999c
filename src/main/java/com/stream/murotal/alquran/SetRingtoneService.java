/*
 * Works in the background on one intent at a time: it reads the extras, refuses live streams and
 * unwritable storage, and adds a media store row for the kind's folder. It then opens an output
 * for that row, picks the input (asset, cached file or HTTP download) and copies the bytes. Only
 * after the copy does it make the new row the default sound for the type. Every IOException or
 * RuntimeException along the way, including a missing item, ends in an ERROR broadcast rather than
 * a crash.
 */
package com.stream.murotal.alquran;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sets AUDIO_ITEM as the phone's ringtone, notification or alarm sound (RINGTONE_TYPE, as
 * RingtoneManager counts them). The sound is copied to the external storage's folder for its kind:
 * from the asset under AUDIO_FOLDER, from the download cache, or downloaded first. Answers
 * RINGTONE_SET, or ERROR with its ERROR_MESSAGE (a live stream, no external storage, a failure).
 */
public class SetRingtoneService extends IntentService {
	/**
	 * Shared prefix of the extra names and of both answer actions, so senders and receivers must
	 * build the same strings.
	 */
	private static final String NAME = "com.stream.murotal.alquran.SetRingtoneService.";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(NAME + "AUDIO_ITEM");
		String folder = intent.getStringExtra(NAME + "AUDIO_FOLDER");
		// Falls back to the ringtone type when the caller gives no type.
		int type = intent.getIntExtra(NAME + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		try {
			if (item.getTrackType().isLiveStream()) {
				throw new IOException(getString(R.string.ringtone_error_live_stream));
			}
			if (!StorageUtils.isExternalStorageWritable()) {
				throw new IOException(getString(R.string.ringtone_error_no_storage));
			}
			String uri = item.getUri();
			// Only the alarm and notification types get their own folder; any other value goes to
			// Ringtones.
			String kind = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
					: type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
					: Environment.DIRECTORY_RINGTONES;
			// The file name is the text after the last slash, e.g. "dir/track.mp3" gives
			// "track.mp3"; with no slash lastIndexOf is -1, so the whole uri is kept.
			String name = uri.substring(uri.lastIndexOf('/') + 1);
			// The MIME type is guessed from the extension, and audio/mpeg is stored when the guess
			// returns null.
			String mime = URLConnection.guessContentTypeFromName(name);
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			values.put(MediaStore.MediaColumns.MIME_TYPE, mime != null ? mime : "audio/mpeg");
			// For the three known types exactly one of these flags is true; for any other value
			// all three are false.
			values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			// From API 29 the media store writes the file into the kind's folder itself.
			Uri sound;
			OutputStream out;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, kind + "/");
				sound = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
				out = sound != null ? getContentResolver().openOutputStream(sound) : null;
			} else {
				// Before API 29 the service creates the folder and file itself and records the
				// absolute path in the DATA column.
				File dir = Environment.getExternalStoragePublicDirectory(kind);
				dir.mkdirs();
				File file = new File(dir, name);
				values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
				sound = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
				out = new FileOutputStream(file);
			}
			// A failed insert, or a failed stream open on API 29 and later, stops the job before
			// any input is opened.
			if (sound == null || out == null) {
				throw new IOException(getString(R.string.ringtone_error_media_store));
			}
			// Only non-asset items look at this cache file; if it is missing, the sound is
			// downloaded.
			File cached = new File(AudioCacheMap.EMPTY.getKeyPath(uri));
			InputStream in;
			if (item.isAsset()) {
				in = getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + uri : uri);
			} else if (cached.exists()) {
				in = new FileInputStream(cached);
			} else {
				// A non-OK answer aborts with its code and message, e.g. "404 Not Found".
				HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException(connection.getResponseCode() + " " + connection.getResponseMessage());
				}
				in = connection.getInputStream();
			}
			try {
				byte[] buffer = new byte[16384];
				// Copies in 16 KB blocks until read returns -1 at the end of the stream.
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			// Runs only when the copy finished without throwing, so the default never points at a
			// row whose copy failed.
			RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
			Intent answer = new Intent(NAME + "RINGTONE_SET");
			answer.putExtra(NAME + "RINGTONE_TYPE", type);
			sendBroadcast(answer);
		} catch (IOException | RuntimeException e) {
			Intent answer = new Intent(NAME + "ERROR");
			answer.putExtra(NAME + "RINGTONE_TYPE", type);
			// String.valueOf turns a null message into the text "null", so the extra is never
			// null.
			answer.putExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE", String.valueOf(e.getMessage()));
			sendBroadcast(answer);
		}
	}
}
