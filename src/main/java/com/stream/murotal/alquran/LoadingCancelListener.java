/*
 * Cancel listener for a Podcast17068 dialog. If currentTask is set, it cancels that task with
 * interruption allowed, clears it, hides the refresh progress and removes dialog 3.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class LoadingCancelListener
implements DialogInterface.OnCancelListener
{
  final Podcast17068 podcast;

  LoadingCancelListener(Podcast17068 paramPodcast17068)
  {
    this.podcast = paramPodcast17068;
  }

  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    // With no current task, nothing happens, including no removeDialog(3).
    if (this.podcast.currentTask != null)
    {
      this.podcast.currentTask.cancel(true);
      this.podcast.clearTrackInfoTask();
      this.podcast.hideRefreshProgress();
      Podcast17068 localPodcast17068 = this.podcast;
      localPodcast17068.removeDialog(3);
    }
  }
}
