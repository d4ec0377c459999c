/*
 * Binds the episode screen to the audio cache service. On connect it stores the service and
 * requests the episode cache file. For the track at trackIndex it then refreshes the cache status
 * and restores the saved seek position, unless the audio service is already on that track of the
 * same playlist. Menu items are refreshed afterwards. On disconnect both the flag and the service
 * reference are cleared.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection4
  implements ServiceConnection
{
  final Podcast17071_Episode episode;

  EpisodeCacheServiceConnection4(Podcast17071_Episode paramPodcast17071_Episode)
  {
    this.episode = paramPodcast17071_Episode;
  }

  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    this.episode.cacheService = ((AudioCacheService)((ServiceBinder)paramIBinder).getService());
    this.episode.cacheBound = true;
    if (this.episode.cacheService != null)
    {
      this.episode.cacheService.requestCacheFile("Podcast17071_cache.dat");
      if (this.episode.playlist != null)
      {
        AudioItem localAudioItem = this.episode.playlist.getItem(this.episode.trackIndex);
        if (localAudioItem != null)
        {
          String str = localAudioItem.getUri();
          this.episode.updateCacheStatus(str);
          if (this.episode.audioService != null)
          {
            boolean bool = this.episode.playlist.matches(this.episode.audioService.getPlaylist());
            // Restoring is skipped only when the player is on this exact track, so a saved
            // position never overrides live playback. Example: the service is on track 2 of the
            // same playlist and trackIndex is 3, so the saved position is restored.
            if ((!bool) || (this.episode.audioService.getTrackIndex() != this.episode.trackIndex))
              this.episode.restoreSeekProgress(str);
          }
          else
          {
            this.episode.restoreSeekProgress(str);
          }
        }
        // Runs whenever a playlist exists, even when the item at trackIndex is null.
        this.episode.updateMenuItems();
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.episode.cacheBound = false;
    this.episode.cacheService = null;
  }
}
