/*
 * Shows the track-info dialog from the item alone. It removes dialog 3, hides refresh progress and
 * clears the task. It takes the title and description from the item, blanks artist, album, year
 * and shoutcast, resets the scroll and opens dialog 2.
 */
package com.stream.murotal.alquran;

final class ItemLoadedRunnable implements Runnable {
	final Podcast17067 activity;
	final AudioItem item;
	
	ItemLoadedRunnable(Podcast17067 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.hideRefreshProgress();
		activity.clearTrackInfoTask();
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";		
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.resetTrackInfoScroll();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
