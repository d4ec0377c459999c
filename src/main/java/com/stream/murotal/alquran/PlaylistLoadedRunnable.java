/*
 * Shows the track-info dialog for one item with stream metadata. It removes dialog 3, fills the
 * fields through applyTrackInfo, resets the scroll, sets showingTrackInfo, shows dialog 2 and puts
 * the item's URI in the status text.
 */
package com.stream.murotal.alquran;

final class PlaylistLoadedRunnable implements Runnable {
    final AudioItem item;
    final StreamMetadata metadata;
    final Podcast17075 podcast;

    PlaylistLoadedRunnable(Podcast17075 podcast, AudioItem audioItem, StreamMetadata streamMetadata) {
        this.podcast = podcast;
        this.item = audioItem;
        this.metadata = streamMetadata;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        this.podcast.applyTrackInfo(this.item, this.metadata);
        this.podcast.resetTrackInfoScroll();
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
        this.podcast.setStatusText(this.item.getUri());
    }
}
