/*
 * Cache listener for one item on Podcast17072. Metadata is forwarded to showTrackInfo together
 * with the item. Error codes -3 and -1 store the string in lastHtml, and every other code is
 * ignored.
 */
package com.stream.murotal.alquran;

final class TrackLoadCallback2
  implements CacheListener
{
  final AudioItem item;
  final Podcast17072 podcast;

  TrackLoadCallback2(Podcast17072 paramPodcast17072, AudioItem paramAudioItem)
  {
    this.podcast = paramPodcast17072;
    this.item = paramAudioItem;
  }

  @Override
  public final void onError(String paramString, int paramInt)
  {
    String str = "onError: " + paramInt + " for: " + paramString;
    switch (paramInt)
    {
    case -3:
    case -1:
      this.podcast.lastHtml = paramString;
      break;
    default:
      break;
    }
  }

  @Override
  public final void onMetadata(StreamMetadata paramStreamMetadata)
  {
    this.podcast.showTrackInfo(this.item, paramStreamMetadata);
  }
}
