/*
 * Button listener for a Podcast17068 dialog: any button, whatever its index, clears
 * showingTrackInfo, just as DialogCancelListener3 does on cancel.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class DialogClickListener2
implements DialogInterface.OnClickListener
{
  final Podcast17068 podcast;

  DialogClickListener2(Podcast17068 paramPodcast17068)
  {
    this.podcast = paramPodcast17068;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.podcast.showingTrackInfo = false;
  }
}
