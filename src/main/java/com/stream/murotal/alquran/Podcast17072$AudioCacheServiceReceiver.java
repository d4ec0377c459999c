/*
 * Reacts to AudioCache broadcasts for the list activity it holds. The activity registers it in
 * onStart and drops it in onStop. A status change redraws the list. DOWNLOADED and
 * ALREADY_IN_CACHE may start playback of the matching track, DELETED and ERROR show toasts, and
 * LOADED restarts the cache task. CANCELLED is in the filter but passes through every test with no
 * effect.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast17072$AudioCacheServiceReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        if("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(s))
        {
            BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        } else
        if(!"com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(s)
                && !"com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(s))
        {
            if("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(s))
            {
                String s1 = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
                // The toast appears only when the deleted URI belongs to this activity's playlist,
                // so deletions for other playlists stay silent.
                if(s1 != null && s1.length() > 0 && activity.playlist != null && activity.playlist.indexOfUri(s1) != -1)
                    Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
            } else
            if("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(s))
            {
                String s3 = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
                // Only a load of this activity's own cache file restarts the cache task and
                // redraws the list; loads of any other file are ignored.
                if(s3 != null && s3.equals("Podcast17072_cache.dat"))
                {
                    Podcast17072.startCacheTask(activity);
                    BaseAdapter baseadapter1 = (BaseAdapter)activity.getListAdapter();
                    if(baseadapter1 != null)
                        baseadapter1.notifyDataSetChanged();
                }
            } else
            if(!"com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED".equals(s)
                    && "com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(s))
            {
                String s4 = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
                if(s4 != null && s4.length() > 0)
                    Toast.makeText(activity, s4, Toast.LENGTH_LONG).show();
            }
        } else
        {
            String s2 = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
            if(s2 != null && s2.length() > 0)
            {
                int i;
                if(activity.playlist != null)
                    i = activity.playlist.indexOfUri(s2);
                else
                    i = -1;
                // Playback starts only when the URI is in this playlist and the AUTOPLAY extra is
                // true. Example: a URI found at index 4 with AUTOPLAY true sends PLAY with
                // TRACK_INDEX 4.
                if(i != -1 && intent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false))
                {
                    if(activity.audioService != null)
                    {
                        // When the service is bound, it first gets this playlist so that the index
                        // in the PLAY intent refers to the same list.
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.syncPlaylist();
                        activity.audioService.setUserInitiated(true);
                    }
                    Intent intent2 = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, activity, AudioService.class);
                    intent2.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", i);
                    intent2.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
                    activity.startService(intent2);
                    // startService has already delivered the PLAY intent; this call only binds
                    // when the service is neither bound nor binding.
                    activity.startAudioService();
                }
            }
        }
    }

    /**
     * Owning activity whose list adapter, playlist and service fields every branch reads.
     */
    final Podcast17072 activity;

    public Podcast17072$AudioCacheServiceReceiver(Podcast17072 podcast)
    {
        super();
        activity = podcast;
    }
}
