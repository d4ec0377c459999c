/*
 * When the dialog is cancelled, cancels Podcast17066's trackInfoTask with interruption, clears it,
 * hides the refresh progress and removes dialog 3; with no task nothing happens.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class TaskCancelListener
        implements DialogInterface.OnCancelListener {

    final Podcast17066 podcast;

    TaskCancelListener(Podcast17066 podcast17066) {
        this.podcast = podcast17066;
    }

    public void onCancel(DialogInterface dialogInterface) {
        if (this.podcast.trackInfoTask != null) {
            this.podcast.trackInfoTask.cancel(true);
            this.podcast.clearTrackInfoTask();
            this.podcast.hideRefreshProgress();
            this.podcast.removeDialog(3);
        }
    }
}
