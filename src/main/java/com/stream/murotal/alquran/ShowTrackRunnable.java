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
     * Dialog 3 is removed first and the flag is set before dialog 2 is shown. The refresh progress
     * is hidden last.
     */
    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        this.podcast.setTrackInfo(this.item, this.listener);
        this.podcast.resetTrackInfoScrollY();
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
        this.podcast.hideRefreshProgress();
    }
}
