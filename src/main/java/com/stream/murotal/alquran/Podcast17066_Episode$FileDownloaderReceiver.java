/*
 * Receives file downloader broadcasts for the displayed episode and turns them into status text, a
 * download progress bar and menu refreshes. Each branch ignores broadcasts whose FROM_URI is empty
 * or differs from episode.getCurrentUrl(). PROGRESS updates the text and the bar, while CANCELLED
 * and ERROR set the status and hide the bar. Each handled branch ends with updateMenuItems, so the
 * download, cancel and delete entries follow the new state.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast17066_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
    final Podcast17066_Episode episode;
    
    public Podcast17066_Episode$FileDownloaderReceiver(Podcast17066_Episode episode)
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
            String url = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
            
            if ((url != null) && (url.length() > 0))
            {
                if (url.equals(episode.getCurrentUrl()))
                {
                    long bytesReceived = intent.getLongExtra("com.stream.murotal.alquran.extra.PROGRESS_BYTES", 0);
                    long totalBytes = intent.getLongExtra("com.stream.murotal.alquran.extra.TOTAL_BYTES", 0);
                    
                    // A total of 0 is the default when TOTAL_BYTES is absent and is treated as an
                    // unknown size. In that case only the received count is formatted and the bar
                    // is left untouched.
                    if (totalBytes > 0)
                    {
                        episode.setStatusText(TimeFormatter.formatProgress(context, bytesReceived, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
                        
                        // Both counts go through the same TimeFormatter.scaleBytes call so they
                        // fit the int max and progress of ProgressBar.
                        int kilobytesReceived = TimeFormatter.scaleBytes(bytesReceived);
                        int totalKilobytes = TimeFormatter.scaleBytes(totalBytes);
                        
                        if (episode.downloadProgress == null)
                        {
                            episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                        }
                        
                        if (episode.downloadProgress != null)
                        {
                            episode.downloadProgress.setMax(totalKilobytes);
                            episode.downloadProgress.setProgress(kilobytesReceived);
                            // The bar stays visible while the scaled received count is below the
                            // scaled total, for example 300 of 1200. It hides once they are equal,
                            // for example 1200 of 1200.
                            episode.downloadProgress.setVisibility((kilobytesReceived < totalKilobytes) ? View.VISIBLE : View.GONE);
                        }
                    }
                    else
                    {
                        episode.setStatusText(TimeFormatter.formatProgress(context, bytesReceived, context.getString(R.string.downloading_x_bytesize)));
                    }
                    
                    // The menu is refreshed on every progress event, so the cancel item can appear
                    // as soon as the cache reports DOWNLOADING.
                    episode.updateMenuItems();                    
                }
            }
        }
        else if ("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED".equals(action))
        {
            String url = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
            
            if ((url != null) && (url.length() > 0))
            {
                if (url.equals(episode.getCurrentUrl()))
                {
                    // CANCELLED shows the cancelled label and hides the bar. The bar is looked up
                    // once and then kept in the shared episode field.
                    Podcast17066_Episode.showStatus(episode, CacheState.CANCELLED);

                    if (episode.downloadProgress == null)
                    {
                        episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                    }

                    if (episode.downloadProgress != null)
                    {
                        episode.downloadProgress.setVisibility(View.GONE);
                    }
                    
                    episode.updateMenuItems();
                }
            }
        }
        else if ("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR".equals(action))
        {
            String url = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
            
            if ((url != null) && (url.length() > 0))
            {
                if (url.equals(episode.getCurrentUrl()))
                {
                    String errorMessage = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
                    
                    // A non-empty ERROR_MESSAGE is shown with the error_message format, otherwise
                    // the generic ERROR label is used. In both cases the bar is then hidden.
                    if ((errorMessage != null) && (errorMessage.length() > 0))
                    {
                        episode.setStatusText(context.getString(R.string.error_message, errorMessage));
                    }
                    else
                    {
                        Podcast17066_Episode.showStatus(episode, CacheState.ERROR);
                    }
                    
                    if (episode.downloadProgress == null)
                    {
                        episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                    }

                    if (episode.downloadProgress != null)
                    {
                        episode.downloadProgress.setVisibility(View.GONE);
                    }

                    episode.updateMenuItems();
                }
            }
        }        
    }
}
