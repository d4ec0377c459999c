package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the Podcast17077 screen to AudioService. It either hands over this playlist or adopts the
 * service's matching instance.
 */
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
        // Expects the package's ServiceBinder; any other binder fails this cast with
        // ClassCastException.
        podcast.audioService = (AudioService)((ServiceBinder)binder).getService();
        podcast.serviceBound = true;
        Podcast17077.access$3100();
        if(podcast.playlist != null && podcast.audioService != null)
        {
            Playlist servicePlaylist = podcast.audioService.getPlaylist();
            // A null or empty service playlist means nothing is queued, so this screen's playlist
            // is pushed in.
            if(servicePlaylist == null || servicePlaylist.size() == 0)
            {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.refreshPlaylist();
                podcast.audioService.setClientTag(Podcast17077.access$4200());
            } else
            if(podcast.playlist.isSameContent(servicePlaylist))
            {
                // The service already holds this playlist: adopt its instance
                podcast.playlist = servicePlaylist;
                podcast.audioService.refreshPlaylist();
                podcast.audioService.setClientTag(Podcast17077.access$4200());
                Podcast17077.access$4200();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)podcast.getListAdapter();
                if(playlistAdapter != null)
                    playlistAdapter.setPlaylist(servicePlaylist);
            }
            Podcast17077.access$4200();
            Podcast17077.access$6300(podcast);
            // Here the deferred steps depend on pendingAutoPlay, which is not cleared in this
            // method.
            if(podcast.pendingAutoPlay)
            {
                Podcast17077.access$6900(podcast);
                Podcast17077.access$7000(podcast);
            }
        }
        // Runs on every connect, even with no playlist, so the menu reflects the bound state.
        podcast.invalidateOptionsMenu();
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the flag is cleared; audioService keeps its last reference.
        podcast.serviceBound = false;
    }
}
