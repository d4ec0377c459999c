package com.stream.murotal.alquran;

/** Receives a file's or an asset's metadata and shows it in Podcast17062's track info dialog. */
final class Podcast17062TrackInfoCallback implements TrackInfoListener {
	final Podcast17062 podcast;
	final AudioItem item;

	Podcast17062TrackInfoCallback(Podcast17062 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	/** A null trackInfo blanks artist, album and year, so values of an earlier track never show. */
	@Override
	public void onTrackInfo(TrackInfo trackInfo) {
		podcast.removeDialog(3);
		podcast.trackInfoTitle = item.getTitle();
		podcast.trackInfoArtist = trackInfo != null ? trackInfo.getArtist() : "";
		podcast.trackInfoAlbum = trackInfo != null ? trackInfo.getAlbum() : "";
		podcast.trackInfoYear = trackInfo != null ? trackInfo.getYear() : "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.trackInfoScrollY = 0;
		podcast.pendingTask = null;
		podcast.trackInfoItem = null;
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
	}
}
