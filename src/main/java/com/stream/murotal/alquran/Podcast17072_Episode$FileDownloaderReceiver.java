/*
 * Turns file-downloader broadcasts into download feedback on the episode screen. Each action is
 * acted on only when its FROM_URI extra equals the episode's current URL. PROGRESS writes a byte
 * count into the status text and, when the total is known, drives the download progress bar.
 * CANCELLED and ERROR show a status and hide the bar. Every handled broadcast ends by refreshing
 * the download menu.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast17072_Episode$FileDownloaderReceiver extends BroadcastReceiver{
	final Podcast17072_Episode episode;
	
	public Podcast17072_Episode$FileDownloaderReceiver(
			Podcast17072_Episode podcast17072_Episode) {
		super();
		this.episode = podcast17072_Episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String fileName = intent
					.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if ((fileName != null) && (fileName.length() > 0)
					&& (fileName.equals(episode.getCurrentUrl()))) {
				long progress = intent.getLongExtra(
						"com.stream.murotal.alquran.extra.PROGRESS_BYTES", 0L);
				long total = intent.getLongExtra(
						"com.stream.murotal.alquran.extra.TOTAL_BYTES", 0L);

				// A total of zero or less means the size is unknown, so only the downloaded amount
				// is shown and the bar is left as it was.
				if (total > 0) {
					episode.setStatusText(TimeFormatter.formatProgress(
							context,
							progress, total, context
									.getString(R.string.downloading_x_of_y_bytesize)));
					// The bar is found lazily and kept on the episode for later broadcasts.
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						// Both byte counts go through the same scaleBytes, so the bar's max and
						// progress stay in the same unit.
						int progress2 = TimeFormatter.scaleBytes(progress);
						int total2 = TimeFormatter.scaleBytes(total);

						episode.downloadProgress.setMax(total2);
						episode.downloadProgress.setProgress(progress2);

						// The bar stays visible while scaled progress is below the scaled total
						// and hides once they meet; for example 5 of 10 shows it and 10 of 10
						// hides it.
						if (progress2 < total2) {
							episode.downloadProgress.setVisibility(View.VISIBLE);
						} else {
							episode.downloadProgress.setVisibility(View.GONE);
						}
					}
				} else {
					episode.setStatusText(TimeFormatter.formatProgress(
							context,
							progress, context
									.getString(R.string.downloading_x_bytesize)));
				}

				episode.updateDownloadMenu();
			}
		} else if ("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent
					.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0)
					&& (fromUri.equals(episode.getCurrentUrl()))) {
				episode.showStatus(CacheState.CANCELLED);

				// The bar is hidden so a cancelled download leaves no partial progress on screen.
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateDownloadMenu();
			}
		} else if ("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR".equals(action)) {
			String fileName = intent
					.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if ((fileName != null) && (fileName.length() > 0)
					&& (fileName.equals(episode.getCurrentUrl()))) {
				String errorMessage = intent
						.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
				// A non-empty message from the downloader is preferred over the generic ERROR
				// label.
				if ((errorMessage != null) && (errorMessage.length() > 0)) {
					episode.setStatusText( context.getString(
							R.string.error_message, errorMessage));
				} else {
					episode.showStatus(CacheState.ERROR);
				}

				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateDownloadMenu();
			}
		}
	}

}
