/*
 * Receives fetched track info for one item. It closes dialog 3 and the refresh indicator, then
 * shows the info in dialog 2.
 */
package com.stream.murotal.alquran;

final class TrackAudioCallback
implements TrackInfoListener
{
    final Podcast17076 podcast;
    final AudioItem item;

    TrackAudioCallback(Podcast17076 owner, AudioItem audioItem)
    {
        podcast = owner;
        item = audioItem;
    }

    public final void onTrackInfo(TrackInfo info)
    {
        podcast.removeDialog(3);
        podcast.hideRefreshing();
        podcast.trackInfoTitle = item.getTitle();
        // When info is null, artist, album and year are blanked, so values from an earlier track
        // do not carry over. The shoutcast field is blanked in both cases.
        if(info != null)
        {
            podcast.trackInfoArtist = info.getArtist();
            podcast.trackInfoAlbum = info.getAlbum();
            podcast.trackInfoYear = info.getYear();
        } else
        {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.resetTrackInfoScroll();
        podcast.showingTrackInfo = true;
        // The task reference is cleared once the result has arrived.
        podcast.clearTrackInfoTask();
        podcast.showDialog(2);
    }
}
