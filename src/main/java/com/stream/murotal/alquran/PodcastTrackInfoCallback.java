/*
 * Track info listener for one audio item. When a lookup finishes, it fills the podcast's track
 * info fields from the result and the item, then opens dialog 2.
 */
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
        podcast.hideRefreshProgress();
        podcast.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year blanked, so only the
        // title and description appear.
        if (trackInfo != null) {
            podcast.trackInfoArtist = trackInfo.getArtist();
            podcast.trackInfoAlbum = trackInfo.getAlbum();
            podcast.trackInfoYear = trackInfo.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        // Shoutcast is always blanked here, whatever the result.
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.resetTrackInfoScroll();
        podcast.showingTrackInfo = true;
        // The task is cleared right before showDialog(2), so no lookup is left recorded while the
        // dialog is open.
        podcast.clearTrackInfoTask();
        podcast.showDialog(2);
    }
}
