/*
 * Reflects the file downloader's progress, cancel and error broadcasts on the episode screen. Each
 * branch acts only when FROM_URI matches the visible track. It then updates the status text, the
 * download progress bar and the menu items. Progress with a known total drives both a text and the
 * bar, while an unknown total shows only the byte count.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17069_Episode$FileDownloaderReceiver extends BroadcastReceiver {

	/**
	 * Activity this receiver updates; assigned once in the constructor.
	 */
	final Podcast17069_Episode episode;

	public Podcast17069_Episode$FileDownloaderReceiver(Podcast17069_Episode activity) {
		episode = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		final String action = intent.getAction();
		if ("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");

			// Null and empty uris are skipped, so only broadcasts naming the visible track change
			// the screen.
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				long downloadedBytes = intent.getLongExtra("com.stream.murotal.alquran.extra.PROGRESS_BYTES", 0);
				long totalBytes = intent.getLongExtra("com.stream.murotal.alquran.extra.TOTAL_BYTES", 0);

				// A total of 0, also the default when the extra is missing, means the size is
				// unknown. Only the downloaded amount is written then, and the bar is left as it
				// was.
				if (totalBytes > 0) {
					episode.setStatusText(TimeFormatter.formatProgress(context, downloadedBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
					// Both counts pass through scaleBytes to fit the int ProgressBar;
					// showDownloadProgress hides the bar once progress reaches max.
					Podcast17069_Episode.showDownloadProgress(episode, TimeFormatter.scaleBytes(downloadedBytes), TimeFormatter.scaleBytes(totalBytes));
				}
				else {
					episode.setStatusText(TimeFormatter.formatProgress(context, downloadedBytes, context.getString(R.string.downloading_x_bytesize)));
				}
				episode.refreshMenuItems();
			}
		}
		else if ("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				Podcast17069_Episode.showStatus(episode, CacheState.CANCELLED);
				Podcast17069_Episode.hideDownloadProgress(episode);
				episode.refreshMenuItems();
			}
		}
		else if ("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR".equals(action)) {
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {						
				String errorMessage = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
				if (errorMessage != null && errorMessage.length() > 0) {
					episode.setStatusText(context.getString(R.string.error_message, errorMessage));
				}
				else {
					Podcast17069_Episode.showStatus(episode, CacheState.ERROR);
				}

				// The bar is hidden after an error whichever message was shown.
				Podcast17069_Episode.hideDownloadProgress(episode);
				episode.refreshMenuItems();
			}
		}
	}
}
