/*
 * Takes in the broadcasts that report how a cache save ended, and acts only when the reported file
 * name equals the service's savingFile. SAVED, CANCELLED and ERROR each pass the outcome on, clear
 * saving and savingFile, and then start loading any non-empty pendingFile. requestCacheFile relies
 * on this to switch to another cache file only after the current one has finished saving, whether
 * or not that save succeeded.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService context) {
		service = context;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.stream.murotal.alquran.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			String file = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
			if (file == null || !file.equals(service.savingFile)) {
				return;
			}
			service.broadcastSaved(file);
			service.saving = false;
			service.savingFile = "";
			if (service.pendingFile != null && service.pendingFile.length() > 0) {
				// loadCache already clears a matching pendingFile. The reset after it also covers
				// an early return, for example when that file is already loading, so the request
				// is dropped and not retried.
				service.loadCache(service.pendingFile);
				service.pendingFile = "";
			}
		} else if ("com.stream.murotal.alquran.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			String file = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
			if (file == null || !file.equals(service.savingFile)) {
				return;
			}
			service.broadcastCancelled(file);
			service.saving = false;
			service.savingFile = "";
			if (service.pendingFile != null && service.pendingFile.length() > 0) {
				service.loadCache(service.pendingFile);
				service.pendingFile = "";
			}
		} else if ("com.stream.murotal.alquran.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			String file = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
			if (file == null || !file.equals(service.savingFile)) {
				return;
			}
			service.broadcastError();
			service.saving = false;
			service.savingFile = "";
			if (service.pendingFile != null && service.pendingFile.length() > 0) {
				service.loadCache(service.pendingFile);
				service.pendingFile = "";
			}
		}
	}
	
}
