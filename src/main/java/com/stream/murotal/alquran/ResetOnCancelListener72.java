/*
 * Clears the Podcast17072 showingTrackInfo flag when its dialog is cancelled, matching the button
 * path.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class ResetOnCancelListener72
  implements DialogInterface.OnCancelListener
{
  final Podcast17072 podcast;

  ResetOnCancelListener72(Podcast17072 paramPodcast17072)
  {
    this.podcast = paramPodcast17072;
  }

  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    this.podcast.showingTrackInfo = false;
  }
}
