/*
 * Shows the track-info dialog for an item once its stream metadata is available.
 */
package com.stream.murotal.alquran;

final class PlaylistLoadRunnable
implements Runnable {
    final Podcast17061 podcast;
    final AudioItem item;
    final StreamMetadata result;

    PlaylistLoadRunnable(Podcast17061 podcast, AudioItem audioItem, StreamMetadata streamMetadata) {
        this.podcast = podcast;
        this.item = audioItem;
        this.result = streamMetadata;
    }

    public final void run() {
        // Dialog 3 is removed before dialog 2 is shown. The track data is set before showDialog,
        // so the dialog is built with it.
        this.podcast.removeDialog(3);
        this.podcast.setTrackInfo(this.item, this.result);
        this.podcast.resetTrackInfoScroll();
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
        this.podcast.setStatusText(this.item.getUri());
    }
}
