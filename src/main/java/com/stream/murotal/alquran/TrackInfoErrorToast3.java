/*
 * Runnable for Podcast17068 that removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.stream.murotal.alquran;

import android.widget.Toast;

final class TrackInfoErrorToast3
implements Runnable
{
  final Podcast17068 podcast;

  TrackInfoErrorToast3(Podcast17068 paramPodcast17068)
  {
    this.podcast = paramPodcast17068;
  }

  @Override
  public final void run()
  {
    Podcast17068 localPodcast17068 = this.podcast;
    localPodcast17068.removeDialog(3);
    Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
