/*
 * Shows file-download progress, cancellation and errors for the episode being viewed. Each branch
 * first checks that the broadcast's FROM_URI equals episode.getCurrentUri(), so downloads of other
 * tracks leave the screen alone. Progress updates write a status line and drive the determinate
 * progress bar when the total size is known. Cancel and error hide that bar, and every handled
 * case ends by recomputing the download menu items.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17070_Episode$FileDownloaderReceiver extends BroadcastReceiver {

	final Podcast17070_Episode episode;
	
	public Podcast17070_Episode$FileDownloaderReceiver(Podcast17070_Episode episode) {
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if(uri != null && uri.length() > 0
				&& uri.equals(episode.getCurrentUri())) {
				// Both byte counts read as 0 when the extras are missing; a total of 0 means the
				// size is unknown.
				long downloadedBytes = intent.getLongExtra("com.stream.murotal.alquran.extra.PROGRESS_BYTES", 0);
				long bytesTotal = intent.getLongExtra("com.stream.murotal.alquran.extra.TOTAL_BYTES", 0);
				// With a known total, e.g. 1,000,000 of 4,000,000 bytes, the text shows both sizes
				// and the bar gets scaled values; setDownloadProgress hides the bar once
				// downloaded reaches the total.
				if(bytesTotal > 0) {
					episode.setStatusText(
						TimeFormatter.formatProgress(
							context,
							downloadedBytes,
							bytesTotal,
							context.getString(R.string.downloading_x_of_y_bytesize)));
					episode.setDownloadProgress(
						TimeFormatter.scaleBytes(downloadedBytes),
						TimeFormatter.scaleBytes(bytesTotal));
				}
				else {
					// With no total only the downloaded amount is shown, and the progress bar is
					// left as it was.
					episode.setStatusText(
						TimeFormatter.formatProgress(
							context,
							downloadedBytes,
							context.getString(R.string.downloading_x_bytesize)));
				}
				episode.updateDownloadItems();
			}
		}
		else if("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if(uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				episode.showStatus(CacheState.CANCELLED);
				episode.hideDownloadProgress();
				episode.updateDownloadItems();
			}
		}
		else if("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR".equals(action)) {
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if(uri != null && uri.length() > 0
				&& uri.equals(episode.getCurrentUri())) {
				String errorMessage = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
				if(errorMessage != null && errorMessage.length() > 0) {
					// A non-empty error text is formatted into the status line; otherwise the
					// generic ERROR label is used.
					episode.setStatusText(context.getString(R.string.error_message, errorMessage));
				}
				else {
					episode.showStatus(CacheState.ERROR);
				}
				// The bar is hidden on error so no stale partial progress remains visible.
				episode.hideDownloadProgress();
				episode.updateDownloadItems();
			}
		}
	}	
}
