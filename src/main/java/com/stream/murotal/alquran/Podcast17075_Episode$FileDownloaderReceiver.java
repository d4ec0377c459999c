/*
 * Reports FileDownloader broadcasts on the Podcast17075_Episode screen for the track it shows.
 * PROGRESS writes byte counts to the status line and drives the download progress bar, and
 * CANCELLED and ERROR set the status and hide the bar. Each branch needs FROM_URI to equal
 * getCurrentUri() and ends by refreshing the menu items, so the download and cancel choices follow
 * the download's state.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast17075_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	final Podcast17075_Episode activity;
	
	public Podcast17075_Episode$FileDownloaderReceiver(Podcast17075_Episode newActivity) {
		super();
		activity = newActivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String newUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if(newUri != null && newUri.length() > 0 && newUri.equals(activity.getCurrentUri())) {
				// Missing byte extras read as 0; a total of 0 means the size is unknown and takes
				// the branch that shows only the downloaded count.
				long currentSize = intent.getLongExtra("com.stream.murotal.alquran.extra.PROGRESS_BYTES", 0);
				long downloadSize = intent.getLongExtra("com.stream.murotal.alquran.extra.TOTAL_BYTES", 0);
				
				if(downloadSize>0) {
					activity.showStatusMessage(
							TimeFormatter.formatProgress(context,
									currentSize,
									downloadSize,
									context.getString(R.string.downloading_x_of_y_bytesize)));
					// Both counts go through scaleBytes so the bar's max and progress share one
					// scale; the bar stays visible only while value < max and hides once progress
					// reaches max.
					int value = TimeFormatter.scaleBytes(currentSize);
					int max = TimeFormatter.scaleBytes(downloadSize);
					// Looked up lazily and kept on the activity so later broadcasts reuse it.
					if(activity.downloadProgress == null)
						activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
					if(activity.downloadProgress!=null) {
						activity.downloadProgress.setMax(max);
						activity.downloadProgress.setProgress(value);
						activity.downloadProgress.setVisibility(value < max ? View.VISIBLE : View.GONE);
					}
				}
				else {
					activity.showStatusMessage(
						TimeFormatter.formatProgress(context,
								currentSize,
								context.getString(R.string.downloading_x_bytesize)));
				}
				
				activity.updateMenuItems();
			}
		}
		else if ("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String newUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if(newUri != null && newUri.length() > 0 && newUri.equals(activity.getCurrentUri())) {
				activity.setStatusText(CacheState.CANCELLED);
				
				if(activity.downloadProgress == null)
					activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
				if(activity.downloadProgress != null)
					activity.downloadProgress.setVisibility(View.GONE);
				activity.updateMenuItems();
			}
		}
		else if ("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR".equals(action)) {
			String newUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if(newUri != null && newUri.length() > 0 && newUri.equals(activity.getCurrentUri())) {
				// A non-empty error text is shown through error_message; otherwise the generic
				// ERROR label is used.
				String error = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
				if(error != null && error.length() > 0) {
					activity.showStatusMessage(context.getString(R.string.error_message, error));
				}
				else {
					activity.setStatusText(CacheState.ERROR);
				}
				if(activity.downloadProgress == null) {
					activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
				}
				if(activity.downloadProgress!=null)
					activity.downloadProgress.setVisibility(View.GONE);
				activity.updateMenuItems();
			}
		}
	}
}
