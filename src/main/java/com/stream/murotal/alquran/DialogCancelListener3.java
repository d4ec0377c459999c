/*
 * Cancel listener for a Podcast17068 dialog: cancelling it clears showingTrackInfo, so the screen
 * no longer treats the info dialog as shown.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class DialogCancelListener3 implements DialogInterface.OnCancelListener
{
  final Podcast17068 podcast;

  DialogCancelListener3(Podcast17068 paramPodcast17068)
  {
    this.podcast = paramPodcast17068;
  }

  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    this.podcast.showingTrackInfo = false;
  }
}
