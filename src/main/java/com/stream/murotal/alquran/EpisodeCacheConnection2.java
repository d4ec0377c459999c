/*
 * Connects an episode screen to the audio cache service. On connect it stores the service, marks
 * it bound and requests the screen's cache file, then refreshes status, progress and menu items
 * for the current track. On disconnect it clears the reference and the bound flag.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection2
				implements ServiceConnection
			{

				final Podcast17059_Episode episode;

				@Override
				public final void onServiceConnected(ComponentName componentname, IBinder binder)
				{
					// The cast to ServiceBinder throws ClassCastException if the service returns
					// any other binder type.
					episode.audioCache = (AudioCacheService)((ServiceBinder)binder).getService();
					episode.audioCacheBound = true;
					if(episode.audioCache != null)
					{
						episode.audioCache.requestCacheFile("Podcast17059_cache.dat");
						if(episode.playlist != null)
						{
							AudioItem audioitem = episode.playlist.getItem(episode.trackIndex);
							if(audioitem != null)
							{
								episode.updateStatusFor(audioitem.getUri());
								if(episode.audioService != null)
								{
									// Progress comes from the player while this track is the one loaded
									if(!(episode.playlist.matches(episode.audioService.getPlaylist()) && episode.audioService.getTrackIndex() == episode.trackIndex))
										episode.updateProgressFor(audioitem.getUri());
								} else
								{
									// With no player service bound, progress is always read from
									// the cache.
									episode.updateProgressFor(audioitem.getUri());
								}
							}
							// Menu items are refreshed whenever a playlist exists, even if the
							// track lookup returned null.
							episode.updateMenuItems();
						}
					}
				}

				@Override
				public final void onServiceDisconnected(ComponentName componentname)
				{
					episode.audioCacheBound = false;
					episode.audioCache = null;
				}

			EpisodeCacheConnection2(Podcast17059_Episode episode)
			{
				this.episode = episode;
			}
}
