/*
 * Reacts to the audio cache service's broadcasts for the podcast list activity passed to it. A
 * status change redraws the list. A finished or already-cached download of a track in the
 * activity's playlist starts that track when AUTOPLAY is set. Deleting such a track shows a toast,
 * and loading the activity's cache file starts a PodcastCacheTask. An error shows its message.
 * Each branch works through the activity's fields, so the activity registers this receiver in
 * onStart and removes it in onStop.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast17074$AudioCacheServiceReceiver extends BroadcastReceiver {
    final Podcast17074 activity;
    public Podcast17074$AudioCacheServiceReceiver(Podcast17074 podcast) {
        super();
        activity = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();
        if ("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {

            BaseAdapter adapter = (BaseAdapter)
                activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                 "com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {

            final String fromUri = intent.getStringExtra(
                    "com.stream.murotal.alquran.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0)) {

                // With no playlist or no matching URI the index is -1, so a download of a track
                // outside this playlist does not start playback.
                int index = (activity.playlist != null)
                    ? activity.playlist.indexOfUri(fromUri) : -1;

                // when autoplay is enabled then we start playing
                // the downloaded track using the audio service.
                if ((index != -1) && intent.getBooleanExtra(
                        "com.stream.murotal.alquran.extra.AUTOPLAY",
                        false)) {

                    // make sure the audio service uses this playlist
                    if (activity.audioService != null) {

                        // The service gets this playlist and syncs it before the PLAY request, so
                        // TRACK_INDEX names a position in the activity's list rather than in
                        // whatever list the service held before.
                        activity.audioService.setPlaylist(
                                activity.playlist);
                        activity.audioService.syncPlaylist();
                        activity.audioService.setCacheEnabled(true);
                    }

                    // play the track
                    Intent intent0 = new Intent(
                            "com.stream.murotal.alquran.audio.action.PLAY",
                            null, activity,
                            AudioService.class);

                    intent0.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX",
                            index);
                    // Same player type the activity sends with its own start request and play
                    // button.
                    intent0.putExtra(
                            "com.stream.murotal.alquran.extra.PLAYER_TYPE",
                            2);

                    // The PLAY intent starts the service; startAudioService then binds it unless a
                    // binding exists or is already in progress.
                    activity.startService(intent0);

                    // bind the audio service if it is not bound yet
                    activity.startAudioService();
                }
            }
        }
        else if ("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action)) {
            final String fromUri = intent.getStringExtra(
                    "com.stream.murotal.alquran.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0)) {
                if (activity.playlist != null) {
                    // Deleting a track that is not in this playlist shows nothing.
                    if (activity.playlist.indexOfUri(fromUri) != -1) {

                        Toast.makeText(activity,
                            R.string.downloaded_file_deleted,
                            Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        else if ("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action)) {
            final String name = intent.getStringExtra(
                    "com.stream.murotal.alquran.extra.FILENAME");
            // Only the load of this activity's own cache file matters; LOADED broadcasts for other
            // file names are ignored.
            if ((name != null) && name.equals(
                    "Podcast17074_cache.dat")) {

                // create the cache task and execute it
                // no need to pass in any parameters
                activity.trackInfoTask = new PodcastCacheTask(activity);
                // The new task replaces any earlier reference in trackInfoTask, which onStop
                // cancels.
                if (activity.trackInfoTask != null) {
                    activity.trackInfoTask.execute();
                }

                BaseAdapter adapter = (BaseAdapter)
                    activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        else if ("com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(action)) {

            final String error = intent.getStringExtra(
                "com.stream.murotal.alquran.extra.ERROR_MESSAGE");
            if ((error != null) && (error.length() > 0)) {
                Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
            }
        }
    }
}
