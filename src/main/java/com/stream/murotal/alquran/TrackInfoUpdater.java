/*
 * Shows dialog 2 for a Podcast17058 item with no looked-up details. After removing dialog 3,
 * hiding progress and resetting, it sets only title and description and blanks the other fields.
 */
package com.stream.murotal.alquran;

final class TrackInfoUpdater implements Runnable {
    final Podcast17058 podcast;
    final AudioItem item;

    TrackInfoUpdater(Podcast17058 p, AudioItem i) {
        podcast = p;
        item = i;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        podcast.hideProgressAction();
        podcast.resetTrackInfo();
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.updateTrackInfoView();
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
