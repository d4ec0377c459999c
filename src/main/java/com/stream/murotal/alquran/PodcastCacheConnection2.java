/*
 * Connects a podcast list screen to the audio cache service. On connect it stores the service,
 * requests the screen's cache file, enables caching on the player when the player holds this
 * playlist, gives the cache to the list adapter and starts the cache task. On disconnect it clears
 * the bound flag, stops the time blinker and detaches the cache from the adapter.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheConnection2
				implements ServiceConnection
			{

				final Podcast17060 podcast;

				@Override
				public final void onServiceConnected(ComponentName componentname, IBinder binder)
				{
					podcast.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
					podcast.audioCacheBound = true;
					podcast.audioCacheService.requestCacheFile("Podcast17060_cache.dat");
					// Caching is switched on only when the player holds this screen's playlist.
					if(podcast.audioService != null && podcast.playlist != null && podcast.playlist.matches(podcast.audioService.getPlaylist()))
					{
						podcast.audioService.setCacheEnabled(true);
					}
					PlaylistAdapter playlistadapter = (PlaylistAdapter)podcast.getListAdapter();
					if(playlistadapter != null)
						playlistadapter.setCache(podcast.audioCacheService);
					podcast.startCacheTask();
				}

				@Override
				public final void onServiceDisconnected(ComponentName componentname)
				{
					podcast.audioCacheBound = false;
					podcast.stopTimeBlinker();
					PlaylistAdapter playlistadapter = (PlaylistAdapter)podcast.getListAdapter();
					if(playlistadapter != null)
						playlistadapter.setCache((KeyValueCache)null);
				}

			PodcastCacheConnection2(Podcast17060 podcast)
			{
				this.podcast = podcast;
			}
}
