/*
 * Reports a track info failure on Podcast17072 with a long toast using the
 * unable_to_get_track_info string.
 */
package com.stream.murotal.alquran;

import android.widget.Toast;

final class TrackInfoErrorRunnable
  implements Runnable
{
  final Podcast17072 podcast;

  TrackInfoErrorRunnable(Podcast17072 paramPodcast17072)
  {
    this.podcast = paramPodcast17072;
  }

  @Override
  public final void run()
  {
    this.podcast.removeDialog(3);
    // Dialog 3 is removed first.
    Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
