/*
 * Cache listener bound to one audio item. Metadata is passed to the screen's fetchTrackInfo along
 * with that item, and some errors record the failing URL on the screen.
 */
package com.stream.murotal.alquran;

final class PodcastDownloadListener implements CacheListener {
    final Podcast17065 podcast;
    final AudioItem item;

    PodcastDownloadListener(Podcast17065 activity, AudioItem audioItem) {
        podcast = activity;
        item = audioItem;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        podcast.fetchTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String url, int error) {
        StringBuilder errorSb = new StringBuilder();
        errorSb.append("onError: ").append(error).append(" for: ").append(url);
        // Codes -3 and -1 store the URL in lastMetadataHtml; any other code changes nothing.
        switch (error) {
            case -3:
            case -1:
                podcast.lastMetadataHtml = url;
                break;
            default:
                break;
        }
    }
}
