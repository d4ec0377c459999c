/*
 * Runnable that shows the track-info dialog built only from the item's own title and description,
 * after removing dialog 3 and the refresh indicator. Artist, album, year and shoutcast fields are
 * blanked, the scroll resets to the top, and the pending task and track are cleared before dialog
 * 2 is shown.
 */
package com.stream.murotal.alquran;

final class PodcastFallbackTask implements Runnable {
    final Podcast17065 podcast;
    final AudioItem item;

    PodcastFallbackTask(Podcast17065 activity, AudioItem audioItem) {
        podcast = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        podcast.hideRefreshing();
        podcast.infoTask = null;
        podcast.pendingTrack = null;
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
