/*
 * Turns file-downloader broadcasts into status text, progress bar and menu updates for the episode
 * on screen. Each handled action compares the FROM_URI extra with the episode's current URL, so
 * downloads of other episodes are ignored. Progress broadcasts show byte counts and drive the
 * progress bar, while cancel and error hide the bar; every matching broadcast ends by refreshing
 * the download menu.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast17067_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	/**
	 * The screen whose status text, progress bar and menu this receiver updates.
	 */
	final Podcast17067_Episode episode;
	
	public Podcast17067_Episode$FileDownloaderReceiver(Podcast17067_Episode e) {
		episode = e;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if ("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl())) {
				// Both counts default to 0 when their extras are missing.
				long currentTotal = intent.getLongExtra("com.stream.murotal.alquran.extra.PROGRESS_BYTES", 0);
				long maxTotal = intent.getLongExtra("com.stream.murotal.alquran.extra.TOTAL_BYTES", 0);
				
				// A total of 0 or less means the size is unknown, so only the downloaded byte
				// count is shown and the progress bar is left as it was.
				if (maxTotal > 0) {
					episode.setStatusText(TimeFormatter.formatProgress(context, currentTotal, maxTotal, context.getString(R.string.downloading_x_of_y_bytesize)));
					
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						// Max and progress pass through the same scaleBytes so both stay in one
						// unit. The bar stays visible only while scaled progress is below the
						// scaled total, so it hides once they are equal.
						episode.downloadProgress.setMax(TimeFormatter.scaleBytes(maxTotal));
						episode.downloadProgress.setProgress(TimeFormatter.scaleBytes(currentTotal));
						episode.downloadProgress.setVisibility(
							TimeFormatter.scaleBytes(currentTotal) < TimeFormatter.scaleBytes(maxTotal) ? View.VISIBLE : View.GONE
						);
					}
				} else {
					episode.setStatusText(TimeFormatter.formatProgress(context, currentTotal, context.getString(R.string.downloading_x_bytesize))); 
				}
				
				episode.updateDownloadMenu();
			}
		} else if ("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl())) {
				episode.setStatus(CacheState.CANCELLED);
				
				// The bar is looked up lazily and kept on the episode, since the receiver may run
				// before anything else has fetched it.
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				
				episode.updateDownloadMenu();
			}
		} else if ("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR".equals(action)) {
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl())) {
				String message = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
				
				// A non-empty message is shown inside the error_message string; otherwise the
				// ERROR state label is shown.
				if (message != null && message.length() > 0) {
					episode.setStatusText(context.getString(R.string.error_message, message));
				} else {
					episode.setStatus(CacheState.ERROR);
				}
			
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				
				episode.updateDownloadMenu();
			}
		}
	}
}
