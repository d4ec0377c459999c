/*
 * Shows dialog 2 for an item with stream metadata. It removes dialog 3, fills the track info
 * fields through setTrackInfo, resets the scroll to the top and marks the dialog as showing.
 * isNewHtml is called with the item's URI only after the dialog is requested.
 */
package com.stream.murotal.alquran;

final class TrackLoadRunnable
  implements Runnable
{
  final AudioItem item;
  final Podcast17072 podcast;
  final StreamMetadata streamInfo;

  TrackLoadRunnable(Podcast17072 paramPodcast17072, AudioItem paramAudioItem, StreamMetadata paramStreamMetadata)
  {
    this.podcast = paramPodcast17072;
    this.item = paramAudioItem;
    this.streamInfo = paramStreamMetadata;
  }

  @Override
  public final void run()
  {
    this.podcast.removeDialog(3);
    Podcast17072.setTrackInfo(this.podcast, this.item, this.streamInfo);
    this.podcast.trackInfoScrollY = 0;
    this.podcast.showingTrackInfo = true;
    this.podcast.showDialog(2);
    this.podcast.isNewHtml(this.item.getUri());
  }
}
