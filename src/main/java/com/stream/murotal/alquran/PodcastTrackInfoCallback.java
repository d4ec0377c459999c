package com.stream.murotal.alquran;

final class PodcastTrackInfoCallback implements TrackInfoListener {
    private final Podcast17074 podcast;
	private final AudioItem item;

    PodcastTrackInfoCallback(Podcast17074 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        podcast.removeDialog(3);
        Podcast17074.access$4800(podcast);
        podcast.trackInfoTitle = item.getTitle();
        // A null trackInfo still shows the dialog, with artist, album and year blank; the title
        // and description always come from the item.
        if (trackInfo != null) {
            podcast.trackInfoArtist = trackInfo.getArtist();
            podcast.trackInfoAlbum = trackInfo.getAlbum();
            podcast.trackInfoYear = trackInfo.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        // trackInfoShoutcast is always cleared on this path.
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast17074.access$4400(podcast);
        podcast.showingTrackInfo = true;
        Podcast17074.access$5100(podcast);
        podcast.showDialog(2);
    }
}
