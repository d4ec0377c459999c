/*
 * Shows download progress, cancellation and errors from the file downloader for the track on
 * screen. Each branch acts only when the FROM_URI extra equals the episode's current URL. Progress
 * with a known total shows an "x of y" text and fills the download bar. Progress with an unknown
 * total shows only the bytes received. Each handled broadcast ends by refreshing the episode's
 * menu items.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/*
 * Used to receive file downloader broadcast messages
 */
public class Podcast17060_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
	/**
	 * Activity whose status text, progress bar and menu each branch updates; fixed when the
	 * receiver is built.
	 */
	final Podcast17060_Episode episode;

	public Podcast17060_Episode$FileDownloaderReceiver(Podcast17060_Episode episode)
	{
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if ("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS".equals(action))
		{
			String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			// A null or empty URI never matches, so progress for other tracks is ignored.
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(this.episode.getCurrentUrl()))
			{
				long bytesDownloaded = intent.getLongExtra("com.stream.murotal.alquran.extra.PROGRESS_BYTES", 0);
				long totalSize = intent.getLongExtra("com.stream.murotal.alquran.extra.TOTAL_BYTES", 0);

				// TOTAL_BYTES defaults to 0, so a size of 0 or less is taken as unknown and the
				// bar is left untouched.
				if (totalSize > 0)
				{
					String text = TimeFormatter.formatProgress(context, bytesDownloaded, totalSize,
							context.getString(R.string.downloading_x_of_y_bytesize));
					episode.setStatusText(text);

					// Both values go through scaleBytes so the bar's max and its progress stay in
					// the same int units even though byte counts are longs.
					int progress = TimeFormatter.scaleBytes(bytesDownloaded);
					int total = TimeFormatter.scaleBytes(totalSize);
					if (this.episode.downloadProgress == null)
					{
						this.episode.downloadProgress = (android.widget.ProgressBar) this.episode.findViewById(R.id.download_progress);
					}

					if (this.episode.downloadProgress != null)
					{
						this.episode.downloadProgress.setMax(total);
						this.episode.downloadProgress.setProgress(progress);
						// The bar hides once progress reaches the total. For example, 500 of 500
						// scaled units gives GONE, while 499 of 500 keeps it visible.
						this.episode.downloadProgress.setVisibility(
								(progress < total) ? View.VISIBLE : View.GONE);
					}
				}
				else
				{
					String text = TimeFormatter.formatProgress(context, bytesDownloaded,
							context.getString(R.string.downloading_x_bytesize));
					episode.setStatusText(text);
				}

				episode.updateMenuItems();
			}
		}
		else if ("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED".equals(action))
		{
			String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(this.episode.getCurrentUrl()))
			{
				episode.updateStatusText(CacheState.CANCELLED);

				// The bar is found lazily and may be absent from the layout, so the lookup is
				// retried and the use guarded.
				if (this.episode.downloadProgress == null)
				{
					this.episode.downloadProgress = (android.widget.ProgressBar) this.episode.findViewById(R.id.download_progress);
				}
				if (this.episode.downloadProgress != null)
				{
					this.episode.downloadProgress.setVisibility(View.GONE);
				}

				episode.updateMenuItems();
			}
		}
		else if ("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR".equals(action))
		{
			String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(this.episode.getCurrentUrl()))
			{
				String errorMessage = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
				// A missing or empty message falls back to the generic ERROR label. The bar is
				// hidden in either case.
				if (errorMessage != null && errorMessage.length() > 0)
				{
					episode.setStatusText(context.getString(R.string.error_message, errorMessage));
				}
				else
				{
					episode.updateStatusText(CacheState.ERROR);
				}

				if (this.episode.downloadProgress == null)
				{
					this.episode.downloadProgress = (android.widget.ProgressBar) this.episode.findViewById(R.id.download_progress);
				}
				if (this.episode.downloadProgress != null)
				{
					this.episode.downloadProgress.setVisibility(View.GONE);
				}

				episode.updateMenuItems();
			}
		}
	}
}
