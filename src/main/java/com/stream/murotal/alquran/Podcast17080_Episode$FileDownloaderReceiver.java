/*
 * Turns file-downloader broadcasts for the episode's current uri into download feedback. PROGRESS
 * updates the status text and a progress bar, while CANCELLED and ERROR hide the bar and show the
 * outcome. Each handled action ends by refreshing the episode's download menu items. Broadcasts
 * for other uris, or with a missing or empty uri, change nothing.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;

public class Podcast17080_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
    final Podcast17080_Episode episode;

    public Podcast17080_Episode$FileDownloaderReceiver(Podcast17080_Episode activity)
    {
        super();
        episode = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS".equals(action))
        {
            String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
            if(uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri()))
            {
                long progressBytes = intent.getLongExtra("com.stream.murotal.alquran.extra.PROGRESS_BYTES", 0L);
                long totalBytes = intent.getLongExtra("com.stream.murotal.alquran.extra.TOTAL_BYTES", 0L);
                // With an unknown total (0 or less), only the bytes downloaded so far are shown,
                // and the bar is left untouched.
                if(totalBytes > 0L)
                {
                    episode.setStatusText(TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
                    // Byte counts are longs but ProgressBar takes ints, so both pass through
                    // scaleBytes before becoming progress and max.
                    int progress = TimeFormatter.scaleBytes(progressBytes);
                    int max = TimeFormatter.scaleBytes(totalBytes);
                    // The bar is found on first use and kept in the episode field, so the cache
                    // receiver hides the same view.
                    if(episode.downloadProgress == null)
                        episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                    if(episode.downloadProgress != null)
                    {
                        episode.downloadProgress.setMax(max);
                        episode.downloadProgress.setProgress(progress);
                        // 0 is View.VISIBLE and 8 is View.GONE. With scaled values 40 of 100 the
                        // bar stays visible; at 100 of 100 it is hidden.
                        episode.downloadProgress.setVisibility(progress < max ? 0 : 8);
                    }
                } else
                {
                    episode.setStatusText(TimeFormatter.formatProgress(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
                }
                episode.updateMenuItems();
            }
        } else
        if("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED".equals(action))
        {
            String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
            if(uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri()))
            {
                // The bar is hidden and the menu refreshed, so download is offered again if
                // canDownload allows it.
                episode.showStatus(CacheState.CANCELLED);
                if(episode.downloadProgress == null)
                    episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                if(episode.downloadProgress != null)
                    episode.downloadProgress.setVisibility(8);
                episode.updateMenuItems();
            }
        } else
        if("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR".equals(action))
        {
            String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
            if(uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri()))
            {
                String message = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
                // A non-empty message is filled into error_message; otherwise the generic ERROR
                // label is shown.
                if(message != null && message.length() > 0)
                    episode.setStatusText(context.getString(R.string.error_message, new Object[] {
                        message
                    }));
                else
                    episode.showStatus(CacheState.ERROR);
                if(episode.downloadProgress == null)
                    episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                if(episode.downloadProgress != null)
                    episode.downloadProgress.setVisibility(8);
                episode.updateMenuItems();
            }
        }
    }
}
