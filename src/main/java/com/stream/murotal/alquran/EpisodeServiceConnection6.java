/*
 * Binds the episode screen to the audio service and reconciles the playlists. If the screen has a
 * playlist, the service gets it when its own list is empty. The screen adopts the service's
 * instance when they match, or gives the service its list when the service is not preparing,
 * playing or paused. If the service is then paused on this track, the time label starts blinking.
 * With no screen playlist, it adopts the service's list when the mode is 2 and the list belongs to
 * this class, then loads its current track.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection6
  implements ServiceConnection
{
  final Podcast17071_Episode episode;

  EpisodeServiceConnection6(Podcast17071_Episode paramPodcast17071_Episode)
  {
    this.episode = paramPodcast17071_Episode;
  }

  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    this.episode.audioService = ((AudioService)((ServiceBinder)paramIBinder).getService());
    if (this.episode.audioService != null)
    {
      this.episode.serviceBound = true;
      this.episode.updateSeekBar();
      if (this.episode.playlist != null)
      {
        Playlist localPlaylist = this.episode.audioService.getPlaylist();
        // An empty or missing service list receives the screen's list, followed by syncPlaylist.
        if ((localPlaylist == null) || (localPlaylist.size() == 0))
        {
          this.episode.audioService.setPlaylist(this.episode.playlist);
          this.episode.audioService.syncPlaylist();
        }
        else if (this.episode.playlist.matches(localPlaylist))
        {
          // Adopting the service's own instance makes the current index and player state read on
          // the screen the live ones.
          this.episode.playlist = localPlaylist;
        }
        else if ((localPlaylist.getPlayerState() != PlayerState.Preparing) && (localPlaylist.getPlayerState() != PlayerState.Playing) && (localPlaylist.getPlayerState() != PlayerState.Paused))
        {
          // A different list is replaced only while the service is idle, so running, preparing or
          // paused playback is never interrupted; otherwise the screen keeps its own list.
          this.episode.audioService.setPlaylist(this.episode.playlist);
          this.episode.audioService.syncPlaylist();
        }
        this.episode.invalidateOptionsMenu();
        // getCurrentIndex is read from whichever list the screen now holds; blinking starts only
        // when that item is the one paused in the service.
        if ((this.episode.audioService != null) && (this.episode.playlist.getCurrentIndex() == this.episode.trackIndex) && (this.episode.audioService.getState() == PlayerState.Paused))
        {
          AudioItem localAudioItem = this.episode.playlist.getCurrentItem();
          if ((localAudioItem != null) && (localAudioItem.isSameAs(this.episode.audioService.getCurrentItem())))
            this.episode.startTimeBlinker();
        }
      }
      else
      {
        Playlist localPlaylist = this.episode.audioService.getPlaylist();
        if ((localPlaylist != null) && (localPlaylist.size() > 0) && (this.episode.audioService.getMode() == 2))
        {
          String str = this.episode.getClass().getName();
          // Ownership is matched by the full class name, or by the class name containing the
          // playlist id.
          if ((str.equals(localPlaylist.getOwnerClassName())) || (str.contains(localPlaylist.getId())))
          {
            this.episode.playlist = localPlaylist;
            this.episode.loadTrack(this.episode.playlist.getCurrentIndex());
          }
        }
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.episode.serviceBound = false;
    this.episode.audioService = null;
  }
}
