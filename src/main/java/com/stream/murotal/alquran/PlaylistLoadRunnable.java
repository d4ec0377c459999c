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

    /**
     * Swaps dialog 3 for dialog 2 once the metadata is in. showingTrackInfo is set before dialog 2
     * is shown.
     */
    public final void run() {
        this.podcast.removeDialog(3);
        Podcast17061.requestTrackInfo(this.podcast, this.item, this.result);
        Podcast17061.refreshMenuItem(this.podcast);
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
        Podcast17061.setStatusText(this.podcast, this.item.getUri());
    }
}
