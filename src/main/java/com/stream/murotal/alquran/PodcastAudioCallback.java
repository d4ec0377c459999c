/*
 * Cache listener bound to one audio item. Metadata is forwarded to the podcast screen's track info
 * display, and errors with codes -3 or -1 store the reported string in lastTrackInfoHtml.
 */
package com.stream.murotal.alquran;

final class PodcastAudioCallback implements CacheListener {
    private final Podcast17074 podcast;
	private final AudioItem item;

    PodcastAudioCallback(Podcast17074 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        podcast.showTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String item, int errorCode) {
        String errorKey = "onError: " + errorCode + " for: " + item;

        // The item parameter shadows the field, so the stored value is the callback's string, not
        // the bound AudioItem. Other codes change nothing.
        switch (errorCode) {
            case -3:
            case -1:
                // Remember the item that failed
                podcast.lastTrackInfoHtml = item;
                break;
            default:
                break;
        }
    }
}
