/*
 * Cache listener for one item on Podcast17069. Metadata goes to fetchMetadata together with that
 * item. Error codes -1 and -3 store the reported string in lastInfoHtml.
 */
package com.stream.murotal.alquran;

final class PlaylistLoadListener implements CacheListener {
    final Podcast17069 podcast;
    final AudioItem item;

    PlaylistLoadListener(Podcast17069 paramPodcast17069, AudioItem paramAudioItem) {
        this.podcast = paramPodcast17069;
        this.item = paramAudioItem;
    }

    @Override
    public final void onError(String paramString, int paramInt) {
        String str = "onError: " + paramInt + " for: " + paramString;
        // Any other error code is dropped without changing the screen.
        switch (paramInt) {
            case -1:
            case -3:
                this.podcast.lastInfoHtml = paramString;
        }
    }

    @Override
    public final void onMetadata(StreamMetadata paramCacheItem) {
        Podcast17069 localPodcast17069 = this.podcast;
        AudioItem localAudioItem = this.item;
        localPodcast17069.fetchMetadata(localAudioItem, paramCacheItem);
    }
}
