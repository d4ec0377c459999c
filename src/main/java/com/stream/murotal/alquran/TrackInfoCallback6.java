/*
 * Cache listener for one item's metadata request. Metadata is passed to podcast.loadTrackInfo, and
 * errors are filtered by code.
 */
package com.stream.murotal.alquran;

final class TrackInfoCallback6
implements CacheListener
{
    final Podcast17076 podcast;
    final AudioItem item;

    TrackInfoCallback6(Podcast17076 owner, AudioItem audioItem)
    {
        podcast = owner;
        item = audioItem;
    }

    public final void onMetadata(StreamMetadata metadata)
    {
        podcast.loadTrackInfo(item, metadata);
    }

    public final void onError(String source, int code)
    {
        String message = "onError: " + code + " for: " + source;
        // Only codes -3 and -1 store the source in podcast.lastTrackHtml; other codes are ignored.
        switch(code)
        {
        case -3:
        case -1:
            podcast.lastTrackHtml = source;
            break;

        default:
            break;
        }
    }
}
