/*
 * Mirrors file download events onto the episode screen, but only for the episode's current URL.
 * PROGRESS writes byte counts to the status text and sizes the download bar. CANCELLED and ERROR
 * set the status and hide the bar. Each handled branch ends by refreshing the download menu items.
 * The DOWNLOADED action it is registered for has no branch here and has no effect.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

/**
 * FileDownloaderService Module BroadcastReceiver; receives info from
 * file download service and passes it onto the appropriate screen elements
 *
 */
public class Podcast17062_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
	// Receiver owner
	final Podcast17062_Episode episode;

	/**
	 * Construct the receiver
	 */
	public Podcast17062_Episode$FileDownloaderReceiver(Podcast17062_Episode episode)
	{
		this.episode = episode;
	}

	/**
	 * Receive a new intent
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS".equals(action))
		{
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (uri != null && uri.length() > 0)
			{
				if (uri.equals(episode.getCurrentUrl()))
				{
					long bytesRead = intent.getLongExtra("com.stream.murotal.alquran.extra.PROGRESS_BYTES", 0);
					// Both byte extras default to 0 when absent.
					long totalBytes = intent.getLongExtra("com.stream.murotal.alquran.extra.TOTAL_BYTES", 0);
					// A total of 0 means the size is unknown. Only the bytes read are shown, with
					// the other format string, and the bar is left unchanged.
					if (totalBytes > 0)
					{
						episode.setStatusText(TimeFormatter.formatProgress(context,
							bytesRead, totalBytes,
							context.getString(R.string.downloading_x_of_y_bytesize)));

						// Both values go through scaleBytes, so progress and max are in the same
						// unit.
						int progress = TimeFormatter.scaleBytes(bytesRead);
						int max = TimeFormatter.scaleBytes(totalBytes);
						
						if (episode.downloadProgress == null)
						{
							episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
						}
						if (episode.downloadProgress != null)
						{
							episode.downloadProgress.setMax(max);
							episode.downloadProgress.setProgress(progress);
							// The bar stays visible while progress is below max and hides once
							// they are equal. For example, 50 of 100 shows the bar and 100 of 100
							// hides it.
							episode.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
						}
					}
					else
					{
						episode.setStatusText(TimeFormatter.formatProgress(context,
							bytesRead, context.getString(R.string.downloading_x_bytesize)));
					}
					// This runs whether or not the total is known, so Cancel stays in step with
					// the download.
					episode.updateDownloadMenuItems();
				}
			}
		}
		else
		if ("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED".equals(action))
		{
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (uri != null && uri.length() > 0)
			{
				if (uri.equals(episode.getCurrentUrl()))
				{
					// Update the download status
					Podcast17062_Episode.updateStatusText(episode, CacheState.CANCELLED);
					if (episode.downloadProgress == null)
					{
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null)
					{
						episode.downloadProgress.setVisibility(View.GONE);
					}
					episode.updateDownloadMenuItems();
				}
			}
		}
		else
		if ("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR".equals(action))
		{
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (uri != null && uri.length() > 0)
			{
				if (uri.equals(episode.getCurrentUrl()))
				{
					String errorMessage = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0)
					{
						// A non-empty error message is shown through the format string. Otherwise
						// the ERROR state label is used.
						episode.setStatusText(context.getString(R.string.error_message, errorMessage));
					}
					else
					{
						Podcast17062_Episode.updateStatusText(episode, CacheState.ERROR);
					}
					if (episode.downloadProgress == null)
					{
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null)
					{
						episode.downloadProgress.setVisibility(View.GONE);
					}
					// After the error, the menu is recomputed so Download can be offered again if
					// the cache state allows it.
					episode.updateDownloadMenuItems();
				}
			}
		}
	}
}
