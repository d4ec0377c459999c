/*
 * Binds Podcast17072 to the audio service. On connect it loads the screen's playlist into an empty
 * service, or adopts the service's instance when both match and hands it to the adapter; a
 * different non-empty service list is left in place. Cache use follows the static
 * downloadMenuEnabled flag. Then a cache check starts, and a pending autoplay of track 0 runs.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection5
  implements ServiceConnection
{
  final Podcast17072 podcast;

  PlaylistServiceConnection5(Podcast17072 paramPodcast17072)
  {
    this.podcast = paramPodcast17072;
  }

  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    this.podcast.audioService = ((AudioService)((ServiceBinder)paramIBinder).getService());
    this.podcast.serviceBound = true;
    // downloaded tracks play from the cache, also when the list comes after the binding
    if (this.podcast.audioService != null)
      this.podcast.audioService.setCacheEnabled(Podcast17072.downloadMenuEnabled);
    if ((this.podcast.playlist != null) && (this.podcast.audioService != null))
    {
      Playlist localPlaylist = this.podcast.audioService.getPlaylist();
      if ((localPlaylist == null) || (localPlaylist.size() == 0))
      {
        this.podcast.audioService.setPlaylist(this.podcast.playlist);
        this.podcast.audioService.syncPlaylist();
        // Repeated after setPlaylist and syncPlaylist, so the flag applies to the list just
        // loaded.
        this.podcast.audioService.setCacheEnabled(Podcast17072.downloadMenuEnabled);
      }
      else if (this.podcast.playlist.matches(localPlaylist))
      {
        this.podcast.playlist = localPlaylist;
        this.podcast.audioService.syncPlaylist();
        this.podcast.audioService.setCacheEnabled(Podcast17072.downloadMenuEnabled);
        PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.podcast.getListAdapter();
        // The adapter is pointed at the adopted instance, so its rows follow the service's list.
        if (localPlaylistAdapter != null)
          localPlaylistAdapter.setPlaylist(localPlaylist);
      }
      Podcast17072.startCacheTask(this.podcast);
      // The flag is cleared after playTrack(0), so each request plays once, and only when a
      // playlist exists at bind time.
      if (this.podcast.pendingAutoPlay)
      {
        this.podcast.playTrack(0);
        this.podcast.pendingAutoPlay = false;
      }
    }
    this.podcast.invalidateOptionsMenu();
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.podcast.serviceBound = false;
  }
}
