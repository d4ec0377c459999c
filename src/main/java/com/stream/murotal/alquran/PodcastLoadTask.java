/*
 * Runnable that swaps dialog 3 for dialog 2 showing the item's stream metadata, scrolled to the
 * top, then shows the status text for the item's URI.
 */
package com.stream.murotal.alquran;

final class PodcastLoadTask implements Runnable {
    final Podcast17065 podcast;
    final AudioItem item;
    final StreamMetadata callback;

    PodcastLoadTask(Podcast17065 podcastActivity, AudioItem audioItem, StreamMetadata metadataCallback) {
        podcast = podcastActivity;
        item = audioItem;
        callback = metadataCallback;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        podcast.showStreamMetadata(item, callback);
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        podcast.showStatusText(item.getUri());
    }
}
