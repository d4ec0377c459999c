/*
 * Shows track info on Podcast17066 with only the item's title and description and with artist,
 * album, year and shoutcast blank. Before that it removes dialog 3, hides the refresh progress and
 * clears the task.
 */
package com.stream.murotal.alquran;

final class TrackSetupRunnable
implements Runnable {

    final Podcast17066 podcast;
    final AudioItem item;

    TrackSetupRunnable(Podcast17066 podcast17066, AudioItem audioItem) {
        this.podcast = podcast17066;
        this.item = audioItem;
    }

    @Override
    public void run() {
        this.podcast.removeDialog(3);
        this.podcast.hideRefreshProgress();
        this.podcast.clearTrackInfoTask();
        this.podcast.trackInfoTitle = this.item.getTitle();
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.resetTrackInfoScroll();
        // The flag is set before dialog 2 opens, in the same order as TrackInfoCallbackImpl.
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
    }
}
