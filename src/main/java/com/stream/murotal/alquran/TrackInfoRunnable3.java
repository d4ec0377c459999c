package com.stream.murotal.alquran;

/**
 * Shows track info for one item using only its title and description.
 */
final class TrackInfoRunnable3 implements Runnable {
    final Podcast17073 podcast;
    final AudioItem item;

    TrackInfoRunnable3(Podcast17073 podcast,
                            AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    /**
     * Removes the progress dialog and shows the TrackInfo dialog
     * with the current track's title and description only.
     */
    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        this.podcast.hideRefreshProgress();
        // Task state is reset before the fields are filled. Artist, album, year and shoutcast are
        // blank, unlike TrackInfoCallback4 with a non-null info.
        this.podcast.clearTrackInfoTask();
        this.podcast.trackInfoTitle = this.item.getTitle();
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();

		/* Update track info view */
        this.podcast.resetTrackInfoScrollY();

		/* fires up dialog */
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
    }
}
