package com.stream.murotal.alquran;

/**
 * Listener for the stream metadata of an item. On the errors -3 and -1 it remembers the URL that failed.
 */
final class TrackLoadListener implements CacheListener {
    final Podcast17077 podcast;

    final AudioItem item;


    TrackLoadListener(final Podcast17077 podcast, final AudioItem item) {
        this.podcast = podcast;

        this.item = item;
            }
    
    /**
     * Hands both the item and its loaded metadata to Podcast17077, so the result stays tied to the
     * item it was requested for.
     */
    @Override
    public final void onMetadata(final StreamMetadata metadata) {
        podcast.showMetadata(item, metadata);
    }

    @Override
    public final void onError(final String itemUri, final int resultId) {
        final String msg = "onError: " + resultId + " for: " + itemUri;

        // Only -3 and -1 store the URI in lastTrackInfoHtml; any other code is ignored.
        switch (resultId) {
            case -3:
                podcast.lastTrackInfoHtml = itemUri;
                break;

            case -1:
                podcast.lastTrackInfoHtml = itemUri;
                break;
        }
    }
}
