package com.stream.murotal.alquran;

final class TrackInfoRunnable2
implements Runnable
{
    final Podcast17076 podcast;
    final AudioItem item;
    final StreamMetadata callback;

    TrackInfoRunnable2(Podcast17076 owner, AudioItem audioItem, StreamMetadata metadata)
    {
        podcast = owner;
        item = audioItem;
        callback = metadata;
    }

    /**
     * Removes dialog 3 and shows dialog 2, setting showingTrackInfo first, then requests station
     * info for the item's URL.
     */
    public final void run()
    {
        podcast.removeDialog(3);
        podcast.setTrackMetadata(item, callback);
        Podcast17076.access$4400(podcast);
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        podcast.retrieveStationInfo(item.getUrl());
    }
}
