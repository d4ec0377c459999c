/*
 * Fills in the podcast's track-info fields once track details arrive, then opens dialog 2. A null
 * track leaves artist, album and year empty. The shoutcast field is always empty, and the title
 * and description come from the item.
 */
package com.stream.murotal.alquran;

final class TrackInfoCallback2
implements TrackInfoListener {
    final Podcast17061 podcast;
    final AudioItem item;

    TrackInfoCallback2(Podcast17061 podcast, AudioItem audioItem) {
        this.podcast = podcast;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo track) {
        // The progress dialog and indicator are removed before dialog 2 is shown.
        this.podcast.removeDialog(3);
        this.podcast.hideProgress();
        this.podcast.trackInfoTitle = this.item.getTitle();
        if (track != null) {
            this.podcast.trackInfoArtist = track.getArtist();
            this.podcast.trackInfoAlbum = track.getAlbum();
            this.podcast.trackInfoYear = track.getYear();
        } else {
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoYear = "";
        }
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.resetTrackInfoScroll();
        this.podcast.showingTrackInfo = true;
        // The task is cleared before the dialog opens, so a later cancel finds no pending task.
        this.podcast.clearTrackInfoTask();
        this.podcast.showDialog(2);
    }
}
