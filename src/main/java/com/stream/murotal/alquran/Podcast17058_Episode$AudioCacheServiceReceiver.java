/*
 * Turns audio cache service broadcasts into updates on the one Podcast17058_Episode screen passed
 * to the constructor. Most branches read a URI extra and act only when it equals
 * episode.getCurrentUri(). The LOADED branch matches the cache file name instead. When a download
 * completes or the file is already cached, the download bar is hidden and the new state is written
 * into episode.cacheService. With the AUTOPLAY extra set, AudioService is also started with a PLAY
 * intent. The receiver reads and writes the episode's package-private fields (downloadProgress,
 * cacheService, audioService, playlist, handler, currentTrackIndex), so they must stay visible
 * within the package.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast17058_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The screen whose views and services every branch updates; the activity creates this receiver
     * in onStart and unregisters it in onStop.
     */
    final Podcast17058_Episode episode;

    public Podcast17058_Episode$AudioCacheServiceReceiver(Podcast17058_Episode episode1) {
        super();
        episode = episode1;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String uri;

        // This action carries FILENAME rather than FROM_URI. It matches the same name the activity
        // passes to saveCache in onStop, so the menu refreshes once that cache file is loaded.
        if ("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action)) {
            uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");

            if ((uri != null) && (uri.equals("Podcast17058_cache.dat"))) {
                episode.updateMenuItems();
            }
        }
        else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");

            // Null or empty URIs never match, so broadcasts for tracks other than the one on
            // screen leave it untouched.
            if ((uri != null) && (uri.length() > 0) && (uri.equals(episode.getCurrentUri()))) {
                episode.updateMenuItems();
            }
        }
        else if (("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action))
                || ("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
        ) {
            // DOWNLOADED and ALREADY_IN_CACHE share one path: either way the file is now local.
            uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");

            if ((uri != null) && (uri.length() > 0) && (uri.equals(episode.getCurrentUri()))) {
                // The progress bar is looked up on first use. It can stay null if the layout lacks
                // it, hence the second check.
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                }

                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }

                episode.updateMenuItems();

                // A missing AUTOPLAY extra counts as false, so a plain download only marks the
                // track DOWNLOADED.
                boolean autoplay = intent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);

                if (autoplay) {
                    Intent playIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);

                    episode.setStatusText(CacheState.PLAYING);

                    if ((uri != null) && (episode.cacheService != null) && (episode.playlist != null)) {
                        // With AudioService bound, the current playback position is stored along
                        // with the state through putObjectWithFlag. Otherwise -1 stands for "no
                        // position" and only the state is stored.
                        int position = ((episode.audioService != null) ? episode.audioService.getPosition() : -1);

                        if (position != -1) {
                            episode.cacheService.putObjectWithFlag(uri, position, CacheState.PLAYING);
                        }
                        else {
                            episode.cacheService.putObject(uri, CacheState.PLAYING);
                        }
                    }

                    // PLAYER_TYPE 2 is the value AudioServiceReceiver requires before it treats a
                    // STATE_CHANGED broadcast as belonging to this screen.
                    playIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", episode.currentTrackIndex);
                    playIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);

                    // startAudioService starts the service and either binds it or, if it is
                    // already bound, refreshes the seek bar at once.
                    episode.startAudioService(playIntent);
                }
                else {
                    episode.setStatusText(CacheState.DOWNLOADED);

                    if ((uri != null) && (episode.cacheService != null) && (episode.playlist != null)) {
                        int position = ((episode.audioService != null) ? episode.audioService.getPosition() : -1);

                        if (position != -1) {
                            episode.cacheService.putObjectWithFlag(uri, position, CacheState.DOWNLOADED);
                        }
                        else {
                            episode.cacheService.putObject(uri, CacheState.DOWNLOADED);
                        }
                    }
                }
            }
        }
        else if ("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action)) {
            uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");

            if ((uri != null) && (uri.length() > 0) && (uri.equals(episode.getCurrentUri()))) {
                // The status line shows the deleted message right away. The runnable posted below
                // runs 4500 ms (4.5 s) later and receives this receiver.
                episode.showStatus(context.getString(R.string.status_deleted));

                if (episode.handler != null) {
                    episode.handler.postDelayed(new ReceiverStateRunnable(this), 4500);
                }

                Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        }
        else if ("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED".equals(action)) {
            uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");

            if ((uri != null) && (uri.length() > 0) && (uri.equals(episode.getCurrentUri()))) {
                episode.setStatusText(CacheState.CANCELLED);
                episode.updateMenuItems();
            }
        }
        else if ("com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(action)) {
            uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");

            if ((uri != null) && (uri.length() > 0) && (uri.equals(episode.getCurrentUri()))) {
                String message = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");

                // A non-empty service message is shown through the error_message format. Otherwise
                // the generic ERROR label of CacheState is used.
                if ((message != null) && (message.length() > 0)) {
                    episode.showStatus(context.getString(R.string.error_message, message));
                }
                else {
                    episode.setStatusText(CacheState.ERROR);
                }

                episode.updateMenuItems();
            }
        }
        else if ("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // STATUS_CHANGE names the track in the FILE extra, unlike the FROM_URI extra used by
            // the other branches.
            uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");

            if ((uri != null) && (uri.length() > 0) && (uri.equals(episode.getCurrentUri()))) {
                String status = intent.getStringExtra("com.stream.murotal.alquran.extra.STATUS");

                if (status != null) {
                    // CacheState.valueOf accepts only the exact name of a constant. Any other
                    // string throws IllegalArgumentException from onReceive.
                    CacheState cacheState = CacheState.valueOf(status);

                    episode.setStatusText(cacheState);
                    episode.updateMenuItems();
                }
            }
        }
    }
}
