/*
 * Shows FileDownloader progress, cancellation and errors on the episode screen. Each branch acts
 * only when the FROM_URI extra equals the episode's current uri, then updates the status text, the
 * download progress bar and the download menu items through the episode.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast17078_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	final Podcast17078_Episode episode;

	public Podcast17078_Episode$FileDownloaderReceiver(final Podcast17078_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS".equals(action)) {
			final String url = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (url != null && url.length() > 0) {
				if (url.equals(episode.getCurrentUri())) {
					final long byteCount = intent.getLongExtra("com.stream.murotal.alquran.extra.PROGRESS_BYTES", 0);
					final long totalBytes = intent.getLongExtra("com.stream.murotal.alquran.extra.TOTAL_BYTES", 0);

					// A total of 0 means the size is unknown, so only the byte count is shown and
					// the progress bar is left untouched.
					if (totalBytes > 0) {
						episode.setStatusText(TimeFormatter.formatProgress(context, byteCount, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
						// Both counts go through the same scaleBytes so that max and progress are
						// in one unit on the bar.
						final int kb_progress = TimeFormatter.scaleBytes(byteCount);
						final int kb_max = TimeFormatter.scaleBytes(totalBytes);
						if (episode.downloadProgress == null) {
							episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
						}
						if (episode.downloadProgress != null) {
							episode.downloadProgress.setMax(kb_max);
							episode.downloadProgress.setProgress(kb_progress);
							// Once the scaled progress reaches the scaled max, for example both
							// 500, the bar is hidden; below that it stays visible.
							episode.downloadProgress.setVisibility(kb_progress < kb_max ? View.VISIBLE : View.GONE);
						}
					} else {
						episode.setStatusText(TimeFormatter.formatProgress(context, byteCount, context.getString(R.string.downloading_x_bytesize)));
					}
					episode.updateDownloadMenuItems();
				}
			}
		} else if ("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED".equals(action)) {
			final String url = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (url != null && url.length() > 0) {
				if (url.equals(episode.getCurrentUri())) {
					episode.updateStatusText(CacheState.CANCELLED);
					// Cancel and error both hide the bar, looking it up first if it has not been
					// kept on the episode yet.
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
					episode.updateDownloadMenuItems();
				}
			}
		} else if ("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR".equals(action)) {
			final String url = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (url != null && url.length() > 0) {
				if (url.equals(episode.getCurrentUri())) {
					final String errorMessage = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0) {
						// A non-empty error message replaces the generic ERROR label, as in the
						// cache receiver.
						episode.setStatusText(context.getString(R.string.error_message, errorMessage));
					} else {
						episode.updateStatusText(CacheState.ERROR);
					}
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
					episode.updateDownloadMenuItems();
				}
			}
		}
	}
}
