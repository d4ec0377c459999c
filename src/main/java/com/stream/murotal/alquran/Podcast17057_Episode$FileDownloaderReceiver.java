/*
 * Reflects file-downloader broadcasts for the current episode on its screen. Progress updates the
 * status text and the download bar, while cancellation and errors update the status and hide the
 * bar. Each handled branch first checks that FROM_URI equals the activity's current URI and ends
 * by refreshing the menu items.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17057_Episode$FileDownloaderReceiver extends BroadcastReceiver {
   final Podcast17057_Episode activity;

   public Podcast17057_Episode$FileDownloaderReceiver(Podcast17057_Episode podcast17057_episode) {
      super();
      this.activity = podcast17057_episode;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS".equals(action)) {
         String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
         if (uri != null && uri.length() > 0 && uri.equals(this.activity.getCurrentUri())) {
            long progressBytes = intent.getLongExtra("com.stream.murotal.alquran.extra.PROGRESS_BYTES", 0L);
            long totalBytes = intent.getLongExtra("com.stream.murotal.alquran.extra.TOTAL_BYTES", 0L);
            // With a known total, the text reads as "x of y" and the bar is set from scaled byte
            // counts; setDownloadProgress hides the bar once progress reaches max. Without a total
            // (0 or missing), only the byte count is shown and the bar is left as it was.
            if (totalBytes > 0L) {
               this.activity.setStatusText(TimeFormatter.formatProgress(context, progressBytes, totalBytes,
                     context.getString(R.string.downloading_x_of_y_bytesize)));
               Podcast17057_Episode.setDownloadProgress(this.activity, TimeFormatter.scaleBytes(progressBytes),
                     TimeFormatter.scaleBytes(totalBytes));
            } else {
               this.activity.setStatusText(TimeFormatter.formatProgress(context, progressBytes,
                     context.getString(R.string.downloading_x_bytesize)));
            }

            this.activity.updateMenuItems();
         }
      } else if ("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED".equals(action)) {
         String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
         if (uri != null && uri.length() > 0 && uri.equals(this.activity.getCurrentUri())) {
            Podcast17057_Episode.updateStatusFor(this.activity, CacheState.CANCELLED);
            Podcast17057_Episode.hideDownloadProgress(this.activity);
            this.activity.updateMenuItems();
         }
      } else if ("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR".equals(action)) {
         String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
         if (uri != null && uri.length() > 0 && uri.equals(this.activity.getCurrentUri())) {
            String errorMessage = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
            // A non-empty message is shown inside the error_message string; otherwise the ERROR
            // state's label is used.
            if (errorMessage != null && errorMessage.length() > 0) {
               this.activity.setStatusText(context.getString(R.string.error_message, errorMessage));
            } else {
               Podcast17057_Episode.updateStatusFor(this.activity, CacheState.ERROR);
            }

            // The bar is hidden in both cases, so no stale progress remains on screen.
            Podcast17057_Episode.hideDownloadProgress(this.activity);
            this.activity.updateMenuItems();
         }
      }
   }
}
