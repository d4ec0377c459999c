/*
 * Receives file downloader broadcasts and shows download progress, cancellation and errors for the
 * track the episode screen currently shows. Each branch first requires a non-empty FROM_URI equal
 * to episode.getCurrentUri(), then updates the status text, the lazily found download_progress bar
 * and the menu items.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast17063_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    final Podcast17063_Episode episode;
    public Podcast17063_Episode$FileDownloaderReceiver(Podcast17063_Episode episode) {
    	this.episode = episode;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(episode.getCurrentUri())) {
                    // Both extras default to 0, so a broadcast without TOTAL_BYTES takes the
                    // unknown-length branch below.
                    long progress = intent.getLongExtra("com.stream.murotal.alquran.extra.PROGRESS_BYTES", 0L);
                    long totalLength = intent.getLongExtra("com.stream.murotal.alquran.extra.TOTAL_BYTES", 0L);
                    if (totalLength > 0L) {
                        String mediaText = TimeFormatter.formatProgress(context, progress, totalLength, context.getString(R.string.downloading_x_of_y_bytesize));  
                        episode.setStatusText(mediaText);
                        
                        // Progress and total pass through the same scaleBytes, so the bar's max
                        // and progress share one unit; the bar stays visible while progress is
                        // below the total, e.g. 500 of 1000 shows it and 1000 of 1000 hides it.
                        int intProgress = TimeFormatter.scaleBytes(progress);
                        int intTotal = TimeFormatter.scaleBytes(totalLength);
                        if (episode.downloadProgress == null) {
                        	episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                        }
                        if (episode.downloadProgress != null) {
                        	episode.downloadProgress.setMax(intTotal);
                            episode.downloadProgress.setProgress(intProgress);
                            episode.downloadProgress.setVisibility(intProgress < intTotal ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        // With no known total only the byte count is shown and the progress bar is
                        // left as it was.
                        String mediaText = TimeFormatter.formatProgress(context, progress, context.getString(R.string.downloading_x_bytesize));
                        episode.setStatusText(mediaText);
                    }
                    // The menu is refreshed on every progress event for the current track, whether
                    // or not the total is known.
                    episode.updateMenuItems();
                }
            }
        } else if ("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(episode.getCurrentUri())) {
                    // A cancelled download sets the CANCELLED label and hides the progress bar
                    // before the menu is refreshed.
                    episode.updateStatusText(CacheState.CANCELLED);
                    if (episode.downloadProgress == null) {
                    	episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                    }
                    if (episode.downloadProgress != null) {
                    	episode.downloadProgress.setVisibility(View.GONE);
                    }
                    episode.updateMenuItems();
                }
            }
        } else if ("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(episode.getCurrentUri())) {
                    String errorString = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
                    // A non-empty ERROR_MESSAGE is formatted into R.string.error_message;
                    // otherwise the generic ERROR label is used, and in both cases the progress
                    // bar is hidden.
                    if (errorString != null && errorString.length() > 0) {
                        episode.setStatusText(context.getString(R.string.error_message, errorString));
                    }
                    else {
                        episode.updateStatusText(CacheState.ERROR);
                    }
                    
                    if (episode.downloadProgress == null) {
                    	episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                    }
                    if (episode.downloadProgress != null) {
                    	episode.downloadProgress.setVisibility(View.GONE);
                    }
                    episode.updateMenuItems();
                }
            }
        }
    }
}
