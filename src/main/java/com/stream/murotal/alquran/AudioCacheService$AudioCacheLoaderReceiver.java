/*
 * Takes in the broadcasts that report how a cache load ended, and acts only when the reported file
 * name matches the service's loadingFile. On LOADED it makes the parcelled map the service's
 * cache. It also clears a matching pendingFile, attaches a new ServiceCacheListener and sends the
 * service's own LOADED broadcast. CANCELLED and ERROR are only passed on. Every outcome it handles
 * then clears loading and loadingFile so that a later loadCache call for the same file is no
 * longer blocked.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;
	
	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService context) {
		service = context;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.stream.murotal.alquran.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			String file = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
			// A missing name or a name from an earlier or unrelated load is ignored, so an old
			// result cannot replace the current cache.
			if (file == null || !file.equals(service.loadingFile)) {
				return;
			}
			service.loadedFile = file;
			service.cache = (AudioCacheMap)intent.getParcelableExtra("com.stream.murotal.alquran.extra.AUDIO_CACHE");
			if (file.equals(service.pendingFile)) {
				service.pendingFile = "";
			}
			// The received map replaces the one that got its listener in onCreate, so the listener
			// has to be attached again or change callbacks would stop.
			service.cache.setListener(new ServiceCacheListener(service));
			service.broadcastLoaded(file);
			service.loading = false;
			service.loadingFile = "";
		} else if ("com.stream.murotal.alquran.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			String file = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
			if (file == null || !file.equals(service.loadingFile)) {
				return;
			}
			service.broadcastCancelled(file);
			service.loading = false;
			service.loadingFile = "";
		} else if ("com.stream.murotal.alquran.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			String file = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
			if (file == null || !file.equals(service.loadingFile)) {
				return;
			}
			service.broadcastError();
			service.loading = false;
			service.loadingFile = "";
		}
	}

}
