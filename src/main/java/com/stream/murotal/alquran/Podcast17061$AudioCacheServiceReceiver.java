/*
 * Reacts to broadcasts from the audio cache service for the Podcast17061 activity passed to its
 * constructor, and reads and changes that activity's playlist, service references and list
 * adapter. A status change, or the loading of this activity's cache file, redraws the list rows. A
 * finished download, or a track already in the cache, whose broadcast asks for autoplay hands the
 * playlist to the audio service and starts the matching track. Deleting a playlist track, or an
 * error that carries text, is shown as a toast. The activity registers it in onStart and
 * unregisters it in onStop, so it runs only while the activity is started.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/*
 * Receives responses from the cache service here.
 */
public class Podcast17061$AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity that every branch reads and changes; the constructor sets it once.
     */
    final Podcast17061 activity;
	
	public Podcast17061$AudioCacheServiceReceiver(Podcast17061 podcast)
    {
        super();
        activity = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if ("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(action))
        {
            // The adapter is cast to BaseAdapter. It is null until refreshListAdapter first runs,
            // so the redraw is skipped then.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
        else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
        {
            // If we asked to download and play, now we can play it.

            String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");

            // Without a URI the broadcast cannot be matched to a track, so nothing is played.
            boolean ok = fromUri != null && fromUri.length() > 0;

            if (ok)
            {
                // -1 covers both "no playlist yet" and "URI not in this activity's playlist", and
                // in either case autoplay is skipped.
                int atIndex = activity.playlist != null ? activity.playlist.indexOfUri(fromUri) : -1;
                ok = atIndex != -1;

                if (ok && intent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false))
                {
                    // When the service is bound, it gets this playlist first so that TRACK_INDEX
                    // refers to the same list. When it is not bound, the PLAY intent is still sent
                    // and bindAudioService connects afterwards.
                    if (activity.audioService != null)
                    {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.syncPlaylist();
                        activity.audioService.setUserInitiated(true);
                    }

                    Intent i = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, activity, AudioService.class);
                    i.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", atIndex);
                    // The same player type value that bindAudioService and onClick put on their
                    // intents.
                    i.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
                    activity.startService(i);

                    activity.bindAudioService();
                }
            }
        }
        else if ("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action))
        {
            String deletedUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");

            if (deletedUri != null && deletedUri.length() > 0)
            {
                if (activity.playlist != null)
                {
                    int index = activity.playlist.indexOfUri(deletedUri);
                    if (index != -1)
                    {
                        Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        else if ("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action))
        {
            String filename = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");

            // Only the cache file named for this activity triggers the reload, and LOADED
            // broadcasts for any other file name are ignored.
            if (filename != null && filename.equals("Podcast17061_cache.dat"))
            {
                // The new task replaces the reference held in cacheLoadTask, which is the one
                // onStop cancels.
                activity.cacheLoadTask = new CacheLoadTask(activity);
                if (activity.cacheLoadTask != null)
                {
                    activity.cacheLoadTask.execute();
                }

                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        else if ("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED".equals(action))
        {

        }
        else if ("com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(action))
        {
            // An ERROR broadcast without a message gives no feedback at all.
            String message = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");

            if (message != null && message.length() > 0)
            {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
