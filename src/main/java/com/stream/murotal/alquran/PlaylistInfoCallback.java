/*
 * Receives fetched track info for one item. It fills the screen's track info fields, clears the
 * pending task and item, and shows dialog 2 after removing dialog 3.
 */
package com.stream.murotal.alquran;

final class PlaylistInfoCallback implements TrackInfoListener {

    final Podcast17063 podcast;
    final AudioItem item;

    PlaylistInfoCallback(final Podcast17063 podcast, final AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info) {
        podcast.removeDialog(3);
        podcast.hideRefreshProgress();
        podcast.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with empty artist, album and year; title and
        // description come from the item either way.
        if (info != null) {
            podcast.trackInfoArtist = info.getArtist();
            podcast.trackInfoAlbum = info.getAlbum();
            podcast.trackInfoYear = info.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.trackInfoScrollY = 0;

        podcast.showingTrackInfo = true;

        podcast.trackInfoTask = null;
        podcast.pendingTrackItem = null;
        podcast.showDialog(2);
    }
}
