/*
 * Shows download progress, cancellation and failure for the track the episode screen displays.
 * Broadcasts whose FROM_URI is null, empty or another track are ignored.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives broadcasts from the download service when file download state changes
public class Podcast17071_Episode$FileDownloaderReceiver extends BroadcastReceiver {

		final Podcast17071_Episode episode;

		public Podcast17071_Episode$FileDownloaderReceiver(Podcast17071_Episode episode) {
			super();
			this.episode = episode;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String trackUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");

				if(trackUri != null && trackUri.length() > 0) {
					if(trackUri.equals(episode.getCurrentFileUrl())) {
						long progressSize = intent.getLongExtra("com.stream.murotal.alquran.extra.PROGRESS_BYTES", 0L);
						long totalSize = intent.getLongExtra("com.stream.murotal.alquran.extra.TOTAL_BYTES", 0L);
						String message;

						// With a known total, the text reads progress of total and the bar gets
						// both sizes scaled by TimeFormatter.scaleBytes. An unknown total of 0
						// shows only the bytes so far and leaves the bar untouched.
						if(totalSize > 0L) {
							message = TimeFormatter.formatProgress(context, progressSize, totalSize, context.getString(R.string.downloading_x_of_y_bytesize));
							episode.setStatusMessage(message);
							episode.showDownloadProgress(TimeFormatter.scaleBytes(progressSize), TimeFormatter.scaleBytes(totalSize));
						} else {
							message = TimeFormatter.formatProgress(context, progressSize, context.getString(R.string.downloading_x_bytesize));
							episode.setStatusMessage(message);
						}

						// This runs on every progress broadcast, but updateMenuItems invalidates
						// the options menu only when some visibility flips.
						episode.updateMenuItems();
					}
				}
			} else if("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String trackUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");

				if(trackUri != null && trackUri.length() > 0) {
					if(trackUri.equals(episode.getCurrentFileUrl())) {
						episode.setStatusText(CacheState.CANCELLED);
						// Cancel and error both hide the bar outright. During progress,
						// showDownloadProgress hides it only once progress reaches max.
						episode.hideDownloadProgress();
						episode.updateMenuItems();
					}
				}
			} else if("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR".equals(action)) {
				String trackUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");

				if(trackUri != null && trackUri.length() > 0) {
					if(trackUri.equals(episode.getCurrentFileUrl())) {
						String message = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");

						// A non-empty ERROR_MESSAGE goes into the error template; otherwise the
						// generic ERROR label is shown.
						if(message != null && message.length() > 0) {
							episode.setStatusMessage(context.getString(R.string.error_message, message));
						} else {
							episode.setStatusText(CacheState.ERROR);
						}

						episode.hideDownloadProgress();
						episode.updateMenuItems();
					}
				}
			}
		}
	}
