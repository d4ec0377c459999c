/*
 * A started service that queues each download request on a single worker thread and counts the
 * pending requests; when that count reaches zero, the service stops itself. A cancel request does
 * not enter the queue. Instead it marks the address in a concurrent set, which the worker checks
 * before it starts and after each chunk it reads. Bytes go to a ".part" file beside the target and
 * are renamed onto it only after the whole body has arrived, so the target never holds a partial
 * transfer.
 */
package com.stream.murotal.alquran;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads a file over HTTP from FROM_URI to TO_PATH, one at a time in the order asked, and
 * broadcasts DOWNLOADING, PROGRESS (bytes so far and in all), then DOWNLOADED, CANCELLED or ERROR
 * with its message. The CANCEL action stops the download of FROM_URI, or drops it from the queue.
 */
public class FileDownloader extends Service {
	/**
	 * One thread, so downloads run one at a time in the order the requests arrived.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	/**
	 * Written by onStartCommand on the main thread and consumed by the worker thread, so it has to
	 * be a concurrent set.
	 */
	private final Set<String> cancelled = ConcurrentHashMap.newKeySet();
	/**
	 * Requests queued or running; guarded by this, because both threads change it.
	 */
	private int pending;

	@Override
	public IBinder onBind(Intent intent) {
		// Only started, never bound.
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		final String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
		if ("com.stream.murotal.alquran.FileDownloader.action.CANCEL".equals(intent.getAction())) {
			// A cancel neither counts as pending nor stops the service; it only marks the address.
			cancelled.add(fromUri);
			return START_NOT_STICKY;
		}
		// A new request for the same address clears an earlier cancel, so that cancel cannot abort
		// the new download.
		cancelled.remove(fromUri);
		synchronized (this) {
			pending++;
		}
		worker.execute(new Runnable() {
			@Override
			public void run() {
				download(intent, fromUri);
				synchronized (FileDownloader.this) {
					// Only the last finishing request stops the service; requests still queued
					// keep it alive.
					if (--pending == 0) {
						stopSelf();
					}
				}
			}
		});
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Interrupts a download in progress; queued requests are dropped.
		worker.shutdownNow();
	}

	private Intent broadcast(String what, String fromUri) {
		// The action ends in the event name, for example "...broadcast.PROGRESS".
		Intent intent = new Intent("com.stream.murotal.alquran.FileDownloader.broadcast." + what);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", fromUri);
		return intent;
	}

	private void download(Intent request, String fromUri) {
		String toPath = request.getStringExtra("com.stream.murotal.alquran.extra.TO_PATH");
		File file = new File(toPath);
		// remove consumes the cancel, so it stops exactly one download.
		if (cancelled.remove(fromUri)) {
			sendBroadcast(broadcast("CANCELLED", fromUri));
			return;
		}
		Intent downloading = broadcast("DOWNLOADING", fromUri);
		downloading.putExtra("com.stream.murotal.alquran.extra.TO_PATH", toPath);
		sendBroadcast(downloading);
		File part = new File(toPath + ".part");
		try {
			// If the target already exists and OVERWRITE is false, nothing is fetched and
			// DOWNLOADED is sent straight away.
			if (!file.exists() || request.getBooleanExtra("com.stream.murotal.alquran.extra.OVERWRITE", false)) {
				HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
				String accept = request.getStringExtra("com.stream.murotal.alquran.extra.ACCEPT_HEADER");
				if (accept != null) {
					connection.setRequestProperty("Accept", accept);
				}
				try {
					if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
						// Any status other than 200, such as 206 or 404, ends as ERROR carrying
						// the code and message.
						throw new IOException(connection.getResponseCode() + " " + connection.getResponseMessage());
					}
					String type = connection.getContentType();
					ArrayList<String> refused = request.getStringArrayListExtra("com.stream.murotal.alquran.extra.UNACCEPTABLE_MIME_TYPES");
					// Only the media type is compared, so "audio/mpeg; charset=x" is checked as
					// "audio/mpeg".
					if (type != null && refused != null && refused.contains(type.split(";")[0].trim())) {
						throw new IOException("unacceptable content type " + type);
					}
					// An unknown length (-1) becomes 0, so a TOTAL_BYTES of 0 in PROGRESS means
					// the size is not known.
					long total = Math.max(0L, connection.getContentLength());
					long done = 0L;
					file.getParentFile().mkdirs();
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(part);
					try {
						byte[] buffer = new byte[16384];
						for (int n; (n = in.read(buffer)) > 0; ) {
							// Checked once per chunk, so a cancel takes effect after at most one
							// more 16384-byte read.
							if (cancelled.remove(fromUri)) {
								out.close();
								part.delete();
								sendBroadcast(broadcast("CANCELLED", fromUri));
								return;
							}
							out.write(buffer, 0, n);
							done += n;
							// One PROGRESS broadcast is sent for every chunk written, with the
							// running total.
							Intent progress = broadcast("PROGRESS", fromUri);
							progress.putExtra("com.stream.murotal.alquran.extra.PROGRESS_BYTES", done);
							progress.putExtra("com.stream.murotal.alquran.extra.TOTAL_BYTES", total);
							sendBroadcast(progress);
						}
					} finally {
						out.close();
						in.close();
					}
				} finally {
					connection.disconnect();
				}
				// Reached only after the stream ends without error; a failed rename becomes ERROR,
				// and the catch removes the part file.
				if (!part.renameTo(file)) {
					throw new IOException("cannot write " + toPath);
				}
			}
			Intent downloaded = broadcast("DOWNLOADED", fromUri);
			downloaded.putExtra("com.stream.murotal.alquran.extra.TO_PATH", toPath);
			downloaded.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY",
					request.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false));
			sendBroadcast(downloaded);
		} catch (IOException | RuntimeException e) {
			// Any failure removes the partial file and leaves the target as it was.
			part.delete();
			Intent error = broadcast("ERROR", fromUri);
			// valueOf turns a null message into "null" rather than leaving the extra null.
			error.putExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE", String.valueOf(e.getMessage()));
			sendBroadcast(error);
		}
	}
}
