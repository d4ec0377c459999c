/*
 * Cache listener for one AudioItem of Podcast17075: metadata is passed to showTrackInfo with that
 * item, and errors are filtered by code.
 */
package com.stream.murotal.alquran;

final class ItemLoadListener implements CacheListener {
    final AudioItem item;
    final Podcast17075 podcast;

    ItemLoadListener(Podcast17075 podcast, AudioItem audioItem) {
        this.podcast = podcast;
        this.item = audioItem;
    }

    @Override
    public final void onMetadata(StreamMetadata streamMetadata) {
        this.podcast.showTrackInfo(this.item, streamMetadata);
    }

    @Override
    public final void onError(String str, int i) {
        new StringBuilder("onError: ").append(i).append(" for: ").append(str);
        // Only codes -3 and -1 store the string in lastBadHtml, overwriting any earlier value;
        // every other code is ignored.
        switch (i) {
            case -3:
            case -1:
                this.podcast.lastBadHtml = str;
                break;
            default:
                return;
        }
    }
}
