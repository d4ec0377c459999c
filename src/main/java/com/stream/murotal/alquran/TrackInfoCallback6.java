package com.stream.murotal.alquran;

/** Receives a file's or an asset's metadata and shows it in Podcast17062's track info dialog. */
final class TrackInfoCallback6 implements TrackInfoListener {
	final Podcast17062 podcast;
	final AudioItem item;

	TrackInfoCallback6(Podcast17062 podcast, AudioItem item) {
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
/**
 * Receives the lookup result for one item; on success it fills the track info content.
 */
final class TrackInfoCallback6
implements CacheListener
{
    final Podcast17076 podcast;
    final AudioItem item;
    TrackInfoCallback6(Podcast17076 owner, AudioItem audioItem)
    {
        podcast = owner;
        item = audioItem;
    }
    public final void onMetadata(StreamMetadata metadata)
    {
        podcast.loadTrackInfo(item, metadata);
    }
    public final void onError(String source, int code)
    {
        String message = "onError: " + code + " for: " + source;
        switch(code)
        {
        // Only codes -3 and -1 keep the source string in lastTrackHtml; other codes are ignored.
        case -3:
        case -1:
            podcast.lastTrackHtml = source;
            break;
        default:
            break;
        }
    }
}
