/*
 * Receives broadcasts from the audio cache service and shows them on the episode screen this
 * receiver was built with. onReceive picks a branch by action. Every branch except LOADED first
 * drops events whose URL or file extra is empty or differs from episode.getCurrentUrl(), so events
 * for other tracks are ignored. Matching events update the status text, the download progress bar
 * and the options menu. The DOWNLOADED/ALREADY_IN_CACHE branch also writes the new cache state
 * back into episode.audioCache and, when AUTOPLAY is set, starts playback through the episode's
 * static entry points.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast17066_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * The screen that receives every update. It is set once in the constructor, and its
     * package-private fields are read and lazily filled directly from here.
     */
    final Podcast17066_Episode episode;
    
    public Podcast17066_Episode$AudioCacheServiceReceiver(Podcast17066_Episode episode)
    {
        super();
        this.episode = episode;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        
        // LOADED carries a file name rather than a URL, and only the episode's own cache file
        // causes a menu refresh. It is the same name the activity saves the cache under in onStop.
        if ("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action))
        {
            String filename = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
            
            if ((filename != null) && (filename.equals("Podcast17066_cache.dat")))
            {
                episode.updateMenuItems();
            }
        }
        else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADING".equals(action))
        {
            String url = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");

            // A null or empty URL is dropped before the comparison, so a broadcast without
            // FROM_URI never touches the screen.
            if ((url != null) && (url.length() > 0))
            {
                if (url.equals(episode.getCurrentUrl()))
                {
                    episode.updateMenuItems();
                }
            }
        }
        else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                 "com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
        {
            String url = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
            
            if ((url != null) && (url.length() > 0))
            {
                if (url.equals(episode.getCurrentUrl()))
                {
                    // The progress bar is looked up once and kept in the shared field. If the
                    // layout has no such view, findViewById returns null and the hide step is
                    // skipped.
                    if (episode.downloadProgress == null)
                    {
                        episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                    }
                    
                    if (episode.downloadProgress != null)
                    {
                        episode.downloadProgress.setVisibility(View.GONE);
                    }

                    episode.updateMenuItems();
                    
                    // AUTOPLAY defaults to false, so a finished download plays only when the
                    // broadcast carries the flag. It is the same extra the download-and-play
                    // fallback intent sets to true.
                    if (intent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false))
                    {
                        Intent playIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
                        
                        Podcast17066_Episode.showStatus(episode, CacheState.PLAYING);

                        if ((url != null) && (episode.audioCache != null) && (episode.playlist != null))
                        {
                            // The position is stored together with the new state. -1 stands for
                            // "no bound audio service", in which case only the state is stored
                            // with putObject; otherwise putObjectWithFlag gets both, for example
                            // position 42000 with PLAYING.
                            int progress = -1;
                            
                            if (episode.audioService != null)
                            {
                                progress = episode.audioService.getPosition();
                            }
                            
                            if (progress != -1)
                            {
                                episode.audioCache.putObjectWithFlag(url, progress, CacheState.PLAYING);
                            }
                            else
                            {
                                episode.audioCache.putObject(url, CacheState.PLAYING);
                            }
                        }
                        
                        // The intent carries the displayed track index and player type 2. That is
                        // the type the audio service receiver filters on, so the resulting
                        // STATE_CHANGED broadcasts are applied to this screen.
                        playIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", episode.currentTrack);
                        playIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
                        Podcast17066_Episode.startPlayService(episode, playIntent);                        
                    }
                    else
                    {
                        Podcast17066_Episode.showStatus(episode, CacheState.DOWNLOADED);
                        
                        if ((url != null) && (episode.audioCache != null) && (episode.playlist != null))
                        {
                            int progress = -1;
                            
                            if (episode.audioService != null)
                            {
                                progress = episode.audioService.getPosition();
                            }
                            
                            if (progress != -1)
                            {
                                episode.audioCache.putObjectWithFlag(url, progress, CacheState.DOWNLOADED);
                            }
                            else
                            {
                                episode.audioCache.putObject(url, CacheState.DOWNLOADED);
                            }
                        }
                    }
                }
            }
        }
        else if ("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action))
        {
            String url = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
            
            if ((url != null) && (url.length() > 0))
            {
                if (url.equals(episode.getCurrentUrl()))
                {
                    // The status shows the deleted message at once, and the Toast appears right
                    // away. If the handler exists, EpisodeStateRunnable, built with this receiver,
                    // is posted to run 4500 ms later.
                    episode.setStatusText(context.getString(R.string.status_deleted));
                    
                    if (episode.handler != null)
                    {
                        episode.handler.postDelayed(new EpisodeStateRunnable(this), 4500);
                    }                    

                    Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            }
        }
        else if ("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED".equals(action))
        {
            String url = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
            
            if ((url != null) && (url.length() > 0))
            {
                if (url.equals(episode.getCurrentUrl()))
                {
                    Podcast17066_Episode.showStatus(episode, CacheState.CANCELLED);
                    episode.updateMenuItems();
                }
            }
        }
        else if ("com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(action))
        {
            String url = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
            
            if ((url != null) && (url.length() > 0))
            {
                if (url.equals(episode.getCurrentUrl()))
                {
                    String errorMessage = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
                    
                    // A non-empty ERROR_MESSAGE is shown through the error_message format string.
                    // A null or empty one falls back to the generic ERROR state label.
                    if ((errorMessage != null) && (errorMessage.length() > 0))
                    {
                        episode.setStatusText(context.getString(R.string.error_message, errorMessage));
                    }
                    else
                    {
                        Podcast17066_Episode.showStatus(episode, CacheState.ERROR);
                    }
                    
                    episode.updateMenuItems();
                }
            }
        }
        else if ("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(action))
        {
            String file = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");

            if ((file != null) && (file.length() > 0))
            {
                if (file.equals(episode.getCurrentUrl()))
                {
                    String status = intent.getStringExtra("com.stream.murotal.alquran.extra.STATUS");
                    
                    if (status != null)
                    {
                        // STATUS must be the exact name of a CacheState constant, because
                        // Enum.valueOf throws IllegalArgumentException for any other string.
                        CacheState state = CacheState.valueOf(status);
                        Podcast17066_Episode.showStatus(episode, state);         
                        episode.updateMenuItems();
                    }
                }
            }
        }        
    }
}
