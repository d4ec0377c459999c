/*
 * Receives fetched track info for one item and shows the track-info dialog. Title and description
 * come from the item. Artist, album and year come from the info, or are blank when info is null.
 * The info task is cleared just before dialog 2 opens.
 */
package com.stream.murotal.alquran;

final class PlaylistLoadedListener implements TrackInfoListener {
	final Podcast17067 activity;
	final AudioItem item;
	
	PlaylistLoadedListener(Podcast17067 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo info) {
		activity.removeDialog(3);
		activity.hideRefreshProgress();
		activity.trackInfoTitle = item.getTitle();

		if (info != null) {
			activity.trackInfoArtist = info.getArtist();
			activity.trackInfoAlbum = info.getAlbum();
			activity.trackInfoYear = info.getYear();
		}
		else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
				
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		
		activity.resetTrackInfoScroll();
		activity.showingTrackInfo = true;
		activity.clearTrackInfoTask();
		activity.showDialog(2);
	}
}
