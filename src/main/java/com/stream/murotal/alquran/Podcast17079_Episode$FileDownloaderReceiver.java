/*
 * Shows the file downloader's progress, cancellation and errors for the episode's current track
 * URL; broadcasts for other URLs are ignored. Progress always appears as text. When the total size
 * is known, it also appears on a progress bar that hides once progress reaches the total. Cancel
 * and error hide the bar. Each handled broadcast ends by refreshing the options menu, so the
 * download, cancel and delete items match the new state.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast17079_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    final Podcast17079_Episode episode;

    public Podcast17079_Episode$FileDownloaderReceiver(Podcast17079_Episode episode) {
        this.episode = episode;
}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI"); 
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
				long progress = intent.getLongExtra("com.stream.murotal.alquran.extra.PROGRESS_BYTES", 0L);
				long total = intent.getLongExtra("com.stream.murotal.alquran.extra.TOTAL_BYTES", 0L);
				// A total of 0, which is also the default when the extra is missing, means the
				// size is unknown, so only the downloaded byte count is shown.
				if (total > 0L) {
				    episode.setStatusText(TimeFormatter.formatProgress(context, progress, total,
						    context.getString(R.string.downloading_x_of_y_bytesize)));
					// ProgressBar takes int values, so both long byte counts pass through the same
					// scaleBytes function before going to the bar.
					int p = TimeFormatter.scaleBytes(progress);
					int t = TimeFormatter.scaleBytes(total);
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setMax(t);
						episode.downloadProgress.setProgress(p);
						// The bar stays visible while p < t and is hidden once the scaled progress
						// reaches the scaled total.
						episode.downloadProgress.setVisibility(p < t ? View.VISIBLE : View.GONE);
					}
				} else {
				    episode.setStatusText(TimeFormatter.formatProgress(context, progress,
						    context.getString(R.string.downloading_x_bytesize)));
				}
				episode.updateMenuItems();
			}
		} else if ("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
			    episode.showStatus(CacheState.CANCELLED);
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateMenuItems();
			}
		} else if ("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
				String errorMessage = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
				// A non-empty error text is shown inside error_message; otherwise the generic
				// ERROR label is used.
				if (errorMessage != null && errorMessage.length() > 0) {
					episode.setStatusText(context.getString(R.string.error_message, errorMessage));
				} else {
				    episode.showStatus(CacheState.ERROR);
				}
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateMenuItems();
			}
		} 
	}
}
