/*
 * Shows file-download progress, cancellation and errors for the episode's current URL on its
 * status text and download bar. Each branch first checks that the FROM_URI extra equals
 * getCurrentUrl(). It then updates the text, shows or hides the download bar (looked up on first
 * use), and calls updateDownloadItems so the download, cancel and delete menu items follow.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast17064_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
    public Podcast17064_Episode$FileDownloaderReceiver(Podcast17064_Episode episode) { this.episode = episode; }

    @Override
    public void onReceive(Context context, Intent intent)
    {
    	String action = intent.getAction();

    	if ("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS".equals(action))
    	{
            String path = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
            if (path != null && path.length() > 0 && path.equals(episode.getCurrentUrl()))
            {
            	// Both counts default to 0. A total of 0 or less means the size is unknown: only
            	// the received bytes are shown, and the bar is not touched.
            	long progress = intent.getLongExtra("com.stream.murotal.alquran.extra.PROGRESS_BYTES", 0);
            	long totalBytes = intent.getLongExtra("com.stream.murotal.alquran.extra.TOTAL_BYTES", 0);

            	if (totalBytes > 0)
            	{
            		episode.setStatusMessage(TimeFormatter.formatProgress(context, progress, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));

                	// ProgressBar takes int max and progress values, so both long counts go
                	// through the same scaleBytes call before reaching it.
                	int intProgress = TimeFormatter.scaleBytes(progress);
                	int intTotalBytes = TimeFormatter.scaleBytes(totalBytes);

                	if (episode.downloadProgress == null) episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                	if (episode.downloadProgress != null)
                	{
		    				episode.downloadProgress.setMax(intTotalBytes);
		    				episode.downloadProgress.setProgress(intProgress);
                		// The bar stays visible until the scaled progress reaches the scaled
                		// total: 50 of 100 shows it, and 100 of 100 hides it.
                		episode.downloadProgress.setVisibility(intProgress < intTotalBytes ? View.VISIBLE : View.GONE);
                	}
            	}
            	else
            	{
            		episode.setStatusMessage(TimeFormatter.formatProgress(context, progress, context.getString(R.string.downloading_x_bytesize)));
            	}

            	episode.updateDownloadItems();
                }
    	}
    	else if ("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED".equals(action))
    	{
            String cancelledUrl = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");

            if (cancelledUrl != null && cancelledUrl.length() > 0 && cancelledUrl.equals(episode.getCurrentUrl()))
            {
          		// A cancelled download shows the CANCELLED label and hides the bar, just as an
          		// error does below.
          		episode.showStatus(CacheState.CANCELLED);

			    	if (episode.downloadProgress == null) episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
			    	if (episode.downloadProgress != null)
                {
                    episode.downloadProgress.setVisibility(View.GONE);
                }

            	episode.updateDownloadItems();
            }
    	}
    	else if ("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR".equals(action))
    	{
            String errorUrl = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
            if (errorUrl != null && errorUrl.length() > 0 && errorUrl.equals(episode.getCurrentUrl()))
            {
               	String errorMessage = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");

               	// A non-empty message is shown through the error_message format; otherwise the
               	// ERROR label is used.
               	if (errorMessage != null && errorMessage.length() > 0)
               	{
               		episode.setStatusMessage(context.getString(R.string.error_message, errorMessage));
               	}
               	else
               	{
               		episode.showStatus(CacheState.ERROR);
               	}

        	   	if (episode.downloadProgress == null) episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
        	   	if (episode.downloadProgress != null)
        	   	{
                    episode.downloadProgress.setVisibility(View.GONE);
               	}

            	episode.updateDownloadItems();
            }
    	}
    }

    /**
     * Set once in the constructor; every branch acts on this activity.
     */
    private final Podcast17064_Episode episode;
}
