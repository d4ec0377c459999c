/*
 * Connects the episode screen Podcast17068_Episode to the audio service. When the screen has its
 * own playlist, it is pushed to the service if the service's list is empty, or if it differs and
 * is not preparing, playing or paused. A matching service list is adopted instead. When the screen
 * has no playlist, it takes a non-empty service playlist in mode 2 if the owner class name fits.
 * Disconnect clears both the bound flag and the service reference.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeAudioConnection
implements ServiceConnection
{
  final Podcast17068_Episode episode;

  EpisodeAudioConnection(Podcast17068_Episode paramPodcast17068_Episode)
  {
    this.episode = paramPodcast17068_Episode;
  }

  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    // A binder that is not a ServiceBinder throws ClassCastException. A null service leaves the
    // screen unbound and skips everything below.
    this.episode.audioService = ((AudioService)((ServiceBinder)paramIBinder).getService());
    if (this.episode.audioService != null)
    {
      this.episode.serviceBound = true;
      this.episode.updateSeekBar();
      if (this.episode.playlist != null)
      {
        Playlist localPlaylist1 = this.episode.audioService.getPlaylist();
        if ((localPlaylist1 == null) || (localPlaylist1.size() == 0))
        {
          this.episode.audioService.setPlaylist(this.episode.playlist);
          this.episode.audioService.syncPlaylist();
        }
        else if (this.episode.playlist.matches(localPlaylist1))
        {
          // Taking the service's instance keeps getCurrentIndex checks below in step with the
          // player.
          this.episode.playlist = localPlaylist1;
        }
        else if ((localPlaylist1.getPlayerState() != PlayerState.Preparing) && (localPlaylist1.getPlayerState() != PlayerState.Playing) && (localPlaylist1.getPlayerState() != PlayerState.Paused))
        {
          // A different list replaces the service's only when that list is not preparing, playing
          // or paused, so active playback from elsewhere is not cut off.
          this.episode.audioService.setPlaylist(this.episode.playlist);
          this.episode.audioService.syncPlaylist();
        }
        // Runs whichever branch was taken above.
        this.episode.invalidateOptionsMenu();
        // startTimeBlinker runs only when the player is paused on this screen's track and holds the
        // same item.
        if ((this.episode.audioService != null) && (this.episode.playlist.getCurrentIndex() == this.episode.currentTrack) && (this.episode.audioService.getState() == PlayerState.Paused))
        {
          AudioItem localAudioItem = this.episode.playlist.getCurrentItem();
          if ((localAudioItem != null) && (localAudioItem.isSameAs(this.episode.audioService.getCurrentItem())))
            this.episode.startTimeBlinker();
        }
      }
      else
      {
        // With no screen playlist, only a non-empty service playlist can be taken over.
        Playlist localPlaylist1 = this.episode.audioService.getPlaylist();
        if ((localPlaylist1 != null) && (localPlaylist1.size() > 0))
        {
          int i = this.episode.audioService.getMode();
          // Only mode 2 is considered; any other mode leaves the screen without a playlist.
          if (i == 2)
          {
            // Adopt the service's playlist when it belongs to this screen
            String localObject = this.episode.getClass().getName();
            String str2 = localPlaylist1.getOwnerClassName();
            if (localObject.equals(str2))
            {
              this.episode.playlist = localPlaylist1;
              // Shows the track at the adopted playlist's current index.
              this.episode.showTrack(this.episode.playlist.getCurrentIndex());
            }
            else
            {
              String str3 = localPlaylist1.getOwnerClassName();
              // Fallback when the names differ: containment also counts. For example, owner name
              // Podcast17068 is contained in com.stream.murotal.alquran.Podcast17068_Episode.
              if (localObject.contains(str3))
              {
                this.episode.playlist = localPlaylist1;
                this.episode.showTrack(this.episode.playlist.getCurrentIndex());
              }
            }
          }
        }
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.episode.serviceBound = false;
    // With the reference cleared, the null checks in EpisodeProgressTask and SeekBarChangeHandler
    // skip the player.
    this.episode.audioService = null;
  }
}
