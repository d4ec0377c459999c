/*
 * Turns audio-cache broadcasts into updates of the owning episode page. onReceive branches on the
 * intent action. Except for LOADED, which matches on a cache file name, each branch acts only when
 * the broadcast's URI extra equals the episode's current URI. A matching event changes the
 * episode's status text, download progress bar and menu items through its package-level fields and
 * methods. A finished download with autoplay also records the new cache state and starts playback
 * through the episode.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

/// <summary>
/// Updates the episode page when the audio cache reports changes
/// </summary>
public class Podcast17059_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
  /**
   * Episode whose views and fields the handlers below read and change; set once in the
   * constructor.
   */
  final Podcast17059_Episode episode;

  public Podcast17059_Episode$AudioCacheServiceReceiver(Podcast17059_Episode episode)
  {
    super();
    this.episode = episode;
  }

  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action))
    {
      // LOADED compares the FILENAME extra with the same cache file name the episode saves in
      // onStop, so only a load of this podcast's cache refreshes the menu.
      String filename = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
      if ((filename != null) && (filename.equals("Podcast17059_cache.dat")))
        episode.updateMenuItems();
    }
    else
    {
      if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADING".equals(action))
      {
        String fileUrl = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
        // The URI must be non-empty and equal the episode's current URI; broadcasts about other
        // tracks are ignored.
        if ((fileUrl != null) && (fileUrl.length() > 0) && (fileUrl.equals(episode.getCurrentUri())))
        {
          episode.updateMenuItems();
        }
      }
      else if (("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action))
          || ("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)))
      {
        String fileUrl = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
        if ((fileUrl != null) && (fileUrl.length() > 0) && (fileUrl.equals(episode.getCurrentUri())))
        {
          // The progress bar is looked up lazily and stored in the episode field shared with the
          // downloader receiver; if the layout has no such view it stays null and hiding is
          // skipped.
          if (episode.downloadProgress == null)
            episode.downloadProgress = ((ProgressBar)episode.findViewById(R.id.download_progress));
          if (episode.downloadProgress != null)
            episode.downloadProgress.setVisibility(View.GONE);
          episode.updateMenuItems();
          // AUTOPLAY defaults to false, so a finished download without the extra only marks the
          // item DOWNLOADED and does not start playback.
          if (intent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false))
          {
            Intent i = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null,
                episode.getApplicationContext(), AudioService.class);
            // The label switches to PLAYING before the PLAY intent is sent, and the cache entry
            // below is updated to the same state.
            episode.setStatusText(CacheState.PLAYING);
            int sp = -1;
            // The cache entry is written only when the cache is bound and a playlist is loaded. If
            // a bound audio service reports a position other than -1, that position is stored with
            // the state through putObjectWithFlag; otherwise putObject stores the state alone.
            if ((fileUrl != null) && (episode.audioCache != null) && (episode.playlist != null))
            {
              if (episode.audioService != null)
                sp = episode.audioService.getPosition();
              if (sp != -1)
                episode.audioCache.putObjectWithFlag(fileUrl, sp, CacheState.PLAYING);
              else
                episode.audioCache.putObject(fileUrl, CacheState.PLAYING);
            }
            // The service is told which index to play; trackIndex is the track this page shows,
            // not the playlist's current index.
            i.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", episode.trackIndex);
            // Player type 2 is the value this page sends with its PLAY and START intents and the
            // value the audio-service receiver requires before it treats a state broadcast as its
            // own.
            i.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
            // startAudioService starts the service and binds to it if it is not yet bound; when it
            // is already bound it refreshes the seek bar instead.
            episode.startAudioService(i);
          }
          else
          {
            // Without autoplay the same cache update runs, with DOWNLOADED in place of PLAYING.
            episode.setStatusText(CacheState.DOWNLOADED);
            int sp = -1;
            if ((fileUrl != null) && (episode.audioCache != null) && (episode.playlist != null))
            {
              if (episode.audioService != null)
                sp = episode.audioService.getPosition();
              if (sp != -1)
                episode.audioCache.putObjectWithFlag(fileUrl, sp, CacheState.DOWNLOADED);
              else
                episode.audioCache.putObject(fileUrl, CacheState.DOWNLOADED);
            }
          }
        }
      }
      else if ("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action))
      {
        String fileUrl = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
        if ((fileUrl != null) && (fileUrl.length() > 0) && (fileUrl.equals(episode.getCurrentUri())))
        {
          // Shows the deleted message now and posts EpisodeCacheRefreshRunnable, built with this
          // receiver, to run 4500 ms later on the episode's handler; the post is skipped if the
          // handler is null.
          episode.setStatusMessage(context.getString(R.string.status_deleted));
          if (episode.handler != null)
            episode.handler.postDelayed(new EpisodeCacheRefreshRunnable(this), 4500L);
          Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
        }
      }
      else if ("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED".equals(action))
      {
        String fileUrl = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
        if ((fileUrl != null) && (fileUrl.length() > 0) && (fileUrl.equals(episode.getCurrentUri())))
        {
          episode.setStatusText(CacheState.CANCELLED);
          episode.updateMenuItems();
        }
      }
      else if ("com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(action))
      {
        String fileUrl = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
        if ((fileUrl != null) && (fileUrl.length() > 0) && (fileUrl.equals(episode.getCurrentUri())))
        {
          // A non-empty ERROR_MESSAGE is formatted into the error_message string; a missing or
          // empty one falls back to the generic ERROR state label.
          String errMsg = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
          if ((errMsg != null) && (errMsg.length() > 0))
            episode.setStatusMessage(context.getString(R.string.error_message, errMsg));
          else
            episode.setStatusText(CacheState.ERROR);
          episode.updateMenuItems();
        }
      }
      else if ("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(action))
      {
        // STATUS_CHANGE carries its URI in the FILE extra rather than FROM_URI.
        String fileUrl = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");
        if ((fileUrl != null) && (fileUrl.length() > 0) && (fileUrl.equals(episode.getCurrentUri())))
        {
          String status = intent.getStringExtra("com.stream.murotal.alquran.extra.STATUS");
          if (status != null)
          {
            // A null STATUS is skipped above; a string that names no CacheState constant makes
            // valueOf throw IllegalArgumentException.
            CacheState state = CacheState.valueOf(status);
            episode.setStatusText(state);
            episode.updateMenuItems();
          }
        }
      }
    }
  }

  }
