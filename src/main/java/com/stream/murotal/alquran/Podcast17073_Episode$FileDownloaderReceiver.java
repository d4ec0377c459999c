/*
 * Turns FileDownloader broadcasts for the shown track into download feedback: progress updates the
 * status text and a bar, while cancel and error hide the bar and show a final status. Each branch
 * compares the broadcast's FROM_URI with episode.getCurrentUrl(), and each ends by refreshing the
 * activity's download menu items.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast17073_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    final Podcast17073_Episode episode;

    public Podcast17073_Episode$FileDownloaderReceiver(final Podcast17073_Episode episode) {
		super();
		this.episode = episode;
	}

    @Override
    public void onReceive(final Context context, final Intent intent) {
    	final String action = intent.getAction();
    	if ("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS".equals(action)) {
    		final String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
    		if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
                final long progressBytes = intent.getLongExtra("com.stream.murotal.alquran.extra.PROGRESS_BYTES", 0);
                final long totalBytes = intent.getLongExtra("com.stream.murotal.alquran.extra.TOTAL_BYTES", 0);
                // A total of 0 or less means the size is unknown; then only the bytes received so
                // far are shown and the bar is left as it was.
                if (totalBytes > 0) {
                	episode.setStatusMessage(TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
                    // ProgressBar takes int values, so both counts pass through the same
                    // scaleBytes before setMax and setProgress.
                    int progress = TimeFormatter.scaleBytes(progressBytes);
                    final int total = TimeFormatter.scaleBytes(totalBytes);
                    if (episode.downloadProgress == null) {
                    	episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                    }
                    if (episode.downloadProgress != null) {
	                    episode.downloadProgress.setMax(total);
	                    episode.downloadProgress.setProgress(progress);
	                    // The bar shows while progress is below the total and hides once they are
	                    // equal; with 5 of 10 scaled units it is visible, with 10 of 10 it
	                    // disappears.
	                    episode.downloadProgress.setVisibility((progress < total) ? View.VISIBLE : View.GONE);
                    }
                } else {
                	episode.setStatusMessage(TimeFormatter.formatProgress(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
                }
                // Runs on every progress broadcast so the download and cancel entries follow the
                // cache state while the download runs.
                episode.refreshMenuItems();
    		}
        } else if ("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED".equals(action)) {
        	String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
				episode.setStatusText(CacheState.CANCELLED);
				
				// Same lookup as in the progress branch: the view is found once and kept in the
				// activity's field.
				if (episode.downloadProgress == null) {
                	episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                }
                if (episode.downloadProgress != null) {
                	episode.downloadProgress.setVisibility(View.GONE);
                }
				episode.refreshMenuItems();
			}
        } else if ("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR".equals(action)) {
        	final String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
				final String errorMessage = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
				// A non-empty error text is shown through error_message; a missing or empty one
				// uses the generic ERROR label.
				if (errorMessage != null && errorMessage.length() > 0) {
					episode.setStatusMessage(context.getString(R.string.error_message, errorMessage));
				} else {				
					episode.setStatusText(CacheState.ERROR);
				}
				if (episode.downloadProgress == null) {
                	episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                }
                if (episode.downloadProgress != null) {
                	episode.downloadProgress.setVisibility(View.GONE);
                }
				episode.refreshMenuItems();
			}
        }
    }

}
