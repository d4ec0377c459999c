/*
 * Passes stream metadata for one item on to startMetadataFetch, and stores the error text in
 * lastHtml only for error codes -3 and -1; all other codes are ignored.
 */
package com.stream.murotal.alquran;

final class PlaybackListener implements CacheListener {
    final Podcast17071 podcast;
    final AudioItem item;

    PlaybackListener(Podcast17071 podcast17071, AudioItem audioItem) {
        this.podcast = podcast17071;
        this.item = audioItem;
    }

    @Override
    public final void onMetadata(StreamMetadata streamMetadata) {
        this.podcast.startMetadataFetch(this.item, streamMetadata);
    }

    @Override
    public final void onError(String str, int i) {
        String message = "onError: " + i + " for: " + str;
        switch (i) {
            case -3:
            case -1:
                this.podcast.lastHtml = str;
                return;
            default:
                return;
        }
    }
}
