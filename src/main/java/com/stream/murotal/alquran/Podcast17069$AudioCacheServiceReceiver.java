/*
 * Turns AudioCacheService broadcasts into updates on the Podcast17069 list screen it was built
 * with. Status changes and the load of the "Podcast17069_cache.dat" cache redraw the rows, and
 * that load also starts a CacheStateSyncTask. A finished or already-cached download of a track in
 * the current playlist starts that track when the broadcast asked for autoplay. Deletions of
 * playlist tracks and cache errors appear as long toasts. The receiver reads and replaces the
 * activity's package-visible fields directly and is registered in onStart and unregistered in
 * onStop, so it only acts while the screen is started.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast17069$AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * Activity whose adapter, playlist and audio service each branch reads; set once in the
     * constructor.
     */
    final Podcast17069 podcast;

    public Podcast17069$AudioCacheServiceReceiver(Podcast17069 p)
    {
        super();
        this.podcast = p;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Podcast17069 activity = this.podcast;
        String action = intent.getAction();
    
        if ("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // Rows show each track's cache state, so a status change only needs a redraw; before
            // updateListAdapter has set an adapter there is nothing to redraw.
            BaseAdapter adapter = (BaseAdapter)this.podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action)
            || "com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                boolean startPlayback = false;
                int trackIndex = -1;
                if (this.podcast.playlist != null) {
                    // indexOfUri yields -1 for a URI outside this playlist, which keeps autoplay
                    // off; a download requested elsewhere for a track this list lacks plays
                    // nothing here.
                    trackIndex = this.podcast.playlist.indexOfUri(fromUri);
                }
                if (trackIndex != -1) {
                    startPlayback = intent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
                }
                if (startPlayback) {
                    // When bound, the service first gets this playlist so the TRACK_INDEX below
                    // counts positions in the same list; unbound, the PLAY intent starts the
                    // service without that hand-over.
                    if (this.podcast.audioService != null) {
                        this.podcast.audioService.setPlaylist(this.podcast.playlist);
                        this.podcast.audioService.syncPlaylist();
                        this.podcast.audioService.setUserInitiated(true);
                    }

                    Intent i = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, this.podcast, AudioService.class);
                    i.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", trackIndex);
                    i.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);

                    this.podcast.startService(i);

                    // Binding afterwards gives the activity a service reference for later
                    // controls; bindAudioService does nothing while bound or binding.
                    this.podcast.bindAudioService();
                }
            }
        }
        else if ("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action)) {
            String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (this.podcast.playlist != null && this.podcast.playlist.indexOfUri(fromUri) != -1) {
                    // Deletions of tracks outside this playlist pass silently.
                    Toast.makeText(this.podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            }
        }
        else if ("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action)) {
            String cacheFilename = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
            // LOADED broadcasts for any other cache file are ignored.
            if (cacheFilename != null && cacheFilename.equals("Podcast17069_cache.dat")) {
                this.podcast.cacheLoadTask = new CacheStateSyncTask(this.podcast);
                if (this.podcast.cacheLoadTask != null) {
                    this.podcast.cacheLoadTask.execute();
                }
                BaseAdapter adapter = (BaseAdapter)this.podcast.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        else if ("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED".equals(action)) {
            // no message needed
        }
        else if ("com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(action)) {
            // A missing or empty message shows no toast.
            String errorString = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
            if (errorString != null && errorString.length() > 0) {
                Toast.makeText(this.podcast, errorString, Toast.LENGTH_LONG).show();
            }
        }
    }
};
