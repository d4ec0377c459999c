/*
 * Clears the Podcast17072 showingTrackInfo flag on any dialog button press, whichever button index
 * is passed.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class ResetOnClickListener72
  implements DialogInterface.OnClickListener
{
  final Podcast17072 podcast;

  ResetOnClickListener72(Podcast17072 paramPodcast17072)
  {
    this.podcast = paramPodcast17072;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.podcast.showingTrackInfo = false;
  }
}
