/*
 * Track-info callback for one item that fills the screen's info fields and shows dialog 2, after
 * removing dialog 3 and the refresh indicator. Title and description always come from the item.
 * Artist, album and year come from the result, or become empty strings when the result is null.
 */
package com.stream.murotal.alquran;

final class PodcastInfoListener implements TrackInfoListener {
    final Podcast17065 podcast;
    final AudioItem item;

    PodcastInfoListener(Podcast17065 activity, AudioItem audioItem) {
        podcast = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        podcast.removeDialog(3);
        podcast.hideRefreshing();
        podcast.trackInfoTitle = item.getTitle();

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
        // The task and pending track are cleared before the dialog appears, so a later cancel
        // finds no running task to stop.
        podcast.infoTask = null;
        podcast.pendingTrack = null;
        podcast.showDialog(2);
    }
}
