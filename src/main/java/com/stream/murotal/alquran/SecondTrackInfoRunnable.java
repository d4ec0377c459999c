/*
 * Replaces dialog 3 with dialog 2 on Podcast17067: it fills the track info from the item and
 * metadata, resets the scroll and sets showingTrackInfo first, then sets the status text from the
 * item's URI.
 */
package com.stream.murotal.alquran;

final class SecondTrackInfoRunnable
implements Runnable {

    final Podcast17067 podcast;
    final AudioItem item;
    final StreamMetadata result;

    SecondTrackInfoRunnable(Podcast17067 podcast17067, AudioItem audioItem, StreamMetadata streamMetadata) {
        this.podcast = podcast17067;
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
        this.podcast.setStatusText(this.item.getUri());
    }
}
