/*
 * Connects the episode screen to the audio cache service. On connect it stores the service, marks
 * it bound and selects the episode cache file. For the current track it refreshes the cache status
 * and, unless the player already holds that track, calls updateProgressFromCache. Download menu
 * items are updated last. Disconnect clears the flag and the reference.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection6
implements ServiceConnection
{
  final Podcast17068_Episode episode;

  EpisodeCacheConnection6(Podcast17068_Episode paramPodcast17068_Episode)
  {
    this.episode = paramPodcast17068_Episode;
  }

  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    this.episode.audioCache = ((AudioCacheService)((ServiceBinder)paramIBinder).getService());
    this.episode.cacheServiceBound = true;
    if (this.episode.audioCache != null)
    {
      AudioCacheService localAudioCacheService = this.episode.audioCache;
      // Episode records live in this file, apart from the list screen's Podcast17069_cache.dat.
      localAudioCacheService.requestCacheFile("Podcast17068_cache.dat");
      if (this.episode.playlist != null)
      {
        Playlist localPlaylist = this.episode.playlist;
        int i = this.episode.currentTrack;
        // A null item skips both the status and the progress update.
        AudioItem localAudioItem = localPlaylist.getItem(i);
        if (localAudioItem != null)
        {
          Podcast17068_Episode localPodcast17068_Episode1 = this.episode;
          String str1 = localAudioItem.getUri();
          localPodcast17068_Episode1.updateCacheStatus(str1);
          if (this.episode.audioService != null)
          {
            // Skip restoring when the player is already on this track
            boolean bool = this.episode.playlist.matches(this.episode.audioService.getPlaylist())
                && (this.episode.audioService.getTrackIndex() == this.episode.currentTrack);
            if (!bool)
              this.episode.updateProgressFromCache(localAudioItem.getUri());
          }
          else
          {
            // With no player bound, updateProgressFromCache always runs.
            this.episode.updateProgressFromCache(localAudioItem.getUri());
          }
        }
        // Runs whenever a playlist exists, even if the current item was null.
        this.episode.updateDownloadMenuItems();
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.episode.cacheServiceBound = false;
    this.episode.audioCache = null;
  }
}
