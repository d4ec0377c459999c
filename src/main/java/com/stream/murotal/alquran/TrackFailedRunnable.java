/*
 * Closes dialog 3 and the refresh indicator and clears the task. It then shows dialog 2 with only
 * the item's title and description, with every other field blanked.
 */
package com.stream.murotal.alquran;

final class TrackFailedRunnable
implements Runnable
{
    final Podcast17076 podcast;
    final AudioItem item;

    TrackFailedRunnable(Podcast17076 owner, AudioItem audioItem)
    {
        podcast = owner;
        item = audioItem;
    }

    public final void run()
    {
        podcast.removeDialog(3);
        podcast.hideRefreshing();
        podcast.clearTrackInfoTask();
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.resetTrackInfoScroll();
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
