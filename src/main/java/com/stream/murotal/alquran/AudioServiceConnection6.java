package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection6 implements ServiceConnection
{
	final Podcast17077_Episode episode;
	
	AudioServiceConnection6(Podcast17077_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service)
	{
		episode.audioService = (AudioService) ((ServiceBinder)service).getService();
        // If the binder gives a null service, audioServiceBound stays unchanged and all setup is
        // skipped.
        if (episode.audioService != null) {
            episode.audioServiceBound = true;
            episode.refreshPlaybackUi();

            // Do we have a playlist specified for the episode
            if (episode.playlist != null) {
                // If the media player has no playlist or an empty one, then give it ours
                final Playlist curr = episode.audioService.getPlaylist();
                // An empty or missing service playlist is replaced by this episode's playlist,
                // which is then prepared.
                if ((curr == null) || (curr.size() == 0)) {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.syncPlaylist();
                } else {
                    // Does it match the currently playing playlist?
                    final boolean playlistAdded = episode.playlist.matches(curr);

                    // Yes -- take over the service's playlist
                    if (playlistAdded) {
                        // Adopt the service's instance so later isSameAs checks compare against
                        // the object the service plays.
                        episode.playlist = curr;
                    } else {
                        final PlayerState state = curr.getPlayerState();
                        // A different playlist is replaced only while the service's own one is not
                        // preparing, playing or paused, so active playback is not cut off here.
                        if (!(state == PlayerState.Preparing || state == PlayerState.Playing || state == PlayerState.Paused)) {
                            episode.audioService.setPlaylist(episode.playlist);
                            episode.audioService.syncPlaylist();
                        }
                    }
                }

                episode.invalidateOptionsMenu();

                if (episode.audioService != null) {
                    // Start the timer if this episode's track is the one that is paused
                    final boolean startThisTrack = (episode.playlist.getCurrentIndex() == episode.currentTrackIndex);
                    // Both the playlist index and the item itself must match the service's, so an
                    // item at the same index in another list does not start the timer.
                    if ((startThisTrack && episode.audioService.playerState == PlayerState.Paused)) {
                        final AudioItem playingItem = episode.playlist.getCurrentItem();
                        if ((playingItem != null)
                                && (playingItem.isSameAs(episode.audioService.getCurrentItem()))) {
                            episode.startTimeBlinker();
                        }
                    }
                }
            } else {
                // We weren't interested in a playlist, but if the currently playing playlist belongs to this episode
                // then we save it to this episode
                final Playlist curr = episode.audioService.getPlaylist();

                // Adopts the service's playlist only in mode 2 and only if it has items. The owner
                // matches by exact class name or when the class name contains the owner tag.
                if ((curr != null)
                        && (curr.size() > 0)
                        && (episode.audioService.getMode() == 2)) {
                    final String episodeName = episode.getClass().getName();
                    if ((episodeName.equals(curr.getOwnerClassName())) || (episodeName.contains(curr.getId()))) {
                        // The episode takes both the service's playlist and its current index.
                        episode.playlist = curr;
                        episode.loadTrack(episode.playlist.getCurrentIndex());
                    }
                }
            }
		}
	}

	@Override
	public final void onServiceDisconnected(final ComponentName className)
	{
		// Both are cleared together, so code checking either one sees the service as gone.
		episode.audioServiceBound = false;
        episode.audioService = null;
    }
}
