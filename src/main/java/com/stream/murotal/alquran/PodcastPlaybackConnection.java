/*
 * Binds a podcast list screen to the audio playback service and enables caching on it. When the
 * screen has a playlist, an empty service takes that playlist, and a matching service playlist
 * replaces the screen's copy and the adapter's. A different non-empty service playlist is kept.
 * The cache task then starts, and a pending auto start rebinds the list adapter. The options menu
 * is refreshed on every connect.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastPlaybackConnection
				implements ServiceConnection
			{

				final Podcast17060 podcast;

				@Override
				public final void onServiceConnected(ComponentName componentname, IBinder binder)
				{
					podcast.audioService = (AudioService)((ServiceBinder)binder).getService();
					podcast.serviceBound = true;
					// downloaded tracks play from the cache, also when the feed's playlist comes later
					podcast.audioService.setCacheEnabled(true);
					if(podcast.playlist != null && podcast.audioService != null)
					{
						Playlist playlist1 = podcast.audioService.getPlaylist();
						// A service with no playlist, or an empty one, takes this playlist,
						// prepares it and turns its cache on.
						if(playlist1 == null || playlist1.size() == 0)
						{
							podcast.audioService.setPlaylist(podcast.playlist);
							podcast.audioService.syncPlaylist();
							AudioService audioservice3 = podcast.audioService;
							boolean flag3 = true;
							audioservice3.setCacheEnabled(flag3);
						} else
						{
							// The screen and the adapter both switch to the service's instance, so
							// list and player share one playlist object.
							if(podcast.playlist.matches(playlist1))
							{
								podcast.playlist = playlist1;
								podcast.audioService.syncPlaylist();
								AudioService audioservice = podcast.audioService;
								boolean flag = true;
								audioservice.setCacheEnabled(flag);
								PlaylistAdapter playlistadapter = (PlaylistAdapter)podcast.getListAdapter();
								if(playlistadapter != null)
									playlistadapter.setPlaylist(playlist1);
							}
						}
						podcast.startCacheTask();
						if(podcast.pendingAutoStart)
						{
							podcast.bindListAdapter(podcast.getListView());
						}
					}
					podcast.invalidateOptionsMenu();
				}

				@Override
				public final void onServiceDisconnected(ComponentName componentname)
				{
					// Only the bound flag is cleared here.
					podcast.serviceBound = false;
				}

			PodcastPlaybackConnection(Podcast17060 podcast)
			{
				this.podcast = podcast;
			}
}
