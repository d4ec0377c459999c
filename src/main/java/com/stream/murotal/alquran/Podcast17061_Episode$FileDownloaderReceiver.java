/*
 * Shows the file downloader's progress for the track that the episode displays. Each action reads
 * FROM_URI and acts only when it equals episode.getCurrentFile(). PROGRESS writes a byte-count
 * status line and, when the total is known, drives the shared download progress bar. CANCELLED and
 * ERROR set the status and hide that bar, and every matching action ends by refreshing the
 * episode's download menu.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast17061_Episode$FileDownloaderReceiver extends BroadcastReceiver {

	final Podcast17061_Episode episode;

	public Podcast17061_Episode$FileDownloaderReceiver(Podcast17061_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS".equals(action)) {
			// get file download progress
			String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			
			if (fromUri !=null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile())) {
				// Both extras default to 0. A total of 0 or less counts as an unknown size, and
				// then only the downloaded amount is shown.
				long progress = intent.getLongExtra("com.stream.murotal.alquran.extra.PROGRESS_BYTES", 0);
				long total = intent.getLongExtra("com.stream.murotal.alquran.extra.TOTAL_BYTES", 0);
				
				if (total > 0) {
					// show total with progress
					episode.setStatusText(TimeFormatter.formatProgress(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize)));

					// Progress and total go through the same scaling, so the bar's max and
					// progress share one unit and the long byte counts fit the int ProgressBar
					// API.
					int progressKb = TimeFormatter.scaleBytes(progress);
					int totalKb = TimeFormatter.scaleBytes(total);
					
					// The bar is looked up lazily and kept on the episode, where
					// hideDownloadProgress and the other branches reuse it.
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}
					
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setMax(totalKb);
						episode.downloadProgress.setProgress(progressKb);
						// The bar hides once scaled progress reaches the total, e.g. 2048 of 2048,
						// and stays visible below it, e.g. 1024 of 2048.
						episode.downloadProgress.setVisibility(progressKb < totalKb ? View.VISIBLE : View.GONE);
					}
					
				} else {
					// show progress without total
					episode.setStatusText(TimeFormatter.formatProgress(context, progress, context.getString(R.string.downloading_x_bytesize)));
				}
				
				episode.updateDownloadMenu();
			}
			
		} else if ("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED".equals(action)) {
			// cancelled download
			String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			
			if (fromUri !=null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile())) {
				episode.setStatus(CacheState.CANCELLED);
				
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}
						
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				
				episode.updateDownloadMenu();
			}
			
		} else if ("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile())) {
				String errorMessage = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
				
				// A non-empty downloader message goes into the error_message string; an empty or
				// missing one shows the generic ERROR label.
				if (errorMessage != null && errorMessage.length() > 0) {
					episode.setStatusText(context.getString(R.string.error_message, errorMessage));
				} else {
					episode.setStatus(CacheState.ERROR);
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
