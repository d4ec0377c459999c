/*
 * Shows track info for an item from its stream metadata. It removes dialog 3, lets setTrackInfo
 * fill the fields, updates the view and sets showingTrackInfo. It then shows dialog 2 and sets the
 * status text from the item's uri.
 */
package com.stream.murotal.alquran;

final class TrackInfoRunnable implements Runnable {

    final Podcast17059 podcast;
    final AudioItem item;
    final StreamMetadata metadata;

    TrackInfoRunnable(Podcast17059 p, AudioItem i, StreamMetadata m) {
        podcast = p;
        item = i;
        metadata = m;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        podcast.setTrackInfo(item, metadata);
        podcast.updateTrackInfoView();
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        podcast.setStatusText(item.getUri());
    }
}
