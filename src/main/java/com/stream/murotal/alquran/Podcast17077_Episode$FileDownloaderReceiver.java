/*
 * Reflects FileDownloader broadcasts for the shown episode. Progress events update the status line
 * and the download progress bar, while cancel and error events hide the bar and show a final
 * status. Each branch ignores events whose FROM_URI is empty or differs from getCurrentUri, and
 * every handled event ends by refreshing the menu items. The activity registers the receiver in
 * onStart and unregisters it in onStop.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast17077_Episode$FileDownloaderReceiver extends BroadcastReceiver { 
   /**
    * Only state: the activity whose views and fields are updated.
    */
   final Podcast17077_Episode episode; 
   public Podcast17077_Episode$FileDownloaderReceiver (Podcast17077_Episode activity) { 
      this.episode = activity; 
   } 
   @Override 
   public void onReceive(Context context, Intent intent) { 
      String action = intent.getAction();
      if ("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS".equals(action)) {
         String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
         if (fromUri != null && fromUri.length() > 0) {
            // only update the UI for the URI it is currently viewing
            boolean isCurrentFile = fromUri.equals(episode.getCurrentUri());
            if (isCurrentFile) {
               // Both counts default to 0 when missing; a total of 0 is treated as an unknown
               // size.
               long bytesReceived = intent.getLongExtra("com.stream.murotal.alquran.extra.PROGRESS_BYTES", 0);
               long bytesTotal = intent.getLongExtra("com.stream.murotal.alquran.extra.TOTAL_BYTES", 0);
               
               if (bytesTotal > 0) {
                  // With a known total the status shows the received and total sizes through the
                  // downloading_x_of_y_bytesize format.
                  String progressStatus = TimeFormatter.formatProgress(context, bytesReceived, bytesTotal, context.getString(R.string.downloading_x_of_y_bytesize));
                  // update the UI with a progress indicator and the size information
                  episode.setStatusText(progressStatus);
                  // Both ends go through the same scaleBytes, so progress and max share units
                  // before they reach the int-based ProgressBar.
                  int value = TimeFormatter.scaleBytes(bytesReceived);
                  int max = TimeFormatter.scaleBytes(bytesTotal);

                  if (episode.downloadProgress == null) {
                     episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                  }
                  if (episode.downloadProgress != null) {

                     episode.downloadProgress.setMax(max);
                     episode.downloadProgress.setProgress(value);
                     // The bar hides itself once the scaled progress reaches the maximum, for
                     // example when the last chunk makes value equal to max.
                     episode.downloadProgress.setVisibility(value < max ? View.VISIBLE : View.GONE);

                  }
               } else {
                  // update the UI with the size information
                  String progressStatus = TimeFormatter.formatProgress(context, bytesReceived, context.getString(R.string.downloading_x_bytesize));

                  // Without a total only the received size is shown; the progress bar keeps
                  // whatever it last displayed.
                  episode.setStatusText(progressStatus);
               }

               // update our menu items
               episode.updateMenuItems();

            }
         }
      } else if ("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED".equals(action)) {
         String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
         if (fromUri != null && fromUri.length() > 0) {
            // only update the UI for the URI it is currently viewing
            boolean isCurrentFile = fromUri.equals(episode.getCurrentUri());
            if (isCurrentFile) {

               // Cancelling shows the CANCELLED label and hides the bar; updateMenuItems then lets
               // download reappear when the cache state allows it.
               episode.updateStatusText(CacheState.CANCELLED);

               if (episode.downloadProgress == null) {
                  episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
               }
               if (episode.downloadProgress != null) {
                  episode.downloadProgress.setVisibility(View.GONE);
               }

               // update our menu items
               episode.updateMenuItems();

            }

         }
      } else if ("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR".equals(action)) {
         String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
         if (fromUri != null && fromUri.length() > 0) {
            // only update the UI for the URI it is currently viewing
            boolean isCurrentFile = fromUri.equals(episode.getCurrentUri());
            if (isCurrentFile) {
               String errorMessage = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");

               // A non-empty message from the downloader is preferred over the generic ERROR
               // label.
               if (errorMessage != null && errorMessage.length() > 0) {
                  // display error message
                  episode.setStatusText(context.getString(R.string.error_message, errorMessage));
               } else {
                  // display error status
                  episode.updateStatusText(CacheState.ERROR);
               }

               // After an error the bar is hidden with the same lazy lookup as the other branches.
               if (episode.downloadProgress == null) {
                  episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
               }
               if (episode.downloadProgress != null) {
                  episode.downloadProgress.setVisibility(View.GONE);
               }

               // update our menu items
               episode.updateMenuItems();

            }

         }
      }
   } 
};
