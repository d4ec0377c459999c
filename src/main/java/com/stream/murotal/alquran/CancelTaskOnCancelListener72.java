/*
 * On dialog cancel, stops the Podcast17072 track info task with interruption and drops both the
 * task and the item it was loading, so a later request starts fresh; dialog 3 is then removed.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener72
  implements DialogInterface.OnCancelListener
{
  final Podcast17072 podcast;

  CancelTaskOnCancelListener72(Podcast17072 paramPodcast17072)
  {
    this.podcast = paramPodcast17072;
  }

  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    if (this.podcast.trackInfoTask != null)
    {
      this.podcast.trackInfoTask.cancel(true);
      this.podcast.trackInfoTask = null;
      this.podcast.trackInfoItem = null;
      this.podcast.removeDialog(3);
    }
  }
}
