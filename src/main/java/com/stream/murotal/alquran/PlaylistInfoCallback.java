package com.stream.murotal.alquran;

/**
 * Fills in and shows the track info dialog for one item once its info has loaded.
 */
final class PlaylistInfoCallback implements TrackInfoListener {

    final Podcast17063 podcast;
    final AudioItem item;

    PlaylistInfoCallback(final Podcast17063 podcast, final AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(final TrackInfo info) {
        podcast.removeDialog(3);
        Podcast17063.clearTrackInfo(podcast);
        podcast.trackInfoTitle = item.getTitle();
        // A null info blanks artist, album and year, so no values linger from a previous track.
        if (info != null) {
            podcast.trackInfoArtist = info.getArtist();
            podcast.trackInfoAlbum = info.getAlbum();
            podcast.trackInfoYear = info.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        // Shoutcast is always cleared; the title and description always come from the item.
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast17063.updateTrackInfoView(podcast);

        podcast.showingTrackInfo = true;

        Podcast17063.resetTrackInfoState(podcast);
        podcast.showDialog(2);
    }
}
