package com.stream.murotal.alquran;

final class ShowTrackRunnable implements Runnable {
    final Podcast17071 podcast;
    final AudioItem item;
    final StreamMetadata listener;

    ShowTrackRunnable(Podcast17071 podcast17071, AudioItem audioItem, StreamMetadata streamMetadata) {
        this.podcast = podcast17071;
        this.item = audioItem;
        this.listener = streamMetadata;
    }

    /**
     * Dialog 3 is removed first and the flag is set before dialog 2 is shown. The item's status
     * refresh comes last.
     */
    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        Podcast17071.startMetadataFetch(this.podcast, this.item, this.listener);
        Podcast17071.updateTrackInfoViews(this.podcast);
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
        Podcast17071.refreshItemStatus(this.podcast, this.item.getUrl());
    }
}
