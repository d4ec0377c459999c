/*
 * Run with an item and its stream metadata, replaces dialog 3 with dialog 2 on Podcast17066 after
 * setTrackInfo fills the fields, resetting the scroll and setting showingTrackInfo first.
 */
package com.stream.murotal.alquran;

final class TrackInfoReadyRunnable
implements Runnable {

    final Podcast17066 podcast;
    final AudioItem item;
    final StreamMetadata result;

    TrackInfoReadyRunnable(Podcast17066 podcast17066, AudioItem audioItem, StreamMetadata streamMetadata) {
        this.podcast = podcast17066;
        this.item = audioItem;
        this.result = streamMetadata;
    }

    @Override
    public void run() {
        this.podcast.removeDialog(3);
        this.podcast.setTrackInfo(this.item, this.result);
        this.podcast.resetTrackInfoScroll();
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
        // The status text is set from the item's URI only after the dialog is shown.
        this.podcast.setStatusText(this.item.getUri());
    }
}
