/*
 * Opens dialog 2 for an item with no loaded metadata. Title and description come from the item;
 * artist, album, year and shoutcast are emptied. The pending task and item are cleared and the
 * scroll is reset to the top, the same as InfoLoadCallback's null-result path.
 */
package com.stream.murotal.alquran;

final class TrackInfoRunnable2
  implements Runnable
{
  final AudioItem item;
  final Podcast17072 podcast;

  TrackInfoRunnable2(Podcast17072 paramPodcast17072, AudioItem paramAudioItem)
  {
    this.podcast = paramPodcast17072;
    this.item = paramAudioItem;
  }

  @Override
  public final void run()
  {
    this.podcast.removeDialog(3);
    this.podcast.trackInfoItem = null;
    this.podcast.trackInfoTask = null;
    this.podcast.trackInfoTitle = this.item.getTitle();
    this.podcast.trackInfoArtist = "";
    this.podcast.trackInfoAlbum = "";
    this.podcast.trackInfoYear = "";
    this.podcast.trackInfoShoutcast = "";
    this.podcast.trackInfoDescription = this.item.getDescription();
    this.podcast.trackInfoScrollY = 0;
    this.podcast.showingTrackInfo = true;
    this.podcast.showDialog(2);
  }
}
