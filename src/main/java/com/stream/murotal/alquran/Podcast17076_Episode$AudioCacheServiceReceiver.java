/*
 * Reacts to audio-cache broadcasts by updating the episode screen it was built with: its status
 * text, download progress bar and menu items. Every branch except LOADED first checks that the
 * broadcast's URI equals the episode's current URL, so events for other tracks are ignored. When a
 * finished download carries AUTOPLAY, it also starts playback of the shown track through the
 * episode's startAudioIntent and records the new state in the bound cache. The episode registers
 * it in onStart and unregisters it in onStop.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast17076_Episode$AudioCacheServiceReceiver extends
        BroadcastReceiver
{
    /**
     * The activity whose package-private fields and methods every branch reads and updates; it is
     * fixed at construction.
     */
    final Podcast17076_Episode episode;

    public Podcast17076_Episode$AudioCacheServiceReceiver(
            Podcast17076_Episode episode)
    {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // LOADED is matched by file name rather than URI, and only the name the episode saves its
        // cache under in onStop refreshes the menus.
        if ("com.stream.murotal.alquran.AudioCache.broadcast.LOADED"
                .equals(action))
        {
            String filename = intent
                    .getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
            if ((filename != null)
                    && (filename.equals("Podcast17076_cache.dat")))
                this.episode.updateMenuItems();
        }
        else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADING"
                .equals(action))
        {
            String fromUri = intent
                    .getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
            // The non-empty check keeps a missing or blank URI from matching an episode with no
            // playlist, whose getCurrentUrl returns an empty string.
            if ((fromUri != null) && (fromUri.length() > 0)
                    && (fromUri.equals(this.episode.getCurrentUrl())))
                this.episode.updateMenuItems();
        }
        else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED"
                .equals(action)
                || "com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE"
                        .equals(action))
        {
            String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
            // Returns early unless the event concerns the shown track; a missing or empty URI also
            // returns here.
            if ((fromUri == null) || (fromUri.length() <= 0)
                    || (!fromUri.equals(this.episode.getCurrentUrl())))
                return;

            // The bar is looked up once and kept on the episode for the other receivers. 8 is
            // View.GONE, so the bar is hidden when the file is complete.
            if (this.episode.downloadProgress == null)
                this.episode.downloadProgress = ((ProgressBar) this.episode
                        .findViewById(R.id.download_progress));
            if (this.episode.downloadProgress != null)
                this.episode.downloadProgress.setVisibility(8);
            this.episode.updateMenuItems();
            // AUTOPLAY defaults to false, so a broadcast without the extra only marks the item as
            // downloaded.
            boolean autoplay = intent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);

            if (autoplay)
            {
                // PLAY targets the episode's own trackIndex, not an index derived from the
                // downloaded URI. Player type 2 is the type AudioServiceReceiver accepts for state
                // changes, so the resulting state broadcasts reach this screen.
                Intent playIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY",
                        null, this.episode.getApplicationContext(),
                        AudioService.class);
                this.episode.showStatus(CacheState.PLAYING);

                // Remember the state, together with the playback position when known.
                if ((this.episode.audioCache != null) && (this.episode.playlist != null))
                {
                    // -1 means no known position. That happens when no audio service is bound, and
                    // also when the service itself reports -1.
                    int position;
                    if (this.episode.audioService != null)
                        position = this.episode.audioService.getPosition();
                    else
                        position = -1;
                    if (position != -1)
                        this.episode.audioCache.putObjectWithFlag(fromUri, position, CacheState.PLAYING);
                    else
                        this.episode.audioCache.putObject(fromUri, CacheState.PLAYING);
                }

                playIntent
                        .putExtra(
                                "com.stream.murotal.alquran.extra.TRACK_INDEX",
                                this.episode.trackIndex);
                playIntent.putExtra(
                        "com.stream.murotal.alquran.extra.PLAYER_TYPE",
                        2);
                this.episode.startAudioIntent(playIntent);
            }
            else
            {
                // Without autoplay the item is shown and stored as DOWNLOADED. It uses the same
                // position rule as the autoplay branch and the same guard on a bound cache and a
                // loaded playlist.
                this.episode.showStatus(CacheState.DOWNLOADED);
                if ((this.episode.audioCache != null) && (this.episode.playlist != null))
                {
                    int position;
                    if (this.episode.audioService != null)
                        position = this.episode.audioService.getPosition();
                    else
                        position = -1;
                    if (position != -1)
                        this.episode.audioCache.putObjectWithFlag(fromUri, position, CacheState.DOWNLOADED);
                    else
                        this.episode.audioCache.putObject(fromUri, CacheState.DOWNLOADED);
                }
            }
        }

        else if ("com.stream.murotal.alquran.AudioCache.broadcast.DELETED"
                .equals(action))
        {
            String fromUri = intent
                    .getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0)
                    && (fromUri.equals(this.episode.getCurrentUrl())))
            {
                // After a deletion, the status line changes at once. EpisodeCacheStateRunnable2 is
                // posted to run 4500 ms later, but only when the handler exists, and a long toast
                // confirms the deletion.
                this.episode.setStatusText(context.getString(R.string.status_deleted));
                if (this.episode.handler != null)
                    this.episode.handler.postDelayed(new EpisodeCacheStateRunnable2(this), 4500L);
                Toast.makeText(this.episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG)
                        .show();
            }
        }
        else if ("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED"
                .equals(action))
        {
            String fromUri = intent
                    .getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0)
                    && (fromUri.equals(this.episode.getCurrentUrl())))
            {
                // Unlike the downloader receiver's CANCELLED branch, this one leaves the download
                // progress bar as it is.
                this.episode.showStatus(CacheState.CANCELLED);
                this.episode.updateMenuItems();
            }
        }
        else if ("com.stream.murotal.alquran.AudioCache.broadcast.ERROR"
                .equals(action))
        {
            String fromUri = intent
                    .getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0)
                    && (fromUri.equals(this.episode.getCurrentUrl())))
            {
                String errorMessage = intent
                        .getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
                // A non-empty ERROR_MESSAGE is shown through the error_message format string. A
                // missing or empty one falls back to the generic ERROR label.
                if ((errorMessage != null) && (errorMessage.length() > 0))
                    this.episode.setStatusText(context.getString(R.string.error_message,
                            new Object[] { errorMessage }));
                else
                    this.episode.showStatus(CacheState.ERROR);
                this.episode.updateMenuItems();
            }
        }
        else if ("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE"
                .equals(action))
        {
            // STATUS_CHANGE names the track in the FILE extra instead of FROM_URI, but applies the
            // same non-empty and current-URL test.
            String file = intent
                    .getStringExtra("com.stream.murotal.alquran.extra.FILE");
            if ((file != null) && (file.length() > 0)
                    && (file.equals(this.episode.getCurrentUrl())))
            {
                String status = intent
                        .getStringExtra("com.stream.murotal.alquran.extra.STATUS");
                if (status != null)
                {
                    // STATUS must name a CacheState constant, because Enum.valueOf throws
                    // IllegalArgumentException for any other name. A null STATUS is skipped by the
                    // check above.
                    CacheState itemStatus = CacheState.valueOf(status);
                    this.episode.showStatus(itemStatus);
                    this.episode.updateMenuItems();
                }
            }
        }
    }
}
