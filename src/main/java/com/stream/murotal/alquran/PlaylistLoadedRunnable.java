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
        // Dialog 3 is removed and showingTrackInfo is set before dialog 2 is shown. The item key
        // is passed last.
        this.podcast.removeDialog(3);
        Podcast17075.access$3000(this.podcast, this.item, this.metadata);
        Podcast17075.access$4400(this.podcast);
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
        Podcast17075.access$3800(this.podcast, this.item.getKey());
    }
}
