/*
 * Applies playlist manager broadcasts to the list activity. A loaded or expanded playlist is read
 * from the manager's static current playlist, set to repeat OFF with the activity's shuffle mode,
 * synced with the player and shown in the list. It is also handed to the audio service when that
 * service had no playlist or held a matching one. Only the loaded branch also saves it. A failed
 * load starts an expansion instead, and the end of an expansion, or an expansion error, hides the
 * refresh progress.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17057$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast17057 activity;
    
    public Podcast17057$PlaylistManagerReceiver(Podcast17057 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        if ("com.stream.murotal.alquran.Podcast17057.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so the comparison is made against the
			// playlist the screen held until now. It is true when the service has no playlist or
			// has the matching one, and false when the service is unbound.
			boolean playingPodcast17057 = false;
			if (activity.audioService != null) {
				Playlist playlist1 = activity.audioService.getPlaylist();
				playingPodcast17057 = playlist1 == null || playlist1.matches(activity.playlist);
			}

			RepeatMode repeat = RepeatMode.OFF;
			// Also read before the swap, so the shuffle mode of the old playlist carries over to
			// the new one.
			ShuffleMode shuffle = activity.getShuffleMode();
            
			// The manager hands over its result through this static holder, not through the
			// broadcast extras. Null means there is nothing to apply and the menu is left as it
			// was.
			Playlist playlist = Podcast17057_PlaylistManager.getCurrentPlaylist();

            if (playlist != null) {
    			activity.playlist = playlist;
    			activity.playlist.setRepeatMode(repeat);
    			activity.playlist.setShuffleMode(shuffle);
            
                // sync player with playlist
                activity.syncPlayerWithPlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
				// Only the loaded branch saves here, because the expand request already asks the
				// manager to save after expanding.
				activity.savePlaylist();

				if (playingPodcast17057) {
					// audioService is not null here, because playingPodcast17057 can only be true
					// when the service was present above.
					activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
				}

    			// Rebuilds the options menu so that the go-to-current-track item is judged against
    			// the new playlist.
    			activity.invalidateOptionsMenu();
            }
        } else if ("com.stream.murotal.alquran.Podcast17057.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no saved playlist loaded, the activity builds one by expansion. That request
            // later answers with PLAYLIST_EXPANDED or ERROR.
            activity.expandPlaylist();
        } else if ("com.stream.murotal.alquran.Podcast17057.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same steps as the loaded branch, without the save.
			boolean playingPodcast17057 = false;
			if (activity.audioService != null) {
				Playlist playlist1 = activity.audioService.getPlaylist();
				playingPodcast17057 = playlist1 == null || playlist1.matches(activity.playlist);
			}

			RepeatMode repeat = RepeatMode.OFF;
			ShuffleMode shuffle = activity.getShuffleMode();

			Playlist playlist = Podcast17057_PlaylistManager.getCurrentPlaylist();

            if (playlist != null) {
    			activity.playlist = playlist;
    			activity.playlist.setRepeatMode(repeat);
    			activity.playlist.setShuffleMode(shuffle);
            
                // sync player with playlist
                activity.syncPlayerWithPlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());

				if (playingPodcast17057) {
					activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
				}

    			activity.invalidateOptionsMenu();
            }
            // Runs whether or not a playlist was obtained, and ends the progress that
            // expandPlaylist showed.
            activity.hideProgress();
        } else if ("com.stream.murotal.alquran.Podcast17057.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.stream.murotal.alquran.Podcast17057.PlaylistManager.broadcast.ERROR".equals(action)) {
        	String s = intent.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.STATUS");
	        if (s != null ) {
		        // valueOf throws IllegalArgumentException if the string does not name a
		        // PlaylistStatus constant.
		        PlaylistStatus status = PlaylistStatus.valueOf(s);
                // Only an expansion failure clears the progress indicator; every other status
                // leaves the screen as it is.
                switch (status) {
				case ERROR_EXPANDING:
                    activity.hideProgress();
					break;
				default:
					break;
                }
            }
        }
    }
}
