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
					// serviceBound is set even when getService returned null.
					podcast.serviceBound = true;
					Podcast17060.access$3100();
					if(podcast.playlist != null && podcast.audioService != null)
					{
						Playlist playlist1 = podcast.audioService.getPlaylist();
						// A service with no playlist, or an empty one, takes this playlist,
						// prepares it and gets its cache setting from access$4200.
						if(playlist1 == null || playlist1.size() == 0)
						{
							podcast.audioService.setPlaylist(podcast.playlist);
							podcast.audioService.preparePlaylist();
							AudioService audioservice3 = podcast.audioService;
							boolean flag3 = Podcast17060.access$4200();
							audioservice3.setCacheEnabled(flag3);
						} else
						{
							// A matching playlist is adopted, prepared again and handed to the
							// adapter; a different, non-empty one in the service is left
							// untouched.
							if(podcast.playlist.matches(playlist1))
							{
								podcast.playlist = playlist1;
								podcast.audioService.preparePlaylist();
								AudioService audioservice = podcast.audioService;
								boolean flag = Podcast17060.access$4200();
								audioservice.setCacheEnabled(flag);
								Podcast17060.access$4200();
								PlaylistAdapter playlistadapter = (PlaylistAdapter)podcast.getListAdapter();
								if(playlistadapter != null)
									playlistadapter.setPlaylist(playlist1);
							}
						}
						Podcast17060.access$4200();
						Podcast17060.access$6300(podcast);
						// A pending auto start runs only after the playlist has been attached.
						if(podcast.pendingAutoStart)
						{
							Podcast17060.access$6900(podcast);
							Podcast17060.access$7000(podcast);
						}
					}
					podcast.invalidateOptionsMenu();
				}

				@Override
				public final void onServiceDisconnected(ComponentName componentname)
				{
					podcast.serviceBound = false;
				}

			PodcastPlaybackConnection(Podcast17060 podcast)
			{
				this.podcast = podcast;
			}
}
