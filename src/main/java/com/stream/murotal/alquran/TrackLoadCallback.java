/*
 * Cache callback for an item. Metadata is forwarded to requestTrackInfo, and certain errors record
 * the failing item on the podcast.
 */
package com.stream.murotal.alquran;

final class TrackLoadCallback
implements CacheListener {
    final Podcast17061 podcast;
    final AudioItem item;

    TrackLoadCallback(Podcast17061 podcast, AudioItem audioItem) {
        this.podcast = podcast;
        this.item = audioItem;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        this.podcast.requestTrackInfo(this.item, metadata);
    }

    /**
     * Here item is the String parameter, which hides the AudioItem field.
     */
    @Override
    public final void onError(String item, int error) {
        String msg = "onError: " + error + " for: " + item;
        // Only error codes -3 and -1 store the string in lastBadHtml. Other codes change nothing.
        switch (error) {
            case -3: 
            case -1: {
                this.podcast.lastBadHtml = item;
                break;
            }
        }
    }
}
