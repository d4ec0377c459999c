/*
 * Mirrors file-downloader broadcasts for the episode's current URI onto its status text, download
 * progress bar and menu. PROGRESS shows an "x of y" message and a scaled progress bar when the
 * total size is known, or a received-bytes message when it is not. CANCELLED and ERROR hide the
 * bar and set the matching status. Every other action returns without effect. The bar is found
 * lazily and kept in the episode's downloadProgress field, which the cache receiver also uses.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

/// <summary>
/// Receives file download broadcasts from service
/// </summary>
public class Podcast17059_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
  /**
   * Episode this receiver updates; set once in the constructor.
   */
  final Podcast17059_Episode episode;

  public Podcast17059_Episode$FileDownloaderReceiver(Podcast17059_Episode episode)
  {
    super();
    this.episode = episode;
  }

  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS".equals(action))
    {
      String fileUrl = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
      if ((fileUrl != null) && (fileUrl.length() > 0) && (fileUrl.equals(episode.getCurrentUri())))
      {
        // Both byte counts default to 0 when their extras are missing.
        long bytesReceived = intent.getLongExtra("com.stream.murotal.alquran.extra.PROGRESS_BYTES", 0L);
        long contentLength = intent.getLongExtra("com.stream.murotal.alquran.extra.TOTAL_BYTES", 0L);
        // A total of 0 or less is handled as an unknown size: only the received count is shown and
        // the bar is left as it is.
        if (contentLength > 0L)
        {
          episode.setStatusMessage(TimeFormatter.formatProgress(context, bytesReceived, contentLength, context.getString(R.string.downloading_x_of_y_bytesize)));
          // Both counts go through the same scaleBytes, so the bar's max and progress share one
          // unit.
          int progress = TimeFormatter.scaleBytes(bytesReceived);
          int max = TimeFormatter.scaleBytes(contentLength);
          if (episode.downloadProgress == null)
            episode.downloadProgress = ((ProgressBar)episode.findViewById(R.id.download_progress));
          if (episode.downloadProgress != null)
          {
            episode.downloadProgress.setMax(max);
            episode.downloadProgress.setProgress(progress);
            // The bar stays visible while scaled progress is below max and hides once it reaches
            // max, so the final progress broadcast removes it.
            episode.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
          }
        }
        else
        {
          episode.setStatusMessage(TimeFormatter.formatProgress(context, bytesReceived, context.getString(R.string.downloading_x_bytesize)));
        }
        // The menu is refreshed for every matching progress broadcast, whether or not the size is
        // known.
        episode.updateMenuItems();
      }
    }
    else
    {
      if ("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED".equals(action))
      {
        String fileUrl = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
        if ((fileUrl != null) && (fileUrl.length() > 0) && (fileUrl.equals(episode.getCurrentUri())))
        {
          // A cancelled download clears the bar and shows the CANCELLED label; the menu refresh
          // lets the download item return.
          episode.setStatusText(CacheState.CANCELLED);
          if (episode.downloadProgress == null)
            episode.downloadProgress = ((ProgressBar)episode.findViewById(R.id.download_progress));
          if (episode.downloadProgress != null)
            episode.downloadProgress.setVisibility(View.GONE);
          episode.updateMenuItems();
        }
      }
      else
      {
        // Actions other than PROGRESS, CANCELLED and ERROR end here.
        if (!"com.stream.murotal.alquran.FileDownloader.broadcast.ERROR".equals(action))
          return;
        String fileUrl = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
        if ((fileUrl != null) && (fileUrl.length() > 0) && (fileUrl.equals(episode.getCurrentUri())))
        {
          String errMsg = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
          // A non-empty ERROR_MESSAGE is formatted into the error_message string; otherwise the
          // ERROR state label is shown.
          if ((errMsg != null) && (errMsg.length() > 0))
            episode.setStatusMessage(context.getString(R.string.error_message, errMsg));
          else
            episode.setStatusText(CacheState.ERROR);
          // The bar is hidden after an error so a partly filled bar is not left on screen.
          if (episode.downloadProgress == null)
            episode.downloadProgress = ((ProgressBar)episode.findViewById(R.id.download_progress));
          if (episode.downloadProgress != null)
            episode.downloadProgress.setVisibility(View.GONE);
          episode.updateMenuItems();
        }
      }
    }
  }

}
