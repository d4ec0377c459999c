/*
 * Binds a Podcast17059 screen to the audio service. On connect it stores the service, marks it
 * bound and turns caching on. It then reconciles the screen's playlist with the one the service
 * holds, starts the cache status task and rebuilds the options menu. On disconnect only the bound
 * flag is cleared.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.ListAdapter;

final class AudioServiceConnection2 implements ServiceConnection {
    final Podcast17059 podcast;

    AudioServiceConnection2(Podcast17059 p) {
        podcast = p;
    }

    @Override
    public final void onServiceConnected(ComponentName name,
            IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        podcast.audioService = (AudioService) binder.getService();
        podcast.serviceBound = true;
        // downloaded tracks play from the cache, also when the feed's playlist comes later
        podcast.audioService.setCacheEnabled(true);

        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist serviceList = podcast.audioService.getPlaylist();
            // An absent or empty service list gets this screen's playlist and a sync. A non-empty
            // list that does not match is left untouched, and the screen keeps its own copy.
            if (serviceList == null || serviceList.size() == 0) {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.syncPlaylist();
                podcast.audioService.setCacheEnabled(true);
            } else {
                if (podcast.playlist.matches(serviceList)) {
                    // On a match the screen adopts the service's instance, so both share one
                    // object, and the list adapter is pointed at it too.
                    podcast.playlist = serviceList;
                    podcast.audioService.syncPlaylist();
                    podcast.audioService.setCacheEnabled(true);
                    ListAdapter adapter = podcast.getListAdapter();
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(serviceList);
                    }
                }
            }
            podcast.startCacheStatusTask();
            if (podcast.autoSeekPending) {
                podcast.refreshListAdapter(podcast.getListView());
            }
        }
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.serviceBound = false;
    }
}
