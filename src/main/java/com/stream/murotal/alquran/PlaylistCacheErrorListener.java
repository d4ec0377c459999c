package com.stream.murotal.alquran;

/**
 * Receives the track info result or failure for one playlist item.
 */
final class PlaylistCacheErrorListener implements CacheListener {
    final Podcast17073 podcast;
    final AudioItem item;

    PlaylistCacheErrorListener(Podcast17073 podcast,
                               AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    /**
     * Hands the result over to fire up the TrackInfo dialog
     */
    @Override
    public final void onMetadata(StreamMetadata metadata) {
        this.podcast.postTrackInfo(this.item, metadata);
    }

    /**
     * TrackInfo call returned no valid result.
     * Remembers the failed html for error codes -3 and -1.
     */
    @Override
    public final void onError(String html, int state_id) {
        final String message = "onError: " + state_id + " for: " + html;

        // Only codes -3 and -1 record the html in lastBadHtml; all other codes leave it unchanged.
        switch (state_id) {
            case -3:
            case -1:
                this.podcast.lastBadHtml = html;
                break;

            default:
                break;
        }

    }
}
