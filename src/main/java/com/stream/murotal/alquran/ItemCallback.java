/*
 * Forwards cache callbacks for one AudioItem to Podcast17066: metadata shows track info for that
 * item, and error codes -3 and -1 record the failing stream URL in lastBadHtml.
 */
package com.stream.murotal.alquran;

final class ItemCallback
implements CacheListener {

    final Podcast17066 podcast;
    final AudioItem item;

    ItemCallback(Podcast17066 podcast17066, AudioItem audioItem) {
        this.podcast = podcast17066;
        this.item = audioItem;
    }

    @Override
    public void onMetadata(StreamMetadata metadata) {
        this.podcast.showTrackInfo(this.item, metadata);
    }

    @Override
    public void onError(String streamUrl, int errorCode) {
        String string = "onError: " + errorCode + " for: " + streamUrl;
        switch(errorCode) {
            // Every other error code is ignored.
            default: {
                return;
            }
            case -3:
            case -1: {
                this.podcast.lastBadHtml = streamUrl;
                return;
            }
        }
    }
}
