/*
 * Shows file-download broadcasts for the shown track in the episode screen's status line and
 * download progress bar. It refreshes the download menu items after each handled broadcast. Each
 * branch ignores broadcasts whose FROM_URI is missing, empty or belongs to another track. Progress
 * shows byte counts, with a bar only when the total size is known; cancel and error hide the bar.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast17076_Episode$FileDownloaderReceiver extends
        BroadcastReceiver
{
    /**
     * The activity whose status text, shared progress bar and menu items are updated.
     */
    final Podcast17076_Episode episode;

    public Podcast17076_Episode$FileDownloaderReceiver(
            Podcast17076_Episode episode)
    {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context,
            Intent intent)
    {
        String action = intent.getAction();
        if ("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS"
                .equals(action))
        {
            String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0)
                    && (fromUri.equals(this.episode.getCurrentUrl())))
            {
                long progressBytes = intent.getLongExtra("com.stream.murotal.alquran.extra.PROGRESS_BYTES", 0L);
                long totalBytes = intent.getLongExtra("com.stream.murotal.alquran.extra.TOTAL_BYTES", 0L);
                // A total of 0 or less, which is also the default when TOTAL_BYTES is missing,
                // means the size is unknown. In that case only the downloaded byte count is shown
                // and the bar is left untouched.
                if (totalBytes > 0L) {
                    this.episode.setStatusText(TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));

                    // Both counts pass through the same scaleBytes call, so the int-based progress
                    // bar compares them on one scale.
                    int progress = TimeFormatter.scaleBytes(progressBytes);
                    int max = TimeFormatter.scaleBytes(totalBytes);
                    if (this.episode.downloadProgress == null)
                        this.episode.downloadProgress = ((ProgressBar) this.episode
                                .findViewById(R.id.download_progress));
                    if (this.episode.downloadProgress != null)
                    {
                        this.episode.downloadProgress.setMax(max);
                        this.episode.downloadProgress.setProgress(progress);
                        // The bar stays visible while progress is below max and is hidden once
                        // they are equal. Example: progress 50 of max 100 shows it, while 100 of
                        // 100 hides it.
                        int visibility = progress < max ? View.VISIBLE : View.GONE;
                        this.episode.downloadProgress.setVisibility(visibility);
                    }
                }
                else
                    this.episode
                            .setStatusText(TimeFormatter.formatProgress(context,
                                    progressBytes, context.getString(R.string.downloading_x_bytesize)));
                // Menus are refreshed for known and unknown sizes alike, so download and cancel
                // entries follow the cache state during the transfer.
                this.episode.updateMenuItems();
            }
        }
        else if ("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED".equals(action))
        {
            String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0)
                    && (fromUri.equals(this.episode.getCurrentUrl())))
            {
                this.episode.showStatus(CacheState.CANCELLED);
                // Hides the bar the same way the PROGRESS branch finds it, looking it up first if
                // no receiver has done so yet.
                if (this.episode.downloadProgress == null)
                    this.episode.downloadProgress = ((ProgressBar) this.episode
                            .findViewById(R.id.download_progress));
                if (this.episode.downloadProgress != null)
                    this.episode.downloadProgress.setVisibility(View.GONE);
                this.episode.updateMenuItems();
            }
        }
        else if ("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR"
                .equals(action))
        {
            String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0)
                    && (fromUri.equals(this.episode.getCurrentUrl())))
            {
                String errorMessage = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
                // A non-empty ERROR_MESSAGE replaces the generic ERROR label; either way the bar
                // is then hidden and the menus refreshed.
                if ((errorMessage != null) && (errorMessage.length() > 0))
                    this.episode.setStatusText(context
                            .getString(R.string.error_message, errorMessage));
                else
                    this.episode.showStatus(CacheState.ERROR);
                if (this.episode.downloadProgress == null)
                    this.episode.downloadProgress = ((ProgressBar) this.episode
                            .findViewById(R.id.download_progress));
                if (this.episode.downloadProgress != null)
                    this.episode.downloadProgress.setVisibility(View.GONE);
                this.episode.updateMenuItems();
            }
        }
    }
}
