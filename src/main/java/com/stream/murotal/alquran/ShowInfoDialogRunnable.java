/*
 * Replaces dialog 3 with dialog 2 for one item. The metadata result is applied to the track info
 * fields, the scroll position reset to the top, and the shown flag set. Finally the item's URI is
 * passed to showTrackTitle.
 */
package com.stream.murotal.alquran;

final class ShowInfoDialogRunnable implements Runnable {
    final Podcast17063 podcast;
    final AudioItem item;
    final StreamMetadata result;

    ShowInfoDialogRunnable(Podcast17063 podcast, AudioItem item,
                           StreamMetadata result) {
        this.podcast = podcast;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        podcast.applyTrackInfo(item, result);
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        podcast.showTrackTitle(item.getUri());
    }
}
