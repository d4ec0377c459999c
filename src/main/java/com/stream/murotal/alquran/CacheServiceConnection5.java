/*
 * Connects Podcast17069 to the audio cache service. On connect it stores the service, marks it
 * bound and points it at this screen's cache file. It turns caching on in the player when the
 * player runs this screen's playlist, hands the cache to the list adapter and starts the cache
 * task. Disconnect clears the bound flag, stops the time blinker and detaches the cache from the
 * adapter, leaving audioCacheService set.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5
implements ServiceConnection
{
  final Podcast17069 podcast;

  CacheServiceConnection5(Podcast17069 paramPodcast17069)
  {
    this.podcast = paramPodcast17069;
  }

  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    IBinder localObject1 = paramIBinder;
    this.podcast.audioCacheService = ((AudioCacheService)((ServiceBinder)localObject1).getService());
    this.podcast.cacheServiceBound = true;
    // This name differs from the episode screen's Podcast17068_cache.dat, so each screen keeps its
    // own records.
    this.podcast.audioCacheService.requestCacheFile("Podcast17069_cache.dat");
    Podcast17069 localPodcast17069_1 = this.podcast;
    if ((this.podcast.audioService != null) && (this.podcast.playlist != null))
    {
      Playlist localPlaylist = this.podcast.audioService.getPlaylist();
      if (this.podcast.playlist.matches(localPlaylist))
      {
        // AudioServiceConnection4 sets this from showDownloadActions; this path always turns
        // caching on.
        this.podcast.audioService.setCacheEnabled(true);
      }
    }
    PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.podcast.getListAdapter();
    if (localPlaylistAdapter != null)
    {
      AudioCacheService localAudioCacheService = this.podcast.audioCacheService;
      localPlaylistAdapter.setCache(localAudioCacheService);
    }
    Podcast17069 localObject3 = this.podcast;
    // Called on every connect, whether or not the playlist check above passed.
    localObject3.startCacheTask();
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.podcast.cacheServiceBound = false;
    Podcast17069 localPodcast17069 = this.podcast;
    localPodcast17069.stopTimeBlinker();
    PlaylistAdapter localPlaylistAdapter1 = (PlaylistAdapter)this.podcast.getListAdapter();
    if (localPlaylistAdapter1 != null)
    {
      PlaylistAdapter localPlaylistAdapter2 = localPlaylistAdapter1;
      KeyValueCache localKeyValueCache = null;
      // Passing null detaches the cache from the adapter.
      localPlaylistAdapter2.setCache(localKeyValueCache);
    }
  }
}
