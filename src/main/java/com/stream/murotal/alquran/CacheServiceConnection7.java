/*
 * Binds the Podcast17072 screen to the audio cache service. On connect it stores the service,
 * requests the screen's cache file, enables cache use in the audio service when both share the
 * playlist, hands the cache to the list adapter and starts a cache check. On disconnect it clears
 * the bound flag, the playback listener and the adapter's cache.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7
  implements ServiceConnection
{
  final Podcast17072 podcast;

  CacheServiceConnection7(Podcast17072 paramPodcast17072)
  {
    this.podcast = paramPodcast17072;
  }

  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    this.podcast.audioCacheService = ((AudioCacheService)((ServiceBinder)paramIBinder).getService());
    this.podcast.audioCacheBound = true;
    this.podcast.audioCacheService.requestCacheFile("Podcast17072_cache.dat");
    if ((this.podcast.audioService != null) && (this.podcast.playlist != null) && (this.podcast.playlist.matches(this.podcast.audioService.getPlaylist())))
    {
      this.podcast.audioService.setCacheEnabled(true);
    }
    PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.podcast.getListAdapter();
    if (localPlaylistAdapter != null)
      localPlaylistAdapter.setCache(this.podcast.audioCacheService);
    // Started last, so the check runs after the cache file is requested and the adapter holds the
    // cache.
    Podcast17072.startCacheTask(this.podcast);
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.podcast.audioCacheBound = false;
    this.podcast.playbackListener = null;
    PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.podcast.getListAdapter();
    if (localPlaylistAdapter != null)
      localPlaylistAdapter.setCache((KeyValueCache)null);
  }
}
