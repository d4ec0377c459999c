/*
 * Binds an episode screen to the audio playback service and reconciles the two playlists. If the
 * episode has a playlist, the service adopts it when the service's playlist is empty, or when it
 * differs and is idle. A matching service playlist replaces the episode's copy. If the episode has
 * no playlist, it takes the service's playlist when that playlist belongs to this class.
 * Disconnection clears the reference and the bound flag.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodePlaybackConnection
				implements ServiceConnection
			{
				final Podcast17059_Episode episode;

				@Override
				public final void onServiceConnected(ComponentName comp, IBinder service)
				{
					episode.audioService = (AudioService)((ServiceBinder)service).getService();
					if(episode.audioService != null)
					{
						episode.audioServiceBound = true;
						episode.refreshSeekBar();
						if(episode.playlist != null)
						{
							Playlist playlist2 = episode.audioService.getPlaylist();
							if(playlist2 == null || playlist2.size() == 0)
							{
								episode.audioService.setPlaylist(episode.playlist);
								episode.audioService.syncPlaylist();
							} else
							{
								if(episode.playlist.matches(playlist2))
								{
									// From here on, the episode reads its current index from the
									// service's own instance.
									episode.playlist = playlist2;
								} else
								{
									// A different playlist that is preparing, playing or paused is
									// left in place, so the current playback is not replaced.
									if(playlist2.getPlayerState() != PlayerState.Preparing && playlist2.getPlayerState() != PlayerState.Playing && playlist2.getPlayerState() != PlayerState.Paused)
									{
										episode.audioService.setPlaylist(episode.playlist);
										episode.audioService.syncPlaylist();
									}
								}
							}
							episode.invalidateOptionsMenu();
							// The time blinker starts only when the paused service holds this
							// screen's track, with both the same index and the same item.
							if(episode.audioService != null && episode.playlist.getCurrentIndex() == episode.trackIndex && episode.audioService.playerState == PlayerState.Paused)
							{
								AudioItem audioitem1 = episode.playlist.getCurrentItem();
								if(audioitem1 != null && audioitem1.isSameAs(episode.audioService.getCurrentItem()))
									episode.startTimeBlinker();
							}
						} else
						{
							// Restore the service's playlist if it belongs to this screen
							Playlist playlist1 = episode.audioService.getPlaylist();
							if(playlist1 != null && playlist1.size() > 0 && episode.audioService.getMode() == 2)
							{
								String s1 = episode.getClass().getName();
								// The playlist is accepted when its owner class name equals this
								// class's name, or when this class's name contains the playlist
								// id.
								if(s1.equals(playlist1.getOwnerClassName()) || s1.contains(playlist1.getId()))
								{
									episode.playlist = playlist1;
									episode.showTrack(episode.playlist.getCurrentIndex());
								}
							}
						}
					}
				}

				@Override
				public final void onServiceDisconnected(ComponentName comp)
				{
					episode.audioServiceBound = false;
					episode.audioService = null;
				}

			EpisodePlaybackConnection(Podcast17059_Episode episode)
			{
				this.episode = episode;
			}
}
