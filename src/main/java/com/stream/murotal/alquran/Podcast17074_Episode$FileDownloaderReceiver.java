/*
 * Turns FileDownloader broadcasts into status text, a download progress bar and download menu
 * updates on the episode screen. Each handled action carries FROM_URI and is ignored unless it
 * matches the screen's current URI. PROGRESS shows an "x of y" text and the bar when the total
 * size is known, and only the bytes so far otherwise. CANCELLED and ERROR both hide the bar.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17074_Episode$FileDownloaderReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				long progressBytes = intent.getLongExtra("com.stream.murotal.alquran.extra.PROGRESS_BYTES", 0L);
				long totalBytes = intent.getLongExtra("com.stream.murotal.alquran.extra.TOTAL_BYTES", 0L);
				// A total of 0, which is also the default when the extra is missing, shows only
				// the byte count and leaves the bar as it is.
				if (totalBytes > 0L) {
					episode.setStatusText(TimeFormatter.formatProgress(context, progressBytes, totalBytes,
							context.getString(R.string.downloading_x_of_y_bytesize)));
					// Both byte counts pass through TimeFormatter.scaleBytes before they reach the
					// bar. showDownloadProgress hides the bar once progress reaches max.
					Podcast17074_Episode.showDownloadProgress(episode, TimeFormatter.scaleBytes(progressBytes),
							TimeFormatter.scaleBytes(totalBytes));
				} else {
					episode.setStatusText(TimeFormatter.formatProgress(context, progressBytes,
							context.getString(R.string.downloading_x_bytesize)));
				}
				episode.updateDownloadMenu();
			}
		} else if ("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				Podcast17074_Episode.showCacheState(episode, CacheState.CANCELLED);
				Podcast17074_Episode.hideDownloadProgress(episode);
				episode.updateDownloadMenu();
			}
		} else if ("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR".equals(action)) {
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				String errorMessage = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
				// An empty or missing message falls back to the generic ERROR label.
				if (errorMessage != null && errorMessage.length() > 0) {
					episode.setStatusText(context.getString(R.string.error_message, errorMessage));
				} else {
					Podcast17074_Episode.showCacheState(episode, CacheState.ERROR);
				}
				Podcast17074_Episode.hideDownloadProgress(episode);
				episode.updateDownloadMenu();
			}
		}
	}

	final Podcast17074_Episode episode;

	public Podcast17074_Episode$FileDownloaderReceiver(Podcast17074_Episode episode) {
		super();
		this.episode = episode;
	}
}
