/*
 * When the attached dialog is cancelled, stops the pending track-info request and tidies the
 * screen.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class ProgressCancelListener4
implements android.content.DialogInterface.OnCancelListener
{
    final Podcast17076 podcast;

    ProgressCancelListener4(Podcast17076 owner)
    {
        podcast = owner;
    }

    public final void onCancel(DialogInterface dialog)
    {
        // With no task, the cancel changes nothing. Otherwise the task is cancelled, its reference
        // cleared, the refresh indicator hidden and dialog 3 removed.
        if(podcast.trackInfoTask != null)
        {
            podcast.trackInfoTask.cancel(true);
            podcast.clearTrackInfoTask();
            podcast.hideRefreshing();
            podcast.removeDialog(3);
        }
    }
}
