/*
 * Runnable that replaces dialog 3 with dialog 2, showing the item's track info built from its
 * stream metadata. It then sets the status text to the item's URI.
 */
package com.stream.murotal.alquran;

final class TrackInfoRunnable5
implements Runnable
{
    final Podcast17076 podcast;
    final AudioItem item;
    final StreamMetadata callback;

    TrackInfoRunnable5(Podcast17076 owner, AudioItem audioItem, StreamMetadata metadata)
    {
        podcast = owner;
        item = audioItem;
        callback = metadata;
    }

    public final void run()
    {
        podcast.removeDialog(3);
        podcast.setTrackInfo(item, callback);
        podcast.resetTrackInfoScroll();
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        podcast.setStatusText(item.getUri());
    }
}
