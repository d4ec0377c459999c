/*
 * Cache listener for one item on Podcast17068. Metadata is passed to loadTrackInfo together with
 * that item. Errors with codes -1 or -3 store the reported string in lastHtml.
 */
package com.stream.murotal.alquran;

final class EpisodeLoadListener implements CacheListener {
    final Podcast17068 podcast;
    final AudioItem item;

    EpisodeLoadListener(Podcast17068 paramPodcast17068, AudioItem paramAudioItem) {
        this.podcast = paramPodcast17068;
        this.item = paramAudioItem;
    }

    @Override
    public final void onError(String paramString, int paramInt) {
        String str = "onError: " + paramInt + " for: " + paramString;
        // Both listed codes reach the same assignment; any other code is dropped.
        switch (paramInt) {
            case -1:
            case -3:
                this.podcast.lastHtml = paramString;
        }
    }

    @Override
    public final void onMetadata(StreamMetadata paramCacheItem) {
        Podcast17068 localPodcast17068 = this.podcast;
        AudioItem localAudioItem = this.item;
        localPodcast17068.loadTrackInfo(localAudioItem, paramCacheItem);
    }
}
