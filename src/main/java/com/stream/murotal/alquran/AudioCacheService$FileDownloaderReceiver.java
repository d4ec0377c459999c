/*
 * Copies per-URI download progress into the service's cache entries and passes it on through the
 * service's own broadcasts. Only URIs that already exist as keys in the cache are touched, so
 * downloads for unknown keys change nothing. DOWNLOADING and DOWNLOADED set the state and
 * broadcast the target path. DOWNLOADED also sets the entry's boolean flag to true and passes the
 * autoplay flag on. CANCELLED only records its state, and ERROR records its state and broadcasts
 * the message when one is present.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;
	public AudioCacheService$FileDownloaderReceiver(AudioCacheService context) {
		service = context;
	}
	@Override
	public void onReceive (Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.stream.murotal.alquran.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (service.cache.containsKey(fromUri)) {
					String toPath = intent.getStringExtra("com.stream.murotal.alquran.extra.TO_PATH");
					service.cache.putObject(fromUri, CacheState.DOWNLOADING);
					service.broadcastDownloading(fromUri, toPath);
				}
			}
		}
		// This starts a new if chain instead of continuing with else-if, so a DOWNLOADING intent
		// also runs the checks below, and none of them match its action.
		if ("com.stream.murotal.alquran.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (service.cache.containsKey(fromUri)) {
					String toPath = intent.getStringExtra("com.stream.murotal.alquran.extra.TO_PATH");
					// Sets the same boolean flag that deleteCache sets back to false when it
					// resets an entry.
					service.cache.putBoolean(fromUri, true);
					service.cache.putObject(fromUri, CacheState.DOWNLOADED);
					boolean autoplay = intent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
					service.broadcastDownloaded(fromUri, toPath, autoplay);
				}
			}
		} else if ("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (service.cache.containsKey(fromUri)) {
					service.cache.putObject(fromUri, CacheState.CANCELLED);
				}
			}
		} else if ("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (service.cache.containsKey(fromUri)) {
					service.cache.putObject(fromUri, CacheState.ERROR);
					String message = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
					// A missing or empty message falls back to the plain error broadcast, whose
					// FILE extra is empty.
					if (message != null && message.length() > 0) {
						service.broadcastErrorFile(message);
					} else {
						service.broadcastError();
					}
				}
			}
		}
	}

}
