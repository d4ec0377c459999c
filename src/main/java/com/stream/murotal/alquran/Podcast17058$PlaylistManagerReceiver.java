/*
 * Applies the playlist manager's replies to the list activity. A load or an expansion swaps in the
 * manager's current playlist, hands it to the audio service and rebinds the list, a failed load
 * starts an expansion, and an expanding error stops the progress spinner. The two swap branches
 * run the same steps, except that only the loaded one saves the list again and only the expanded
 * one always hides the spinner.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives playlist manager results. A loaded or expanded playlist replaces the activity's one and
 * is passed to the audio service, with its cache on, unless the service plays an unrelated playlist.
 */
public class Podcast17058$PlaylistManagerReceiver extends BroadcastReceiver {
	final Podcast17058 activity;

	public Podcast17058$PlaylistManagerReceiver(Podcast17058 sbActivity) {
		activity = sbActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.stream.murotal.alquran.Podcast17058.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Taken before the swap, against the old list: true when the service has no playlist
			// or plays one matching the activity's. It decides the second hand-over further down.
			boolean playingPlaylist = (activity.audioService != null) &&
				(activity.audioService.getPlaylist() == null ||
				activity.audioService.getPlaylist().matches(activity.playlist));

		    // Repeat starts off; when the service's list is kept, the service's repeat mode
		    // replaces it below.
		    RepeatMode repeatMode = RepeatMode.OFF;
		    ShuffleMode shuffleMode = activity.getShuffleMode();
	        
			// The manager's static slot, which expandPlaylist and savePlaylist also fill.
			Playlist newPlaylist = Podcast17058_PlaylistManager.getCurrentPlaylist();
			if(newPlaylist != null) {
				// Replace the playlist this activity was showing.
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				
				// Attempt to keep the track
				if(activity.audioService != null && newPlaylist != null) {
					boolean keepPlaylist = true;
					Playlist curPlaylist = activity.audioService.getPlaylist();
					if(curPlaylist != null) {
						// The very same object needs no index repair, and keepPlaylist stays true.
						if(curPlaylist != activity.playlist) {
							if(curPlaylist.matches(newPlaylist)) {
								int trackIndex = curPlaylist.getCurrentIndex();
								// When the service's list has no cursor or its cursor disagrees
								// with what the service plays, the playing item is looked up in
								// the new list, first with indexOf and then by URI. For example,
								// if the old cursor is 3 but the playing item sits at index 4 of
								// the new list, trackIndex becomes 4.
								if(trackIndex == -1 || !activity.audioService.getCurrentItem().isSameAs(curPlaylist.getItem(trackIndex))) {
									AudioItem curInfo = activity.audioService.getCurrentItem();
									if(curInfo != null) {
										trackIndex = newPlaylist.indexOf(curInfo);
										if(trackIndex == -1) {
											trackIndex = newPlaylist.indexOfUri(curInfo.getUri());
										}
									} else {
										trackIndex = -1;
									}
								}
								// A lookup that found nothing (-1) leaves the new list's own
								// cursor untouched.
								if(newPlaylist.isValidIndex(trackIndex)) {
									newPlaylist.setCurrentIndex(trackIndex);
								}
							} else {
								// Another playlist is playing; leave the service alone.
								keepPlaylist = false;
							}
						}
						// The service's repeat mode overrides the OFF set above, so reloading does
						// not reset it.
						if(keepPlaylist) {
							newPlaylist.setRepeatMode(activity.audioService.getRepeatMode());
						}
					}

					// Hand-over with caching on; it is skipped only when an unrelated list is
					// playing.
					if(keepPlaylist) {
						activity.audioService.setPlaylist(newPlaylist);
						activity.audioService.syncPlaylist();
						activity.audioService.setCacheEnabled(true);
					}
				}
				// Rebinds the adapter to the new list and restores the saved scroll position.
				activity.bindListAdapter(activity.getListView());
				
				// Writes the loaded list back through the manager's static slot.
				activity.savePlaylist();
				
				// Second hand-over driven by the pre-swap check; activity.playlist is newPlaylist
				// at this point.
				if(playingPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
					activity.audioService.setCacheEnabled(true);
				}
	
				// Lets onPrepareOptionsMenu recompute whether the go-to-current-track item is
				// visible.
				activity.invalidateOptionsMenu();
			}
		} else if("com.stream.murotal.alquran.Podcast17058.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
	        // No saved list was loaded, so the list is rebuilt from the resource arrays.
	        activity.expandPlaylist();
		} else if("com.stream.murotal.alquran.Podcast17058.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same steps as the loaded branch, with no save here because expandPlaylist already
			// asks the manager to save after expanding.
			boolean playingPlaylist = (activity.audioService != null) &&
				(activity.audioService.getPlaylist() == null ||
				activity.audioService.getPlaylist().matches(activity.playlist));
		    
			RepeatMode repeatMode = RepeatMode.OFF;
		    ShuffleMode shuffleMode = activity.getShuffleMode();

			Playlist newPlaylist = Podcast17058_PlaylistManager.getCurrentPlaylist();
			if(newPlaylist != null) {
				// Replace the playlist this activity was showing.
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);

				// Attempt to keep the track
				if(activity.audioService != null && newPlaylist != null) {
					boolean keepPlaylist = true;
					Playlist curPlaylist = activity.audioService.getPlaylist();
					if(curPlaylist != null) {
						if(curPlaylist != activity.playlist) {
							if(curPlaylist.matches(newPlaylist)) {
								int trackIndex = curPlaylist.getCurrentIndex();
								if(trackIndex == -1 || !activity.audioService.getCurrentItem().isSameAs(curPlaylist.getItem(trackIndex))) {
									AudioItem curInfo = activity.audioService.getCurrentItem();
									if(curInfo != null) {
										trackIndex = newPlaylist.indexOf(curInfo);
										if(trackIndex == -1) {
											trackIndex = newPlaylist.indexOfUri(curInfo.getUri());
										}
									} else {
										trackIndex = -1;
									}
								}
								if(newPlaylist.isValidIndex(trackIndex)) {
									newPlaylist.setCurrentIndex(trackIndex);
								}
							} else {
								// Another playlist is playing; leave the service alone.
								keepPlaylist = false;
							}
						}
						if(keepPlaylist) {
							newPlaylist.setRepeatMode(activity.audioService.getRepeatMode());
						}
					}

					if(keepPlaylist) {
						activity.audioService.setPlaylist(newPlaylist);
						activity.audioService.syncPlaylist();
						activity.audioService.setCacheEnabled(true);
					}
				}
				activity.bindListAdapter(activity.getListView());

				if(playingPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
					activity.audioService.setCacheEnabled(true);
				}
				activity.invalidateOptionsMenu();
			}
			// Hides the spinner started by expandPlaylist, even when no playlist came back.
			activity.hideProgressAction();
		} else if("com.stream.murotal.alquran.Podcast17058.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if("com.stream.murotal.alquran.Podcast17058.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.STATUS");
			if(status != null) {
				// valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
				// constant.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch(playlistStatus) {
				// Only an expanding error ends the spinner; other errors leave the screen as it
				// is.
				case ERROR_EXPANDING:
					activity.hideProgressAction();
					break;
				default:
					break;
				}
			}
		}
	}
}
