/*
 * Connects the second podcast screen to the audio player service and brings the playlists in line.
 * An empty player takes this screen's playlist, a matching one is adopted together with the
 * adapter, and a different one is kept. Afterwards the cache task starts, the list adapter is
 * rebound when pendingAutoPlay is set, and the menu is refreshed.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondPodcastServiceConnection
implements ServiceConnection
{
    final Podcast17077 podcast;

    SecondPodcastServiceConnection(Podcast17077 owner)
    {
        podcast = owner;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        podcast.audioService = (AudioService)((ServiceBinder)binder).getService();
        podcast.serviceBound = true;
        // downloaded tracks play from the cache
        podcast.audioService.setCacheEnabled(true);
        if(podcast.playlist != null && podcast.audioService != null)
        {
            Playlist servicePlaylist = podcast.audioService.getPlaylist();
            if(servicePlaylist == null || servicePlaylist.size() == 0)
            {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.syncPlaylist();
                podcast.audioService.setCacheEnabled(true);
            } else
            if(podcast.playlist.matches(servicePlaylist))
            {
                // The service already holds this playlist: adopt its instance
                podcast.playlist = servicePlaylist;
                podcast.audioService.syncPlaylist();
                podcast.audioService.setCacheEnabled(true);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)podcast.getListAdapter();
                // The adapter is switched to the adopted instance, so the list and the player
                // share one object.
                if(playlistAdapter != null)
                    playlistAdapter.setPlaylist(servicePlaylist);
            }
            // This runs after the playlists are brought in line, so cache states follow the
            // playlist now in use.
            podcast.startCacheTask();
            if(podcast.pendingAutoPlay)
            {
                podcast.bindListAdapter(podcast.getListView());
            }
        }
        podcast.invalidateOptionsMenu();
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the flag is cleared; audioService keeps its last reference.
        podcast.serviceBound = false;
    }
}
