/*
 * Turns cache-service broadcasts into updates on a Podcast17080_Episode: status text, menu
 * visibility, the download progress bar, and sometimes the start of playback. Apart from LOADED,
 * every action acts only when its uri extra equals the episode's current uri, so events for other
 * tracks are ignored. The receiver reads and writes the episode's package-visible fields (handler,
 * downloadProgress, cacheService, audioService, playlist, currentTrack) directly. The episode
 * registers it in onStart and unregisters it in onStop, so these fields are only touched while the
 * activity is started.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast17080_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity every broadcast updates, fixed in the constructor.
     */
    final Podcast17080_Episode episode;

    public Podcast17080_Episode$AudioCacheServiceReceiver(Podcast17080_Episode activity)
    {
        super();
        episode = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // LOADED carries a file name rather than a uri. Only a load of Podcast17080_cache.dat, the
        // file the episode's onStop saves, refreshes the menu.
        if("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action))
        {
            String fileName = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
            if(fileName != null && fileName.equals("Podcast17080_cache.dat"))
                episode.updateMenuItems();
        } else
        if("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADING".equals(action))
        {
            String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
            // A null or empty uri never matches. The empty string that getCurrentUri returns when
            // there is no playlist therefore cannot trigger a refresh.
            if(uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri()))
            {
                episode.updateMenuItems();
            }
        } else
        if(!"com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action) && !"com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
        {
            if("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action))
            {
                String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
                if(uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri()))
                {
                    // The deleted status is shown in the status line and also as a long toast.
                    episode.setStatusText(context.getString(R.string.status_deleted));
                    if(episode.handler != null)
                    {
                        // After 4500 ms the posted runnable runs on the episode's handler. Without
                        // a handler the status text simply stays.
                        episode.handler.postDelayed(new Podcast17080EpisodeClearStatusRunnable(this), 4500L);
                    }
                    Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            } else
            if("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED".equals(action))
            {
                String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
                if(uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri()))
                {
                    episode.showStatus(CacheState.CANCELLED);
                    episode.updateMenuItems();
                }
            } else
            if("com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(action))
            {
                String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
                if(uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri()))
                {
                    // A non-empty service message is filled into the error_message format;
                    // otherwise the generic ERROR label is shown.
                    String message = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
                    if(message != null && message.length() > 0)
                        episode.setStatusText(context.getString(R.string.error_message, new Object[] {
                            message
                        }));
                    else
                        episode.showStatus(CacheState.ERROR);
                    episode.updateMenuItems();
                }
            } else
            if("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(action))
            {
                String file = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");
                // This action names the track in the FILE extra instead of FROM_URI, but it is
                // matched against the same current uri.
                if(file != null && file.length() > 0 && file.equals(episode.getCurrentUri()))
                {
                    String status = intent.getStringExtra("com.stream.murotal.alquran.extra.STATUS");
                    if(status != null)
                    {
                        // valueOf throws IllegalArgumentException if the string names no
                        // CacheState constant.
                        CacheState cacheState = CacheState.valueOf(status);
                        episode.showStatus(cacheState);
                        episode.updateMenuItems();
                    }
                }
            }
        } else
        {
            String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
            if(uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri()))
            {
                // The progress bar is found on first use and kept in the episode field, which the
                // download receiver shares. 8 is View.GONE, so the bar disappears once the file is
                // in the cache.
                if(episode.downloadProgress == null)
                    episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                if(episode.downloadProgress != null)
                    episode.downloadProgress.setVisibility(8);
                episode.updateMenuItems();
                // AUTOPLAY picks the outcome: true starts the player on the current track and
                // records PLAYING, while false only records DOWNLOADED.
                if(intent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false))
                {
                    Intent playIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
                    episode.showStatus(CacheState.PLAYING);
                    if(uri != null && episode.cacheService != null && episode.playlist != null)
                    {
                        int position;
                        // A missing audio service is treated as position -1. Example: with a
                        // service at 42000, putObjectWithFlag stores the position together with
                        // the state; with -1, putObject stores the state alone.
                        if(episode.audioService != null)
                            position = episode.audioService.getPosition();
                        else
                            position = -1;
                        if(position != -1)
                            episode.cacheService.putObjectWithFlag(uri, position, CacheState.PLAYING);
                        else
                            episode.cacheService.putObject(uri, CacheState.PLAYING);
                    }
                    // The track index is the episode's shown track, not the playlist's current
                    // index.
                    playIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", episode.currentTrack);
                    // Player type 2 is the value the episode puts in its PLAY intents and that the
                    // audio receiver requires before applying state changes.
                    playIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
                    // startPlayerService starts the service and also binds it when the episode is
                    // not yet bound.
                    episode.startPlayerService(playIntent);
                } else
                {
                    episode.showStatus(CacheState.DOWNLOADED);
                    if(uri != null && episode.cacheService != null && episode.playlist != null)
                    {
                        int position;
                        if(episode.audioService != null)
                            position = episode.audioService.getPosition();
                        else
                            position = -1;
                        if(position != -1)
                            episode.cacheService.putObjectWithFlag(uri, position, CacheState.DOWNLOADED);
                        else
                            episode.cacheService.putObject(uri, CacheState.DOWNLOADED);
                    }
                }
            }
        }
    }
}
