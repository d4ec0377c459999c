/*
 * Receives loaded track info for one item and fills the Podcast17072 track info fields before
 * showing dialog 2. Title and description always come from the item. Artist, album and year come
 * from the result, or are set to empty strings when it is null. The pending item and task are
 * cleared and the scroll is reset to the top, so the dialog opens fresh.
 */
package com.stream.murotal.alquran;

final class InfoLoadCallback
  implements TrackInfoListener
{
  final AudioItem item;
  final Podcast17072 podcast;

  InfoLoadCallback(Podcast17072 paramPodcast17072, AudioItem paramAudioItem)
  {
    this.podcast = paramPodcast17072;
    this.item = paramAudioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this.podcast.removeDialog(3);
    this.podcast.trackInfoItem = null;
    this.podcast.trackInfoTitle = this.item.getTitle();
    if (paramTrackInfo != null)
    {
      this.podcast.trackInfoArtist = paramTrackInfo.getArtist();
      this.podcast.trackInfoAlbum = paramTrackInfo.getAlbum();
      this.podcast.trackInfoYear = paramTrackInfo.getYear();
    }
    else
    {
      this.podcast.trackInfoArtist = "";
      this.podcast.trackInfoAlbum = "";
      this.podcast.trackInfoYear = "";
    }
    this.podcast.trackInfoShoutcast = "";
    this.podcast.trackInfoDescription = this.item.getDescription();
    this.podcast.trackInfoScrollY = 0;
    // Set before showDialog; the reset listeners clear it again when the dialog is cancelled or a
    // button is pressed.
    this.podcast.showingTrackInfo = true;
    this.podcast.trackInfoTask = null;
    this.podcast.showDialog(2);
  }
}
