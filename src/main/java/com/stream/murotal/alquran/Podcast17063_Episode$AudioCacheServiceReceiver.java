/*
 * Receives audio cache broadcasts and mirrors them onto the Podcast17063_Episode screen it was
 * built with. Most branches compare the FROM_URI or FILE extra with episode.getCurrentUri(), so
 * events for other tracks change nothing. The receiver reads and writes the episode's
 * package-private fields (downloadProgress, audioCache, playlist, audioService, handler) and
 * refreshes the screen through updateStatusText, setStatusText and updateMenuItems. A finished or
 * already cached download either records DOWNLOADED or, when the AUTOPLAY extra is set, records
 * PLAYING and starts AudioService with a PLAY intent.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast17063_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The screen whose views and state every branch updates; a receiver is created per activity
     * instance in onStart.
     */
    final Podcast17063_Episode episode;
    public Podcast17063_Episode$AudioCacheServiceReceiver(Podcast17063_Episode episode) {
    	this.episode = episode;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        // This branch matches by file name rather than by URI: only the cache file named
        // Podcast17063_cache.dat, the name onStop saves under, refreshes the menu.
        if ("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
            if (filename != null) {
                if (filename.equals("Podcast17063_cache.dat")) {
                    episode.updateMenuItems();
                }
            }
        } else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
            // A missing or empty URI can never equal the current track's URI, so it is dropped
            // before the comparison.
            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(episode.getCurrentUri())) {
                    episode.updateMenuItems();
                }
            }
        } else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            // A completed download and a file already in the cache are handled alike: hide the
            // progress bar, refresh the menu, then either start playback or record DOWNLOADED.
            String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(episode.getCurrentUri())) {
                    
                    // The progress bar is found lazily and kept on the episode; the second null
                    // check covers a layout without that view.
                    if (episode.downloadProgress == null) {
                    	episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                    }
                    if (episode.downloadProgress != null) {
                    	episode.downloadProgress.setVisibility(View.GONE);
                    }
                    
                    episode.updateMenuItems();
                    
                    // AUTOPLAY defaults to false, so a broadcast without the extra only records
                    // the download.
                    boolean autoplay = intent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
                    if (autoplay)
                    {
                        // The PLAY intent carries the episode's currentTrack and player type 2,
                        // the same type AudioServiceReceiver requires before it updates this
                        // screen.
                        Intent svcintent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, 
                            episode.getApplicationContext(), AudioService.class);
                        
                        episode.updateStatusText(CacheState.PLAYING);
                        
                        // Store the new state in the cache, with the player position when known
                        if (fromUri != null && episode.audioCache != null && episode.playlist != null)
                        {
                            // -1 means no known position: with no bound audioService, or a service
                            // reporting -1, the state is stored alone through putObject; otherwise
                            // a position such as 42000 from getPosition is stored with it through
                            // putObjectWithFlag.
                            int seekTo = -1;
                            
                            if (episode.audioService != null)
                            {
                                seekTo = episode.audioService.getPosition();
                            }
                            if (seekTo != -1)
                            {
                                episode.audioCache.putObjectWithFlag(fromUri, seekTo, CacheState.PLAYING);
                            }
                            else
                            {
                                episode.audioCache.putObject(fromUri, CacheState.PLAYING);
                            }
                        }
                        svcintent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", episode.currentTrack);
                        svcintent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
                        episode.launchService(svcintent);
                    }
                    else
                    {
                        // Without autoplay the state becomes DOWNLOADED and is stored under the
                        // same position rules as the autoplay branch.
                        episode.updateStatusText(CacheState.DOWNLOADED);
                        if (fromUri != null && episode.audioCache != null && episode.playlist != null)
                        {
                            int seekTo = -1;
                            
                            if (episode.audioService != null)
                            {
                                seekTo = episode.audioService.getPosition();
                            }
                            if (seekTo != -1)
                            {
                                episode.audioCache.putObjectWithFlag(fromUri, seekTo, CacheState.DOWNLOADED);
                            }
                            else
                            {
                                episode.audioCache.putObject(fromUri, CacheState.DOWNLOADED);
                            }
                        }
                    }
                }
            }
        } else if ("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action)) {
            String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(episode.getCurrentUri())) {
                    // The deletion message is shown at once, a StatusClearTask is posted on the
                    // episode's handler 4500 ms later, and a long toast confirms the deletion.
                    episode.setStatusText(context.getString(R.string.status_deleted));
                    if (episode.handler != null) {
                        episode.handler.postDelayed(new StatusClearTask(this), 4500L);
                    }
                    Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(episode.getCurrentUri())) {
                    // A cancelled cache download sets the CANCELLED label and refreshes the menu.
                    episode.updateStatusText(CacheState.CANCELLED);
                    episode.updateMenuItems();
                }
            }
        } else if ("com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(episode.getCurrentUri())) {
                    String errorString = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
                    // A non-empty ERROR_MESSAGE is formatted into R.string.error_message; a
                    // missing or empty one falls back to the generic ERROR label.
                    if (errorString != null && errorString.length() > 0) {
                        episode.setStatusText(context.getString(R.string.error_message, errorString));
                    }
                    else {
                        episode.updateStatusText(CacheState.ERROR);
                    }
                    episode.updateMenuItems();
                }
            }
        } else if ("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // This action names the track in the FILE extra rather than in FROM_URI.
            String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");
            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(episode.getCurrentUri())) {
                    String state = intent.getStringExtra("com.stream.murotal.alquran.extra.STATUS");
                    if (state != null) {
                        CacheState cacheState;
                        try {
                            // STATUS must be the exact name of a CacheState constant; an unknown
                            // name makes valueOf throw and the broadcast is ignored without
                            // touching the screen.
                            cacheState = CacheState.valueOf(state);
                        } catch (IllegalArgumentException e) {
                            return;
                        }
                        episode.updateStatusText(cacheState);
                        episode.updateMenuItems();
                    }
                }
            }
        }
    }
}
