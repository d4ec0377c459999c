/*
 * Forwards stream metadata for one item to Podcast17059.postTrackInfo. On error code -3 or -1 it
 * stores the reported url in lastHtml; other codes are ignored.
 */
package com.stream.murotal.alquran;

final class MetadataCallback implements CacheListener {
    final Podcast17059 podcast;
    final AudioItem item;

    MetadataCallback(Podcast17059 p, AudioItem i) {
        podcast = p;
        item = i;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        podcast.postTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String url, int code) {
        String msg = "onError: " + code + " for: " + url;
        switch (code) {
            case -3:
            case -1 : {
          			podcast.lastHtml = url;
          		}
        }
    }
}
