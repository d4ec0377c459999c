/*
 * Shows FileDownloader progress, cancel and error broadcasts on the episode screen. Each branch
 * acts only when FROM_URI equals the episode's current URI, and each ends with updateMenuItems so
 * the download, cancel and delete entries follow the new state. Progress with a known total shows
 * "x of y" text and fills the download bar. Cancel and error hide the bar again.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast17058_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    /**
     * The screen updated by every branch; it is created and registered in onStart and unregistered
     * in onStop.
     */
    final Podcast17058_Episode episode;

    public Podcast17058_Episode$FileDownloaderReceiver(Podcast17058_Episode episode1) {
        super();
        episode = episode1;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");

            if ((uri != null) && (uri.length() > 0) && (uri.equals(episode.getCurrentUri()))) {
                long progress = intent.getLongExtra("com.stream.murotal.alquran.extra.PROGRESS_BYTES", 0);
                // TOTAL_BYTES defaults to 0 when absent. A total of zero or less takes the
                // unknown-length branch, which shows only the bytes received so far.
                long length = intent.getLongExtra("com.stream.murotal.alquran.extra.TOTAL_BYTES", 0);

                if (length > 0) {
                    episode
                            .showStatus(TimeFormatter.formatProgress(context, progress, length, context.getString(R.string.downloading_x_of_y_bytesize)));

                    if (episode.downloadProgress == null) {
                        // The bar view is looked up on first use and cached in the episode's field
                        // for later broadcasts.
                        episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                    }

                    if (episode.downloadProgress != null) {
                        // ProgressBar takes int values, so both the byte total and the bytes so
                        // far go through the same scaleBytes call and keep their ratio.
                        episode.downloadProgress.setMax(TimeFormatter.scaleBytes(length));
                        episode.downloadProgress.setProgress(TimeFormatter.scaleBytes(progress));

                        // The bar stays visible until the scaled progress reaches the scaled
                        // total. For example, progress equal to length hides it.
                        episode.downloadProgress.setVisibility((TimeFormatter.scaleBytes(progress) < TimeFormatter.scaleBytes(length) ? View.VISIBLE
                                : View.GONE));
                    }
                }
                else {
                    episode.showStatus(TimeFormatter.formatProgress(context, progress, context.getString(R.string.downloading_x_bytesize)));
                }

                episode.updateMenuItems();
            }
        }
        else if ("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");

            if ((uri != null) && (uri.length() > 0) && (uri.equals(episode.getCurrentUri()))) {
                // The cancelled label replaces any progress text left from earlier PROGRESS
                // broadcasts.
                episode.setStatusText(CacheState.CANCELLED);

                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                }

                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }

                episode.updateMenuItems();
            }
        }
        else if ("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR".equals(action)) {
            String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");

            if ((uri != null) && (uri.length() > 0) && (uri.equals(episode.getCurrentUri()))) {
                String message = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");

                // A non-empty message is formatted through error_message. An empty or missing one
                // falls back to the generic ERROR label.
                if ((message != null) && (message.length() > 0)) {
                    episode.showStatus(context.getString(R.string.error_message, message));
                }
                else {
                    episode.setStatusText(CacheState.ERROR);
                }

                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                }

                // The bar is hidden so a failed download does not leave a partly filled bar on
                // screen.
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }

                episode.updateMenuItems();
            }
        }
    }
}
