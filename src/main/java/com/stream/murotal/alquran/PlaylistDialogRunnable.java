package com.stream.murotal.alquran;

final class PlaylistDialogRunnable implements Runnable {
    final Podcast17073 podcast;
    final AudioItem item;
    final StreamMetadata metadata;

    PlaylistDialogRunnable(Podcast17073 podcast, AudioItem item, StreamMetadata metadata) {
        this.podcast = podcast;
        this.item = item;
        this.metadata = metadata;
    }

    /**
     * Post a tentative Id3 call result and fires up the track info dialog
     */
    @Override
    public final void run() {
        // Progress dialog 3 is removed before track info dialog 2 is shown. TrackInfoCallback4 and
        // TrackInfoRunnable3 use the same ids.
        podcast.removeDialog(3);
        podcast.applyTrackInfo(this.item, this.metadata);

		/* fires up dialog */
        podcast.resetTrackInfoScrollY();
        // The flag is set before showDialog(2) and is cleared again by the dialog's OK and cancel
        // listeners.
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        podcast.hideRefreshProgress();
    }
}
