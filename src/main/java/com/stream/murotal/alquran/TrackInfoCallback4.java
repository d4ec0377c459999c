/*
 * Receives the track info result for one playlist item, fills the playlist screen's trackInfo
 * fields and opens dialog 2 after removing dialog 3.
 */
package com.stream.murotal.alquran;

final class TrackInfoCallback4 implements TrackInfoListener {
    final Podcast17073 podcast;
    final AudioItem item;

    TrackInfoCallback4(Podcast17073 podcast,
                            AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    /**
     * Removes the progress dialog and shows the TrackInfo dialog
     * with the delivered data or empty values.
     */
    @Override
    public final void onTrackInfo(TrackInfo info) {
        podcast.removeDialog(3);
        this.podcast.hideRefreshProgress();
        this.podcast.trackInfoTitle = this.item.getTitle();

        // A null result still opens the dialog, with artist, album and year set to empty strings.
        // The title and description always come from the item.
        if (info != null) {
            this.podcast.trackInfoArtist = info.getArtist();
            this.podcast.trackInfoAlbum = info.getAlbum();
            this.podcast.trackInfoYear = info.getYear();
        } else {
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoYear = "";
        }

        // The shoutcast field is overwritten in every case, so no value left from an earlier
        // lookup shows.
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = item.getDescription();

		/* Update track info view */
        this.podcast.resetTrackInfoScrollY();

        // showingTrackInfo is set and the task reference cleared before the dialog is shown.
        this.podcast.showingTrackInfo = true;
        this.podcast.clearTrackInfoTask();
        this.podcast.showDialog(2);
    }
}
