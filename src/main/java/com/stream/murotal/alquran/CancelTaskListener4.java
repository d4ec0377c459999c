/*
 * When the dialog is cancelled and a track-info task exists, the task is cancelled with
 * interruption allowed, cleared from the podcast, the refresh progress is hidden and dialog 3 is
 * removed; with no task, nothing happens.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class CancelTaskListener4 implements DialogInterface.OnCancelListener {
    final Podcast17075 podcast;

    CancelTaskListener4(Podcast17075 podcast17075) {
        this.podcast = podcast17075;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.podcast.trackInfoTask != null) {
            this.podcast.trackInfoTask.cancel(true);
            this.podcast.clearTrackInfoTask();
            this.podcast.hideRefreshProgress();
            this.podcast.removeDialog(3);
        }
    }
}
