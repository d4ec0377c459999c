/*
 * Receives cache events for one playlist item. Metadata is shown for that item. Error codes -1 and
 * -3 store the failing URL in lastTrackHtml.
 */
package com.stream.murotal.alquran;

final class PlaylistCacheCallback implements
        CacheListener {

    final Podcast17063 podcast;
    final AudioItem item;

    PlaylistCacheCallback(final Podcast17063 podcast,
                          final AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadata(final StreamMetadata info) {
        podcast.showTrackInfo(item, info);
    }

    @Override
    public final void onError(final String url, final int error) {
        final StringBuilder builder = new StringBuilder(
                "onError: ");
        String message = null;
        builder.append(error);
        builder.append(" for: ");
        builder.append(url);
        message = builder.toString();

        switch (error) {
            case -3:
            case -1:
                // Only these two codes record the URL, and the field keeps the most recent one.
                // Any other code changes nothing on the screen.
                podcast.lastTrackHtml = url;
                break;

            default:
                break;
        }
    }

}
