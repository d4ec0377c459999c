/*
 * Reacts to broadcasts from the file downloader about the track the episode shows. Progress
 * broadcasts write a "downloading" status and drive a download progress bar. Cancellations and
 * errors set the status and hide the bar. Each handled case ends by refreshing the download menu
 * items, and broadcasts for other URIs are ignored.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast17068_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
	/**
	 * The episode activity whose status text, progress bar and menu items are updated.
	 */
	final Podcast17068_Episode episode;

	public Podcast17068_Episode$FileDownloaderReceiver(Podcast17068_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS".equals(action))
		{
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (uri != null && uri.length() > 0)
			{
				if (uri.equals(this.episode.getCurrentUrl()))
				{
					// Both byte counts default to 0 when their extras are missing.
					long progressBytes = intent.getLongExtra("com.stream.murotal.alquran.extra.PROGRESS_BYTES", 0);
					long totalBytes = intent.getLongExtra("com.stream.murotal.alquran.extra.TOTAL_BYTES", 0);
					// A total of 0 or less means the size is unknown, so only the downloaded byte
					// count is shown and the progress bar is left alone.
					if (totalBytes > 0)
					{
						// The status is built from a "downloading x of y" format string filled
						// with both byte counts.
						episode.setStatusText(TimeFormatter.formatProgress(context, progressBytes, totalBytes,
													context.getString(R.string.downloading_x_of_y_bytesize)));
						// The progress bar is looked up once and kept in the episode field, shared
						// with the cache receiver.
						if (episode.downloadProgress == null)
						{
							episode.downloadProgress = ((ProgressBar)episode.findViewById(R.id.download_progress));
						}
						if (episode.downloadProgress != null)
						{
							// ProgressBar works with int values, so both byte counts go through
							// TimeFormatter.scaleBytes before they are used as maximum and
							// progress.
							episode.downloadProgress.setMax(TimeFormatter.scaleBytes(totalBytes));
							episode.downloadProgress.setProgress(TimeFormatter.scaleBytes(progressBytes));
							// The bar is visible only while the scaled progress is below the
							// scaled total; once both scale to the same value, for example at 100%
							// of the download, it is hidden.
							episode.downloadProgress.setVisibility((TimeFormatter.scaleBytes(progressBytes) < TimeFormatter.scaleBytes(totalBytes)) ?
															 View.VISIBLE : View.GONE);
						}
					}
					else
					{
						// With an unknown total the format string takes only the downloaded byte
						// count.
						episode.setStatusText(TimeFormatter.formatProgress(context, progressBytes,
													context.getString(R.string.downloading_x_bytesize)));
					}
					
					// Update menu options
					episode.updateDownloadMenuItems();
				}
			}
		}
		else if ("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED".equals(action))
		{
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (uri != null && uri.length() > 0)
			{
				if (uri.equals(this.episode.getCurrentUrl()))
				{
					// Cancelling shows the CANCELLED label and hides the bar, so a half-filled bar
					// does not stay on screen.
					episode.showPlaybackStatus(CacheState.CANCELLED);
					
					// Same lazy lookup as in the progress branch, because a cancel may arrive
					// before any progress broadcast.
					if (episode.downloadProgress == null)
					{
						episode.downloadProgress = ((ProgressBar)episode.findViewById(R.id.download_progress));
					}
					if (episode.downloadProgress != null)
					{
						episode.downloadProgress.setVisibility(View.GONE);
					}
					
					episode.updateDownloadMenuItems();
				}
			}
		}
		else if ("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR".equals(action))
		{
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (uri != null && uri.length() > 0)
			{
				if (uri.equals(this.episode.getCurrentUrl()))
				{
					// A non-empty message from the downloader replaces the generic ERROR label.
					String errorMessage = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0)
					{
						episode.setStatusText(context.getString(R.string.error_message, errorMessage));
					}
					else
					{
						episode.showPlaybackStatus(CacheState.ERROR);
					}
					
					// The bar is hidden after an error whether or not a message was shown.
					if (episode.downloadProgress == null)
					{
						episode.downloadProgress = ((ProgressBar)episode.findViewById(R.id.download_progress));
					}
					if (episode.downloadProgress != null)
					{
						episode.downloadProgress.setVisibility(View.GONE);
					}
					
					// The menu is refreshed after an error so the Download item can show again.
					episode.updateDownloadMenuItems();
				}
			}
		}
	}
}
